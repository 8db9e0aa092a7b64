/*
 * Plain serializable holder of three values. Each starts null until its setter is called, and the
 * setters return this so they can be chained in one expression.
 */
package com.norvatia.ml.algo.crossvalidation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The prediction for each query row (keyed as "{v1, v2}"), the parameters of the best model found, and its accuracy in percent on a stratified sample of the data.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps each query row's text to its predicted value as a double.
	 */
	private HashMap<String, Double> predictionMap;
	/**
	 * Maps parameter names to the chosen values, held as strings.
	 */
	private HashMap<String, String> bestParams;
	/**
	 * Stays null until setAccuracy is called.
	 */
	private Double accuracy;

	public HashMap<String, Double> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(HashMap<String, Double> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}

	public HashMap<String, String> getBestParams() {
		return bestParams;
	}

	public QueryResult setBestParams(HashMap<String, String> bestParams) {
		this.bestParams = bestParams;
		return this;
	}

	public Double getAccuracy() {
		return accuracy;
	}

	public QueryResult setAccuracy(Double accuracy) {
		this.accuracy = accuracy;
		return this;
	}
}
