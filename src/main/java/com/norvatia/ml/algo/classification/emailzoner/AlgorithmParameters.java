/*
 * Holds the zone classifier's settings as mutable fields with chaining setters.
 */
package com.norvatia.ml.algo.classification.emailzoner;

import java.io.Serializable;

/**
 * Settings of the e-mail zone classifier: the most distinct values a feature column may have to be
 * one-hot encoded (Spark's VectorIndexer default 20) and the SGD settings of the linear SVM
 * (Spark's defaults).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Integer, unlike the other fields, so the setter also accepts null.
	 */
	private Integer maximumCategory = 20;
	private int numIterations = 100;
	private double regParam = 0.01;
	private double stepSize = 1.0;

	public Integer getMaximumCategory() {
		return maximumCategory;
	}

	public AlgorithmParameters setMaximumCategory(Integer maximumCategory) {
		this.maximumCategory = maximumCategory;
		return this;
	}

	public int getNumIterations() {
		return numIterations;
	}

	public AlgorithmParameters setNumIterations(int numIterations) {
		this.numIterations = numIterations;
		return this;
	}

	public double getRegParam() {
		return regParam;
	}

	public AlgorithmParameters setRegParam(double regParam) {
		this.regParam = regParam;
		return this;
	}

	public double getStepSize() {
		return stepSize;
	}

	public AlgorithmParameters setStepSize(double stepSize) {
		this.stepSize = stepSize;
		return this;
	}
}
