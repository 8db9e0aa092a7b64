/*
 * Routes a query to a new RandomForestClassificationImpl and narrows the stored result to this
 * package's QueryResult.
 */
package com.norvatia.ml.algo.classification.randomforest;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.classification.randomforest.RandomForestClassificationImpl;
import com.norvatia.ml.util.MLException;

/**
 * Predicts the class of query rows with a trained random forest model.
 */
public class RFCQuery extends Query {

	private static final long serialVersionUID = 1L;

	public RFCQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new RandomForestClassificationImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
