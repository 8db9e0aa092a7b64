/*
 * Holds a sample and the points to evaluate, and runs them through KernelDensityEstimationImpl.
 */
package com.norvatia.ml.statistics.KDE;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.core.statistics.KDE.KernelDensityEstimationImpl;
import com.norvatia.ml.util.MLException;
import java.util.List;

/**
 * Estimates the density of a sample at the given points.
 */
public class KernelDensityQuery extends Query {

	private static final long serialVersionUID = 1L;

	private final List<Double> sampleData;
	/**
	 * Kept by reference as passed, like sampleData.
	 */
	private final double[] intervals;

	public KernelDensityQuery(List<Double> sampleData, double[] intervals) {
		this.sampleData = sampleData;
		this.intervals = intervals;
	}

	public List<Double> getSampleData() {
		return sampleData;
	}

	public double[] getIntervals() {
		return intervals;
	}

	@Override
	public void runQuery() throws MLException {
		// A new implementation object is made for each run and handed this query.
		new KernelDensityEstimationImpl().estimateDensity(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Narrows the stored result to this package's QueryResult; any other stored type throws
		// ClassCastException.
		return (QueryResult) super.getQueryResult();
	}
}
