/*
 * Contract for topic modeling: createModel trains from a TMTrainer and runModel answers a TMQuery.
 */
package com.norvatia.ml.algo.clustering.lda.topicmodeling;

import com.norvatia.ml.util.MLException;

/**
 * LDA topic modeling: trains an online LDA model on a corpus and finds the topics of query
 * documents.
 */
public interface TopicModeling {

	void createModel(TMTrainer trainer) throws MLException;

	void runModel(TMQuery query) throws MLException;
}
