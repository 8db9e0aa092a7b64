/*
 * Mutable settings bean with chained setters. Every field has a default, so a new instance works
 * without further setup.
 */
package com.norvatia.ml.algo.fpgrowth;

import java.io.Serializable;

/**
 * FP-growth settings: the minimum rule confidence, and the minimum support as an absolute count (minFrequency) or, when that is 0, as a fraction (minSupport).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double minConfidence = 0.8;
	/**
	 * The default 0 means the fractional minSupport applies instead.
	 */
	private Integer minFrequency = 0;
	/**
	 * With minFrequency at 0, a support of 0.3 over 10 transactions means an item set must appear
	 * in at least 3 of them.
	 */
	private Double minSupport = 0.3;

	public Double getMinConfidence() {
		return minConfidence;
	}

	public AlgorithmParameters setMinConfidence(Double minConfidence) {
		this.minConfidence = minConfidence;
		return this;
	}

	public Integer getMinFrequency() {
		return minFrequency;
	}

	public AlgorithmParameters setMinFrequency(Integer minFrequency) {
		this.minFrequency = minFrequency;
		return this;
	}

	public Double getMinSupport() {
		return minSupport;
	}

	public AlgorithmParameters setMinSupport(Double minSupport) {
		this.minSupport = minSupport;
		return this;
	}
}
