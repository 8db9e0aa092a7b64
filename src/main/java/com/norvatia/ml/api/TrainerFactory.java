package com.norvatia.ml.api;

import com.norvatia.ml.algo.clustering.lda.lslda.LSLTrainer;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.TMTrainer;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.MLException;

/**
 * Gives the trainer of the algorithm that the parameters' DataProcessor names.
 */
public class TrainerFactory {

	public static Trainer getTrainer(TrainerParameters trainerParams) throws MLException {
		switch (trainerParams.getDataProcessorObject().getAlgorithm()) {
		case TOPIC_MODELING: return new TMTrainer(trainerParams);
		case LSLDA: return new LSLTrainer<String>(trainerParams);
		default:
			throw new MLException("No trainer for "
					+ trainerParams.getDataProcessorObject().getAlgorithm());
		}
	}
}
