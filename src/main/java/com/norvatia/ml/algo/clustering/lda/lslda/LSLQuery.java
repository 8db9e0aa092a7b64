/*
 * Runs a latent-space LDA query by handing itself to a new LatentSpaceLDAImpl, then exposes the
 * base result as the lslda QueryResult.
 */
package com.norvatia.ml.algo.clustering.lda.lslda;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.clustering.lda.lslda.LatentSpaceLDAImpl;
import com.norvatia.ml.util.MLException;

/**
 * Finds the topics of query documents with a trained latent-space LDA model.
 */
public class LSLQuery extends Query {

	private static final long serialVersionUID = 1L;

	public LSLQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new LatentSpaceLDAImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// ClassCastException follows if the base query holds a result of another type.
		return (QueryResult) super.getQueryResult();
	}
}
