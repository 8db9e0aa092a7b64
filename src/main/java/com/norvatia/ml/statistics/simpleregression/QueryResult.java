/*
 * Holder for a fitted line's slope and intercept, set through chained setters that return this;
 * both stay 0.0 until set.
 */
package com.norvatia.ml.statistics.simpleregression;

import java.io.Serializable;

/**
 * The fitted line y = slope * x + intercept.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private double slope;
	private double intercept;

	public double getSlope() {
		return slope;
	}

	public QueryResult setSlope(double slope) {
		this.slope = slope;
		return this;
	}

	public double getIntercept() {
		return intercept;
	}

	public QueryResult setIntercept(double intercept) {
		this.intercept = intercept;
		return this;
	}
}
