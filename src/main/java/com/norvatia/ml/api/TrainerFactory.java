package com.norvatia.ml.api;

import com.norvatia.ml.algo.classification.logisticregression.LRTrainer;
import com.norvatia.ml.algo.classification.randomforest.RFCTrainer;
import com.norvatia.ml.algo.classification.gradientboost.GBCTrainer;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.MLException;

/**
 * Gives the trainer of the algorithm that the parameters' DataProcessor names.
 */
public class TrainerFactory {

	public static Trainer getTrainer(TrainerParameters trainerParams) throws MLException {
		switch (trainerParams.getDataProcessorObject().getAlgorithm()) {
		case LOGISTICS_REGRESSION:
			return new LRTrainer(trainerParams);
		case RANDOM_FOREST_CLASSIFICATION:
			return new RFCTrainer(trainerParams);
		case GRADIENT_BOOST_CLASSIFICATION:
			return new GBCTrainer(trainerParams);
		default:
			throw new MLException("No trainer for "
					+ trainerParams.getDataProcessorObject().getAlgorithm());
		}
	}
}
