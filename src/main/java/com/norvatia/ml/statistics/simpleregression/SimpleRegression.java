/*
 * Contract for fitting a least-squares line described by a SimpleRegressionQuery.
 */
package com.norvatia.ml.statistics.simpleregression;

import com.norvatia.ml.util.MLException;

/**
 * Least-squares line through two-column data.
 */
public interface SimpleRegression {

	void runModel(SimpleRegressionQuery query) throws MLException;
}
