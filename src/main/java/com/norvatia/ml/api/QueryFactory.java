package com.norvatia.ml.api;

import com.norvatia.ml.algo.classification.logisticregression.LRQuery;
import com.norvatia.ml.algo.classification.randomforest.RFCQuery;
import com.norvatia.ml.algo.classification.gradientboost.GBCQuery;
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
		case LOGISTICS_REGRESSION:
			return new LRQuery(queryParams);
		case RANDOM_FOREST_CLASSIFICATION:
			return new RFCQuery(queryParams);
		case GRADIENT_BOOST_CLASSIFICATION:
			return new GBCQuery(queryParams);
		default:
			throw new MLException("No query for " + modelDetails.getAlgorithm());
		}
	}
}
