/*
 * Holds only query parameters. runQuery passes itself to a new IsotonicRegressionImpl.runModel,
 * and the predictions come back through getQueryResult, cast to this package's QueryResult.
 */
package com.norvatia.ml.algo.regression.isotonic;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.regression.isotonic.IsotonicRegressionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Queries a trained isotonic regression model.
 */
public class IsotonicRegQuery extends Query {

	private static final long serialVersionUID = 1L;

	public IsotonicRegQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new IsotonicRegressionImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
