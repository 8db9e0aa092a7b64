/*
 * Mutable settings bean with chained setters and defaults, so a new instance works without further
 * setup.
 */
package com.norvatia.ml.algo.prefixspan;

import java.io.Serializable;

/**
 * PrefixSpan settings: the minimum support as a fraction of the sequences and the longest pattern (Spark's defaults).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0.1 means a pattern must occur in at least a tenth of the sequences, for example 5 of 50.
	 */
	private Double minSupport = 0.1;
	/**
	 * Patterns longer than 10 items are not returned.
	 */
	private Integer maxPatternLength = 10;

	public Double getMinSupport() {
		return minSupport;
	}

	public AlgorithmParameters setMinSupport(Double minSupport) {
		this.minSupport = minSupport;
		return this;
	}

	public Integer getMaxPatternLength() {
		return maxPatternLength;
	}

	public AlgorithmParameters setMaxPatternLength(Integer maxPatternLength) {
		this.maxPatternLength = maxPatternLength;
		return this;
	}
}
