/*
 * IsotonicRegTrainer calls createModel and IsotonicRegQuery calls runModel, each on a new
 * IsotonicRegressionImpl.
 */
package com.norvatia.ml.algo.regression.isotonic;

import com.norvatia.ml.util.MLException;

/**
 * Trains a isotonic regression model and predicts with it.
 */
public interface IsotonicReg {

	void createModel(IsotonicRegTrainer trainer) throws MLException;

	void runModel(IsotonicRegQuery query) throws MLException;
}
