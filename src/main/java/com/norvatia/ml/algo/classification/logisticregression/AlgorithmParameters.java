/*
 * Holds the single logistic regression setting, defaulting to a binary label. The setter returns
 * this for chaining.
 */
package com.norvatia.ml.algo.classification.logisticregression;

import java.io.Serializable;

/**
 * Logistic regression settings: the number of classes of the label (LBFGS multinomial when more than 2).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private int numClasses = 2;

	public int getNumClasses() {
		return numClasses;
	}

	public AlgorithmParameters setNumClasses(int numClasses) {
		this.numClasses = numClasses;
		return this;
	}
}
