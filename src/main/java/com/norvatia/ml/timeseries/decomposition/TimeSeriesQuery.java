/*
 * Joins trainer parameters with decomposition settings for TimeSeriesDecompositionImpl, which
 * runQuery creates anew on each call. getQueryResult casts the stored result to this package's
 * QueryResult.
 */
package com.norvatia.ml.timeseries.decomposition;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.timeseries.decomposition.TimeSeriesDecompositionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Decomposes the series in the first column of the trainer parameters' rows or file, and
 * forecasts it.
 */
public class TimeSeriesQuery extends Query {

	private static final long serialVersionUID = 1L;

	private final TrainerParameters trainerParams;
	private final AlgorithmParameters algorithmParams;

	public TimeSeriesQuery(TrainerParameters trainerParams, AlgorithmParameters algorithmParams) {
		this.trainerParams = trainerParams;
		// A null argument is replaced by a new AlgorithmParameters, so getAlgorithmParams never
		// returns null and defaults to frequency 0 and forecast 0. trainerParams is stored as
		// given, null included.
		this.algorithmParams = algorithmParams == null ? new AlgorithmParameters() : algorithmParams;
	}

	public TrainerParameters getTrainerParams() {
		return trainerParams;
	}

	public AlgorithmParameters getAlgorithmParams() {
		return algorithmParams;
	}

	@Override
	public void runQuery() throws MLException {
		new TimeSeriesDecompositionImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
