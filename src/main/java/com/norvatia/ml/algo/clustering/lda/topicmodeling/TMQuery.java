/*
 * Runs a topic modeling query by handing itself to a new TopicModelingImpl, then exposes the base
 * result as the topic modeling QueryResult.
 */
package com.norvatia.ml.algo.clustering.lda.topicmodeling;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.clustering.lda.topicmodeling.TopicModelingImpl;
import com.norvatia.ml.util.MLException;

/**
 * Finds the topics of query documents with a trained LDA topic model.
 */
public class TMQuery extends Query {

	private static final long serialVersionUID = 1L;

	public TMQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new TopicModelingImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// ClassCastException follows if the base query holds a result of another type.
		return (QueryResult) super.getQueryResult();
	}
}
