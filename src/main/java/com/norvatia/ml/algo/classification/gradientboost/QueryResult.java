/*
 * Wraps one insertion-ordered map from each query row's text to its predicted class, both strings.
 * The setter chains.
 */
package com.norvatia.ml.algo.classification.gradientboost;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The class predicted for each query row, keyed by the row as given.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> predictionMap;

	public LinkedHashMap<String, String> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(LinkedHashMap<String, String> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}
}
