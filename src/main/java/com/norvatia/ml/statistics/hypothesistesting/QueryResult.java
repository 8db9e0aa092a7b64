/*
 * Plain holder for a test's outcome, shared by the chi-square and Kolmogorov-Smirnov queries.
 * Every setter returns this, so an implementation can fill several fields in one chained
 * expression. Unset numbers stay 0 and unset strings stay null.
 */
package com.norvatia.ml.statistics.hypothesistesting;

import java.io.Serializable;

/**
 * The outcome of a hypothesis test.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 when a test never sets it.
	 */
	private int degreesOfFreedom;
	private String method;
	private String nullHypothesis;
	private double pValue;
	private double statistics;
	private String summary;

	public int getDegreesOfFreedom() {
		return degreesOfFreedom;
	}

	public QueryResult setDegreesOfFreedom(int degreesOfFreedom) {
		this.degreesOfFreedom = degreesOfFreedom;
		return this;
	}

	public String getMethod() {
		return method;
	}

	public QueryResult setMethod(String method) {
		this.method = method;
		return this;
	}

	public String getNullHypothesis() {
		return nullHypothesis;
	}

	public QueryResult setNullHypothesis(String nullHypothesis) {
		this.nullHypothesis = nullHypothesis;
		return this;
	}

	/**
	 * The accessors are named getpValue and setpValue, with a lower-case p.
	 */
	public double getpValue() {
		return pValue;
	}

	public QueryResult setpValue(double pValue) {
		this.pValue = pValue;
		return this;
	}

	public double getStatistics() {
		return statistics;
	}

	public QueryResult setStatistics(double statistics) {
		this.statistics = statistics;
		return this;
	}

	public String getSummary() {
		return summary;
	}

	public QueryResult setSummary(String summary) {
		this.summary = summary;
		return this;
	}
}
