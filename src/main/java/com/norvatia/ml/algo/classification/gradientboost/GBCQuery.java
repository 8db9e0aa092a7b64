/*
 * Routes a query to a new GradientBoostClassificationImpl and narrows the stored result to this
 * package's QueryResult.
 */
package com.norvatia.ml.algo.classification.gradientboost;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.classification.gradientboost.GradientBoostClassificationImpl;
import com.norvatia.ml.util.MLException;

/**
 * Predicts the class of query rows with a trained gradient boosted trees model.
 */
public class GBCQuery extends Query {

	private static final long serialVersionUID = 1L;

	public GBCQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new GradientBoostClassificationImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
