package com.norvatia.ml.api;

import com.norvatia.ml.algo.classification.emailzoner.EZCQuery;
import com.norvatia.ml.algo.classification.naivebayes.NBQuery;
import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.util.MLException;

/**
 * Finds the details saved for the queried model, builds its algorithm's query and runs it.
 */
public class QueryFactory {

	public static Query getQuery(QueryParameters queryParams) throws MLException {
		ModelDetails modelDetails = ModelDetails.load(queryParams.getModelID());
		queryParams.setModelDetails(modelDetails);
		Query query = createQuery(queryParams, modelDetails);
		query.runQuery();
		return query;
	}

	private static Query createQuery(QueryParameters queryParams, ModelDetails modelDetails)
			throws MLException {
		switch (modelDetails.getAlgorithm()) {
		case NAIVE_BAYES_CLASSIFICATION: return new NBQuery(queryParams);
		case EMAIL_ZONE_CLASSIFIER: return new EZCQuery(queryParams);
		default:
			throw new MLException("No query for " + modelDetails.getAlgorithm());
		}
	}
}
