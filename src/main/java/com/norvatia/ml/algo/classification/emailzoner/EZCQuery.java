/*
 * Routes a zone query to a new EmailZoneClassifierImpl and narrows the stored result to this
 * package's QueryResult.
 */
package com.norvatia.ml.algo.classification.emailzoner;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.algo.classification.emailzoner.EmailZoneClassifierImpl;
import com.norvatia.ml.util.MLException;

/**
 * Splits queried mails ("subject,body") into labelled zones with a trained zone classifier.
 */
public class EZCQuery extends Query {

	private static final long serialVersionUID = 1L;

	public EZCQuery(QueryParameters queryParams) {
		super(queryParams);
	}

	@Override
	public void runQuery() throws MLException {
		new EmailZoneClassifierImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Throws ClassCastException if the stored result is of any other type.
		return (QueryResult) super.getQueryResult();
	}
}
