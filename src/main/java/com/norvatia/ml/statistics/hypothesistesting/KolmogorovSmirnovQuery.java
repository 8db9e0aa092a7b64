/*
 * Carries a sample and the mean and deviation of the normal distribution it is tested against.
 * runQuery passes the query itself to KolmogorovSmirnovImpl, which reads these through the
 * getters. getQueryResult returns the stored result as this package's QueryResult.
 */
package com.norvatia.ml.statistics.hypothesistesting;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.core.statistics.hypothesistesting.KolmogorovSmirnovImpl;
import com.norvatia.ml.util.MLException;

/**
 * Tests a sample against the normal distribution of the given mean and deviation.
 */
public class KolmogorovSmirnovQuery extends Query {

	private static final long serialVersionUID = 1L;

	/**
	 * The caller's array is kept as passed, not copied, so later changes show through getValues.
	 */
	private final double[] values;
	private final double mean;
	private final double deviation;

	public KolmogorovSmirnovQuery(double[] values, double mean, double deviation) {
		this.values = values;
		this.mean = mean;
		this.deviation = deviation;
	}

	public double[] getValues() {
		return values;
	}

	public double getMean() {
		return mean;
	}

	public double getDeviation() {
		return deviation;
	}

	@Override
	public void runQuery() throws MLException {
		new KolmogorovSmirnovImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// The cast throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
