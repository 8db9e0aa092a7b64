/*
 * Contract for decomposing and forecasting the series described by a TimeSeriesQuery.
 */
package com.norvatia.ml.timeseries.decomposition;

import com.norvatia.ml.util.MLException;

/**
 * Seasonal-trend decomposition and forecast of a series.
 */
public interface TimeSeriesDecomposition {

	void runModel(TimeSeriesQuery query) throws MLException;
}
