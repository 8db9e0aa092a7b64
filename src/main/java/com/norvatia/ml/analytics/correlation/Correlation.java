/*
 * Correlation implementation contract: it reads its input from a CorrelationQuery and stores the
 * result on it.
 */
package com.norvatia.ml.analytics.correlation;

import com.norvatia.ml.util.MLException;

/**
 * Correlation of series or of a data set's columns.
 */
public interface Correlation {

	void runModel(CorrelationQuery query) throws MLException;
}
