/*
 * GBRTrainer calls createModel and GBRQuery calls runModel, each on a new
 * GradientBoostRegressionImpl.
 */
package com.norvatia.ml.algo.regression.gradientboost;

import com.norvatia.ml.util.MLException;

/**
 * Trains a gradient boosted regression model and predicts with it.
 */
public interface GradientBoostRegression {

	void createModel(GBRTrainer trainer) throws MLException;

	void runModel(GBRQuery query) throws MLException;
}
