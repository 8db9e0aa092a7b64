/*
 * Carries an array of densities; the setter stores the array as given and returns this for
 * chaining.
 */
package com.norvatia.ml.statistics.KDE;

import java.io.Serializable;

/**
 * The densities estimated at the query's intervals.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private double[] densities;

	public double[] getDensities() {
		return densities;
	}

	public QueryResult setDensities(double[] densities) {
		this.densities = densities;
		return this;
	}
}
