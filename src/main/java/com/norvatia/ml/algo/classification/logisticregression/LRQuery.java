/*
 * Routes a query to a new LogisticRegressionClassificationImpl and narrows the stored result to
 * this package's QueryResult.
 */
package com.norvatia.ml.algo.classification.logisticregression;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.classification.logisticregression.LogisticRegressionClassificationImpl;
import com.norvatia.ml.util.MLException;

/**
 * Predicts the class of query rows with a trained logistic regression model.
 */
public class LRQuery extends Query {

	private static final long serialVersionUID = 1L;

	public LRQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new LogisticRegressionClassificationImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
