/*
 * Serializable holder with a chained setter; the map starts null.
 */
package com.norvatia.ml.algo.regression.isotonic;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The value predicted for each query value.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps the predictions in the order the query values were put in.
	 */
	private LinkedHashMap<String, Double> predictionMap;

	public LinkedHashMap<String, Double> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(LinkedHashMap<String, Double> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}
}
