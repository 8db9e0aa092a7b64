/*
 * Builds an LDA topic model by passing itself, and with it the trainer parameters, to a new
 * TopicModelingImpl.
 */
package com.norvatia.ml.algo.clustering.lda.topicmodeling;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.clustering.lda.topicmodeling.TopicModelingImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains an LDA topic model on the documents of its DataProcessor.
 */
public class TMTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public TMTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Throws ClassCastException unless the trainer parameters carry topic modeling
		// AlgorithmParameters.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new TopicModelingImpl().createModel(this);
	}
}
