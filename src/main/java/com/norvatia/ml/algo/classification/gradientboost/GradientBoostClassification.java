/*
 * Declares the training and query entry points the boosted-trees trainer and query call.
 */
package com.norvatia.ml.algo.classification.gradientboost;

import com.norvatia.ml.util.MLException;

/**
 * Gradient boosted trees classification: trains a model on labelled rows and predicts the class of query rows.
 */
public interface GradientBoostClassification {

	void createModel(GBCTrainer trainer) throws MLException;

	void runModel(GBCQuery query) throws MLException;
}
