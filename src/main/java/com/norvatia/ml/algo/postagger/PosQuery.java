/*
 * Carries typed trainer parameters into the shared PosTaggerImpl returned by getInstance. The
 * other queries instead build a new implementation on each run. Tagged lines come back through
 * getQueryResult.
 */
package com.norvatia.ml.algo.postagger;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.postagger.PosTaggerImpl;
import com.norvatia.ml.util.MLException;

/**
 * Tags the lines of the data that its trainer parameters name: the data file, else the list data.
 *
 * @param <T> the kind of trainer parameters that carry the data
 */
public class PosQuery<T extends TrainerParameters> extends Query {

	private static final long serialVersionUID = 1L;

	private final T trainerParams;

	/**
	 * Only the implicit no-argument Query constructor runs, so no query parameters are set.
	 */
	public PosQuery(T trainerParams) {
		this.trainerParams = trainerParams;
	}

	public T getTrainerParams() {
		return trainerParams;
	}

	@Override
	public void runQuery() throws MLException {
		PosTaggerImpl.getInstance().createModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
