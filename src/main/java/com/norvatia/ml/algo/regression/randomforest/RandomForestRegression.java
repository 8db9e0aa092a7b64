/*
 * Contract of the random forest regression implementation: training reads from an RFRTrainer, and
 * prediction reads from an RFRQuery.
 */
package com.norvatia.ml.algo.regression.randomforest;

import com.norvatia.ml.util.MLException;

/**
 * Trains a random forest regression model and predicts with it.
 */
public interface RandomForestRegression {

	void createModel(RFRTrainer trainer) throws MLException;

	void runModel(RFRQuery query) throws MLException;
}
