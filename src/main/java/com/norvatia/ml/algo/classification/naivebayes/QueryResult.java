/*
 * Wraps one LinkedHashMap from each query text to its NBResult. The setter stores it by reference
 * and chains.
 */
package com.norvatia.ml.algo.classification.naivebayes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The prediction of each query text, in query order.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, NBResult> predictionMap;

	public LinkedHashMap<String, NBResult> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(LinkedHashMap<String, NBResult> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}
}
