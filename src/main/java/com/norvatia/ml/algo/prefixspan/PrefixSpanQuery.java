/*
 * Carries trainer and algorithm parameters into a new PrefixSpanImpl: runQuery passes the whole
 * query. The frequent sequences are read back through getQueryResult as this package's
 * QueryResult. No trained model or query parameters are used.
 */
package com.norvatia.ml.algo.prefixspan;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.prefixspan.PrefixSpanImpl;
import com.norvatia.ml.util.MLException;

/**
 * Frequent sequences of the sequences that the trainer parameters hold (one a row, item sets in parentheses).
 */
public class PrefixSpanQuery extends Query {

	private static final long serialVersionUID = 1L;

	private final TrainerParameters trainerParams;
	private final AlgorithmParameters algorithmParams;

	/**
	 * Only the implicit no-argument Query constructor runs, so no query parameters are set.
	 */
	public PrefixSpanQuery(TrainerParameters trainerParams, AlgorithmParameters algorithmParams) {
		this.trainerParams = trainerParams;
		// A null argument falls back to the defaults: support 0.1 and a maximum pattern length of
		// 10.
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
		new PrefixSpanImpl().createModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
