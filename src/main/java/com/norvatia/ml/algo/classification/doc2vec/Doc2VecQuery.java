/*
 * Connects a query to the Doc2Vec implementation. runQuery hands this object to a new
 * Doc2VecClassifierImpl, and getQueryResult narrows the stored result to this package's
 * QueryResult.
 */
package com.norvatia.ml.algo.classification.doc2vec;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.classification.doc2vec.Doc2VecClassifierImpl;
import com.norvatia.ml.util.MLException;

/**
 * Predicts the category of JSON query records (a string, a list or a file) with a trained Doc2Vec
 * classifier.
 */
public class Doc2VecQuery extends Query {

	private static final long serialVersionUID = 1L;

	public Doc2VecQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new Doc2VecClassifierImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// The cast throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
