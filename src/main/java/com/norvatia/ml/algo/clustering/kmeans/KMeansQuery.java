/*
 * Runs a k-means query by passing itself to a new KMeansAlgorithmImpl, then exposes the stored
 * result as the k-means QueryResult.
 */
package com.norvatia.ml.algo.clustering.kmeans;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.clustering.kmeans.KMeansAlgorithmImpl;
import com.norvatia.ml.util.MLException;

/**
 * Queries a trained k-means model.
 */
public class KMeansQuery extends Query {

	private static final long serialVersionUID = 1L;

	public KMeansQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new KMeansAlgorithmImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// The cast throws ClassCastException if the base query holds a result of another type.
		return (QueryResult) super.getQueryResult();
	}
}
