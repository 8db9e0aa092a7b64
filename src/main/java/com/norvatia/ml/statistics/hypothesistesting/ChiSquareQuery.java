/*
 * Carries the observed and expected frequency arrays of a chi-square test. runQuery passes the
 * query itself to ChiSquareTestingImpl, which reads the arrays through the getters. getQueryResult
 * returns the superclass's stored result as this package's QueryResult.
 */
package com.norvatia.ml.statistics.hypothesistesting;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.core.statistics.hypothesistesting.ChiSquareTestingImpl;
import com.norvatia.ml.util.MLException;

/**
 * Tests observed frequencies against expected ones.
 */
public class ChiSquareQuery extends Query {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor keeps the caller's arrays, not copies, so later changes by the caller show
	 * through the getters.
	 */
	private final double[] observedValues;
	private final double[] expectedValues;

	public ChiSquareQuery(double[] observedValues, double[] expectedValues) {
		this.observedValues = observedValues;
		this.expectedValues = expectedValues;
	}

	public double[] getObservedValues() {
		return observedValues;
	}

	public double[] getExpectedValues() {
		return expectedValues;
	}

	@Override
	public void runQuery() throws MLException {
		new ChiSquareTestingImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// The cast throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
