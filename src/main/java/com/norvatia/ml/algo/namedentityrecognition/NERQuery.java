/*
 * Holds only query parameters. runQuery passes itself to a new
 * NamedEntityRecognitionImpl.runModel, and the found names come back through getQueryResult. The
 * cast there throws ClassCastException if another type was stored.
 */
package com.norvatia.ml.algo.namedentityrecognition;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.namedentityrecognition.NamedEntityRecognitionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Finds names in a string, a list or a file with a trained name finder.
 */
public class NERQuery extends Query {

	private static final long serialVersionUID = 1L;

	public NERQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new NamedEntityRecognitionImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
