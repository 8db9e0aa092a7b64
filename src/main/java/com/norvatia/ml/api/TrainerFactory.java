package com.norvatia.ml.api;

import com.norvatia.ml.algo.classification.doc2vec.Doc2VecTrainer;
import com.norvatia.ml.algo.namedentityrecognition.NERTrainer;
import com.norvatia.ml.algo.recommendation.agentpredictor.APTrainer;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.MLException;

/**
 * Gives the trainer of the algorithm that the parameters' DataProcessor names.
 */
public class TrainerFactory {

	public static Trainer getTrainer(TrainerParameters trainerParams) throws MLException {
		switch (trainerParams.getDataProcessorObject().getAlgorithm()) {
		case DOC2VEC_CLASSIFIER: return new Doc2VecTrainer(trainerParams);
		case AGENT_PREDICTOR: return new APTrainer(trainerParams);
		case NAMED_ENTITY_RECOGNITION: return new NERTrainer(trainerParams);
		default:
			throw new MLException("No trainer for "
					+ trainerParams.getDataProcessorObject().getAlgorithm());
		}
	}
}
