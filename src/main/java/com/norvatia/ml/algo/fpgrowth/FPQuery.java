/*
 * Carries trainer and algorithm parameters into a new FPMiningImpl: runQuery passes the whole
 * query. The mined item sets and rules are then read back through getQueryResult as this package's
 * QueryResult. No trained model or query parameters are involved.
 */
package com.norvatia.ml.algo.fpgrowth;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.fpgrowth.FPMiningImpl;
import com.norvatia.ml.util.MLException;

/**
 * Frequent item sets and association rules of the transactions that the trainer parameters hold (one delimited transaction a row).
 */
public class FPQuery extends Query {

	private static final long serialVersionUID = 1L;

	private final TrainerParameters trainerParams;
	private final AlgorithmParameters algorithmParams;

	/**
	 * No query parameters reach the base Query; only its implicit no-argument constructor runs.
	 */
	public FPQuery(TrainerParameters trainerParams, AlgorithmParameters algorithmParams) {
		this.trainerParams = trainerParams;
		// A null argument falls back to the defaults: confidence 0.8, support 0.3 and no absolute
		// frequency.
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
		new FPMiningImpl().createModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
