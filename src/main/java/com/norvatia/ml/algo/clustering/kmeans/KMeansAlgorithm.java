/*
 * Contract for k-means: createModel trains from a KMeansTrainer and runModel answers a
 * KMeansQuery.
 */
package com.norvatia.ml.algo.clustering.kmeans;

import com.norvatia.ml.util.MLException;

/**
 * Trains a k-means model and predicts with it.
 */
public interface KMeansAlgorithm {

	void createModel(KMeansTrainer trainer) throws MLException;

	void runModel(KMeansQuery query) throws MLException;
}
