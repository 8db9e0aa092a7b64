/*
 * Holds whichever correlation outputs the implementation sets; every field stays null until its
 * setter is called, and each setter returns this for chaining.
 */
package com.norvatia.ml.analytics.correlation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Correlation of two series, or the correlation matrix of a file's columns.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A LinkedHashMap keeps keys in the order they were put, so reading them back gives insertion
	 * order.
	 */
	private LinkedHashMap<String, Double> correlationCoefficient;
	/**
	 * The getter returns this array itself, not a copy, so changes made through it alter the
	 * stored result.
	 */
	private double[][] correlationMatrix;
	/**
	 * The min and max maps are set independently of the main coefficient map.
	 */
	private LinkedHashMap<String, Double> minCorrelationCoefficient;
	private LinkedHashMap<String, Double> maxCorrelationCoefficient;

	public LinkedHashMap<String, Double> getCorrelationCoefficient() {
		return correlationCoefficient;
	}

	public QueryResult setCorrelationCoefficient(LinkedHashMap<String, Double> correlationCoefficient) {
		this.correlationCoefficient = correlationCoefficient;
		return this;
	}

	public double[][] getCorrelationMatrix() {
		return correlationMatrix;
	}

	public QueryResult setCorrelationMatrix(double[][] correlationMatrix) {
		this.correlationMatrix = correlationMatrix;
		return this;
	}

	public LinkedHashMap<String, Double> getMinCorrelationCoefficient() {
		return minCorrelationCoefficient;
	}

	public QueryResult setMinCorrelationCoefficient(LinkedHashMap<String, Double> minCorrelationCoefficient) {
		this.minCorrelationCoefficient = minCorrelationCoefficient;
		return this;
	}

	public LinkedHashMap<String, Double> getMaxCorrelationCoefficient() {
		return maxCorrelationCoefficient;
	}

	public QueryResult setMaxCorrelationCoefficient(LinkedHashMap<String, Double> maxCorrelationCoefficient) {
		this.maxCorrelationCoefficient = maxCorrelationCoefficient;
		return this;
	}
}
