/*
 * Holds only query parameters. runQuery passes itself to a new LinearRegressionImpl.runModel, and
 * the predictions come back through getQueryResult, cast to this package's QueryResult.
 */
package com.norvatia.ml.algo.regression.linear;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.regression.linear.LinearRegressionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Queries a trained linear regression model.
 */
public class LinearRegQuery extends Query {

	private static final long serialVersionUID = 1L;

	public LinearRegQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new LinearRegressionImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
