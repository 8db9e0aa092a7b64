/*
 * Carries three maps filled by the query implementation, each keyed by query record id. Setters
 * return this so they chain.
 */
package com.norvatia.ml.algo.classification.doc2vec;

import java.io.Serializable;
import java.util.Map;

/**
 * Per query record id: the predicted category ("unknown" when none), the detailed result (null
 * when none) and, with cleaning on, the cleaned text.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> predictionMap;
	private Map<String, Doc2VecClassifierResult> detailedResult;
	/**
	 * All three maps are stored by reference, so later changes by the caller show through the
	 * getters.
	 */
	private Map<String, String> cleanedDataMap;

	public Map<String, String> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(Map<String, String> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}

	public Map<String, Doc2VecClassifierResult> getDetailedResult() {
		return detailedResult;
	}

	public QueryResult setDetailedResult(Map<String, Doc2VecClassifierResult> detailedResult) {
		this.detailedResult = detailedResult;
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
