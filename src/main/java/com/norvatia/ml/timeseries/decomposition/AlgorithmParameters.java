/*
 * Two int settings with setters that return this, so they can be chained. Both start at 0, which
 * is what TimeSeriesQuery gets when it builds a default instance for a null argument. Nothing here
 * rejects negative values.
 */
package com.norvatia.ml.timeseries.decomposition;

import java.io.Serializable;

/**
 * Decomposition settings: the season length (0 finds it from the data) and how many points to forecast.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private int frequency = 0;
	private int forecast = 0;

	public int getFrequency() {
		return frequency;
	}

	public AlgorithmParameters setFrequency(int frequency) {
		this.frequency = frequency;
		return this;
	}

	public int getForecast() {
		return forecast;
	}

	public AlgorithmParameters setForecast(int forecast) {
		this.forecast = forecast;
		return this;
	}
}
