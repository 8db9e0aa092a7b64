/*
 * Maps the algorithm named by the parameters' DataProcessor to a new trainer that has not yet run.
 * The caller still has to call train(), which creates the model and saves its details. Nothing is
 * written to the model folder here beyond what building the DataProcessor already did.
 */
package com.norvatia.ml.api;

import com.norvatia.ml.algo.classification.doc2vec.Doc2VecTrainer;
import com.norvatia.ml.algo.namedentityrecognition.NERTrainer;
import com.norvatia.ml.algo.recommendation.agentpredictor.APTrainer;
import com.norvatia.ml.algo.regression.linear.LinearRegTrainer;
import com.norvatia.ml.algo.regression.isotonic.IsotonicRegTrainer;
import com.norvatia.ml.algo.regression.randomforest.RFRTrainer;
import com.norvatia.ml.algo.regression.gradientboost.GBRTrainer;
import com.norvatia.ml.algo.clustering.kmeans.KMeansTrainer;
import com.norvatia.ml.algo.classification.logisticregression.LRTrainer;
import com.norvatia.ml.algo.classification.randomforest.RFCTrainer;
import com.norvatia.ml.algo.classification.gradientboost.GBCTrainer;
import com.norvatia.ml.algo.clustering.lda.lslda.LSLTrainer;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.TMTrainer;
import com.norvatia.ml.algo.classification.emailzoner.EZCTrainer;
import com.norvatia.ml.algo.classification.naivebayes.NBTrainer;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.MLException;

/**
 * Gives the trainer of the algorithm that the parameters' DataProcessor names.
 */
public class TrainerFactory {

	public static Trainer getTrainer(TrainerParameters trainerParams) throws MLException {
		// The DataProcessor, and with it the model id and folder, must already exist.
		// TrainerBuilder.build creates them, while the plain DataProcessor constructor leaves the
		// model details null, and saving them in train would then fail.
		switch (trainerParams.getDataProcessorObject().getAlgorithm()) {
		case DOC2VEC_CLASSIFIER: return new Doc2VecTrainer(trainerParams);
		case AGENT_PREDICTOR: return new APTrainer(trainerParams);
		case NAMED_ENTITY_RECOGNITION: return new NERTrainer(trainerParams);
		case LINEAR_REGRESSION: return new LinearRegTrainer(trainerParams);
		case ISOTONIC_REGRESSION: return new IsotonicRegTrainer(trainerParams);
		case RANDOM_FOREST_REGRESSION: return new RFRTrainer(trainerParams);
		case GRADIENT_BOOST_REGRESSION: return new GBRTrainer(trainerParams);
		case KMEANS: return new KMeansTrainer(trainerParams);
		case LOGISTICS_REGRESSION:
			return new LRTrainer(trainerParams);
		case RANDOM_FOREST_CLASSIFICATION:
			return new RFCTrainer(trainerParams);
		case GRADIENT_BOOST_CLASSIFICATION:
			return new GBCTrainer(trainerParams);
		case TOPIC_MODELING: return new TMTrainer(trainerParams);
		// Each case builds a new trainer on every call; trainers share nothing but the parameters
		// object passed in.
		case LSLDA: return new LSLTrainer<String>(trainerParams);
		case NAIVE_BAYES_CLASSIFICATION: return new NBTrainer<>(trainerParams);
		case EMAIL_ZONE_CLASSIFIER: return new EZCTrainer<>(trainerParams);
		// Reached for any Algorithm constant that has no trainer here, with the same message form
		// as QueryFactory.
		default:
			throw new MLException("No trainer for "
					+ trainerParams.getDataProcessorObject().getAlgorithm());
		}
	}
}
