/*
 * Collects a latent-space LDA query's output; both maps start null and are stored by reference
 * through setters that return this.
 */
package com.norvatia.ml.algo.clustering.lda.lslda;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Result of a latent-space LDA query: the result of each query document keyed by query number from
 * 1 (null where the document had no known keywords), and the words of each topic.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each value must be checked for null before use, since documents without known keywords map
	 * to null.
	 */
	private Map<Integer, LSLDAResult> predictionMap;
	private Map<Integer, List<String>> topicDetails;

	public Map<Integer, LSLDAResult> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(Map<Integer, LSLDAResult> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}

	public Map<Integer, List<String>> getTopicDetails() {
		return topicDetails;
	}

	public QueryResult setTopicDetails(Map<Integer, List<String>> topicDetails) {
		this.topicDetails = topicDetails;
		return this;
	}
}
