/*
 * Holds only query parameters. runQuery passes itself to a new
 * RandomForestRegressionImpl.runModel, and the predictions come back through getQueryResult, cast
 * to this package's QueryResult.
 */
package com.norvatia.ml.algo.regression.randomforest;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.regression.randomforest.RandomForestRegressionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Queries a trained random forest regression model.
 */
public class RFRQuery extends Query {

	private static final long serialVersionUID = 1L;

	public RFRQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new RandomForestRegressionImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
