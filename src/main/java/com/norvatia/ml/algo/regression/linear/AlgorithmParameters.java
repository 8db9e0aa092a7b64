/*
 * Mutable settings bean with chained setters and defaults, read through
 * LinearRegTrainer.getAlgorithmParams.
 */
package com.norvatia.ml.algo.regression.linear;

import java.io.Serializable;

/**
 * Linear regression settings: the SGD iteration count and step size (Spark's defaults).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Number of gradient descent passes over the data.
	 */
	private Integer numIterations = 100;
	/**
	 * Scales each gradient step, so larger values move the weights further per iteration.
	 */
	private Double stepSize = 1.0;

	public Integer getNumIterations() {
		return numIterations;
	}

	public AlgorithmParameters setNumIterations(Integer numIterations) {
		this.numIterations = numIterations;
		return this;
	}

	public Double getStepSize() {
		return stepSize;
	}

	public AlgorithmParameters setStepSize(Double stepSize) {
		this.stepSize = stepSize;
		return this;
	}
}
