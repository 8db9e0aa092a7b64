/*
 * Maps each query row's text to its predicted class as a Double, in insertion order. The setter
 * chains.
 */
package com.norvatia.ml.algo.classification.logisticregression;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The class predicted for each query row, keyed by the row as given.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, Double> predictionMap;

	public LinkedHashMap<String, Double> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(LinkedHashMap<String, Double> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}
}
