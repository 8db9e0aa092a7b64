/*
 * Routes a query to a new NaiveBayesClassificationImpl2 and narrows the stored result to this
 * package's QueryResult.
 */
package com.norvatia.ml.algo.classification.naivebayes;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.classification.naivebayes.NaiveBayesClassificationImpl2;
import com.norvatia.ml.util.MLException;

/**
 * Classifies query texts with a trained naive Bayes model.
 */
public class NBQuery extends Query {

	private static final long serialVersionUID = 1L;

	public NBQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new NaiveBayesClassificationImpl2().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
