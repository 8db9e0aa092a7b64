/*
 * Query that needs no trained model: it carries the data holder and the correlation settings, runs
 * a fresh CorrelationImpl on itself, and exposes the outcome as this package's QueryResult.
 */
package com.norvatia.ml.analytics.correlation;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.analytics.correlation.CorrelationImpl;
import com.norvatia.ml.util.MLException;

/**
 * Correlation of the data that the trainer parameters hold: rows of two values give the
 * correlation of the two series, a file gives the correlation matrix of its columns.
 */
public class CorrelationQuery extends Query {

	private static final long serialVersionUID = 1L;

	private final TrainerParameters trainerParams;
	private final AlgorithmParameters algorithmParams;

	/**
	 * The implicit no-argument Query constructor runs, so getQueryParams and getModelDetails
	 * return null; a null settings object is replaced by the defaults (pearson, comma).
	 */
	public CorrelationQuery(TrainerParameters trainerParams, AlgorithmParameters algorithmParams) {
		this.trainerParams = trainerParams;
		this.algorithmParams = algorithmParams == null ? new AlgorithmParameters() : algorithmParams;
	}

	public TrainerParameters getTrainerParams() {
		return trainerParams;
	}

	public AlgorithmParameters getAlgorithmParams() {
		return algorithmParams;
	}

	public String getCorrelationType() {
		return algorithmParams.getCorrelationType();
	}

	@Override
	public void runQuery() throws MLException {
		new CorrelationImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Runs the query first if no result is stored yet, then casts whatever the implementation
		// stored.
		return (QueryResult) super.getQueryResult();
	}
}
