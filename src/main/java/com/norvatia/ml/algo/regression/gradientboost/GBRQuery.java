/*
 * Holds only query parameters. runQuery passes itself to a new
 * GradientBoostRegressionImpl.runModel, and the predictions come back through getQueryResult, cast
 * to this package's QueryResult.
 */
package com.norvatia.ml.algo.regression.gradientboost;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.regression.gradientboost.GradientBoostRegressionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Queries a trained gradient boosted regression model.
 */
public class GBRQuery extends Query {

	private static final long serialVersionUID = 1L;

	public GBRQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new GradientBoostRegressionImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
