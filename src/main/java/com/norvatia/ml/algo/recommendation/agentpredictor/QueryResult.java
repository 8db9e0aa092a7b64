/*
 * Serializable holder of three maps keyed by query ticket id. All three start null, and the
 * setters return this for chaining.
 */
package com.norvatia.ml.algo.recommendation.agentpredictor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Per query ticket id: the ranked agent names, the query keywords rated for the top agent
 * (highest first) and, with cleaning on, the cleaned text.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Agent names in rank order, best first.
	 */
	private Map<String, List<String>> predictionMap;
	/**
	 * Map.Entry pairs keep each keyword with its rating, and the list order carries the ranking.
	 */
	private Map<String, List<Map.Entry<String, Double>>> keywordMap;
	/**
	 * Maps each ticket id to its text after cleaning.
	 */
	private Map<String, String> cleanedDataMap;

	public Map<String, List<String>> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(Map<String, List<String>> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}

	public Map<String, List<Map.Entry<String, Double>>> getKeywordMap() {
		return keywordMap;
	}

	public QueryResult setKeywordMap(Map<String, List<Map.Entry<String, Double>>> keywordMap) {
		this.keywordMap = keywordMap;
		return this;
	}

	public Map<String, String> getCleanedDataMap() {
		return cleanedDataMap;
	}

	public QueryResult setCleanedDataMap(Map<String, String> cleanedDataMap) {
		this.cleanedDataMap = cleanedDataMap;
		return this;
	}
}
