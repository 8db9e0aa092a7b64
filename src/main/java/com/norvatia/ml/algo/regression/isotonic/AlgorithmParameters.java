/*
 * Single-setting bean with a chained setter, read through IsotonicRegTrainer.getAlgorithmParams.
 */
package com.norvatia.ml.algo.regression.isotonic;

import java.io.Serializable;

/**
 * Isotonic regression settings: the weight given to every training point.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One value is shared by every point, so the default 1.0 weighs all points equally.
	 */
	private Double weights = 1.0;

	public Double getWeights() {
		return weights;
	}

	public AlgorithmParameters setWeights(Double weights) {
		this.weights = weights;
		return this;
	}
}
