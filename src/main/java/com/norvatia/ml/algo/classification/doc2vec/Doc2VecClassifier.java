/*
 * Declares the two phase entry points, which the Doc2Vec trainer and query each call on a fresh
 * implementation.
 */
package com.norvatia.ml.algo.classification.doc2vec;

import com.norvatia.ml.util.MLException;

/**
 * Trains a document-vector classifier on JSON records and predicts the category of query records.
 */
public interface Doc2VecClassifier {

	void createModel(Doc2VecTrainer trainer) throws MLException;

	void runModel(Doc2VecQuery query) throws MLException;
}
