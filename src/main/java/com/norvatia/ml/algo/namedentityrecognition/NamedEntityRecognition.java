/*
 * NERTrainer calls createModel and NERQuery calls runModel, each on a new
 * NamedEntityRecognitionImpl.
 */
package com.norvatia.ml.algo.namedentityrecognition;

import com.norvatia.ml.util.MLException;

/**
 * Trains a name finder and finds names in query texts.
 */
public interface NamedEntityRecognition {

	void createModel(NERTrainer trainer) throws MLException;

	void runModel(NERQuery query) throws MLException;
}
