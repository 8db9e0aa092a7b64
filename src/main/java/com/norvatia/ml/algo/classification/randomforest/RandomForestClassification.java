/*
 * Contract for random forest classification: createModel trains from an RFCTrainer, runModel
 * answers an RFCQuery, and both report failure with MLException.
 */
package com.norvatia.ml.algo.classification.randomforest;

import com.norvatia.ml.util.MLException;

/**
 * Random forest classification: trains a model on labelled rows and predicts the class of query rows.
 */
public interface RandomForestClassification {

	void createModel(RFCTrainer trainer) throws MLException;

	void runModel(RFCQuery query) throws MLException;
}
