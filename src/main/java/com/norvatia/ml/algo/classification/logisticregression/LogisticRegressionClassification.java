/*
 * Declares the training and query entry points the logistic regression trainer and query call.
 */
package com.norvatia.ml.algo.classification.logisticregression;

import com.norvatia.ml.util.MLException;

/**
 * Logistic regression classification: trains a model on labelled rows and predicts the class of
 * query rows.
 */
public interface LogisticRegressionClassification {

	void createModel(LRTrainer trainer) throws MLException;

	void runModel(LRQuery query) throws MLException;
}
