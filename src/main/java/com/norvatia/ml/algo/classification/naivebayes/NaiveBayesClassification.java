/*
 * Declares the training and query entry points. The wildcard accepts an NBTrainer of any parameter
 * type.
 */
package com.norvatia.ml.algo.classification.naivebayes;

import com.norvatia.ml.util.MLException;

/**
 * Naive Bayes text classification: trains on lines "label,text" and predicts the label of new
 * texts.
 */
public interface NaiveBayesClassification {

	void createModel(NBTrainer<?> trainer) throws MLException;

	void runModel(NBQuery query) throws MLException;
}
