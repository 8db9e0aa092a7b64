/*
 * Entry point for queries: it looks up the saved details of the requested model id, picks the
 * query class that matches the stored algorithm, and returns that query already run. Details are
 * loaded from the model store on every call. A model that was never trained, or whose training
 * failed before its details were saved, therefore ends in MLException before any query is built.
 */
package com.norvatia.ml.api;

import com.norvatia.ml.algo.classification.doc2vec.Doc2VecQuery;
import com.norvatia.ml.algo.namedentityrecognition.NERQuery;
import com.norvatia.ml.algo.recommendation.agentpredictor.APQuery;
import com.norvatia.ml.algo.regression.linear.LinearRegQuery;
import com.norvatia.ml.algo.regression.isotonic.IsotonicRegQuery;
import com.norvatia.ml.algo.regression.randomforest.RFRQuery;
import com.norvatia.ml.algo.regression.gradientboost.GBRQuery;
import com.norvatia.ml.algo.clustering.kmeans.KMeansQuery;
import com.norvatia.ml.algo.classification.logisticregression.LRQuery;
import com.norvatia.ml.algo.classification.randomforest.RFCQuery;
import com.norvatia.ml.algo.classification.gradientboost.GBCQuery;
import com.norvatia.ml.algo.clustering.lda.lslda.LSLQuery;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.TMQuery;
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
		// Throws MLException when the id is null or the model folder has no details file.
		ModelDetails modelDetails = ModelDetails.load(queryParams.getModelID());
		// Set before the query is built, so its constructor and runModel can read the details
		// through the parameters.
		queryParams.setModelDetails(modelDetails);
		Query query = createQuery(queryParams, modelDetails);
		// Run eagerly, so the returned query already holds its result and getQueryResult does not
		// run it again unless that result is null.
		query.runQuery();
		return query;
	}

	private static Query createQuery(QueryParameters queryParams, ModelDetails modelDetails)
			throws MLException {
		switch (modelDetails.getAlgorithm()) {
		case DOC2VEC_CLASSIFIER: return new Doc2VecQuery(queryParams);
		case AGENT_PREDICTOR: return new APQuery(queryParams);
		case NAMED_ENTITY_RECOGNITION: return new NERQuery(queryParams);
		case LINEAR_REGRESSION: return new LinearRegQuery(queryParams);
		case ISOTONIC_REGRESSION: return new IsotonicRegQuery(queryParams);
		case RANDOM_FOREST_REGRESSION: return new RFRQuery(queryParams);
		case GRADIENT_BOOST_REGRESSION: return new GBRQuery(queryParams);
		case KMEANS: return new KMeansQuery(queryParams);
		case LOGISTICS_REGRESSION:
			return new LRQuery(queryParams);
		case RANDOM_FOREST_CLASSIFICATION:
			return new RFCQuery(queryParams);
		case GRADIENT_BOOST_CLASSIFICATION:
			return new GBCQuery(queryParams);
		case TOPIC_MODELING: return new TMQuery(queryParams);
		case LSLDA: return new LSLQuery(queryParams);
		case NAIVE_BAYES_CLASSIFICATION: return new NBQuery(queryParams);
		case EMAIL_ZONE_CLASSIFIER: return new EZCQuery(queryParams);
		// Reached for any Algorithm constant that has no query class here.
		default:
			throw new MLException("No query for " + modelDetails.getAlgorithm());
		}
	}
}
