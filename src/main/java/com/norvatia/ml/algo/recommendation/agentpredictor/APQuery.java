/*
 * Holds only query parameters. runQuery passes itself to a new AgentPredictorImpl.runModel, and
 * the ranked agents come back through getQueryResult. The cast there throws ClassCastException if
 * another type was stored.
 */
package com.norvatia.ml.algo.recommendation.agentpredictor;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.recommendation.agentpredictor.AgentPredictorImpl;
import com.norvatia.ml.util.MLException;

/**
 * Ranks the agents of a trained agent predictor for JSON query tickets (a string, a list or a
 * file).
 */
public class APQuery extends Query {

	private static final long serialVersionUID = 1L;

	public APQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new AgentPredictorImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
