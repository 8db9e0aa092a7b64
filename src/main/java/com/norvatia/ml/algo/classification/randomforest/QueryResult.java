/*
 * Holds two maps keyed by the query row: the predicted class and, when requested, a nested map of
 * class to vote share. All keys and values are strings.
 */
package com.norvatia.ml.algo.classification.randomforest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The class predicted for each query row and, when asked for, the share of trees voting for each class.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> predictionMap;
	/**
	 * Null unless set. Inner maps keep classes in insertion order.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> probabilityMap;

	public LinkedHashMap<String, String> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(LinkedHashMap<String, String> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}

	public LinkedHashMap<String, LinkedHashMap<String, String>> getProbabilityMap() {
		return probabilityMap;
	}

	public QueryResult setProbabilityMap(LinkedHashMap<String, LinkedHashMap<String, String>> probabilityMap) {
		this.probabilityMap = probabilityMap;
		return this;
	}
}
