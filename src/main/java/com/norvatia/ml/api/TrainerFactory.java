package com.norvatia.ml.api;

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
		switch (trainerParams.getDataProcessorObject().getAlgorithm()) {
		case NAIVE_BAYES_CLASSIFICATION: return new NBTrainer<>(trainerParams);
		case EMAIL_ZONE_CLASSIFIER: return new EZCTrainer<>(trainerParams);
		default:
			throw new MLException("No trainer for "
					+ trainerParams.getDataProcessorObject().getAlgorithm());
		}
	}
}
