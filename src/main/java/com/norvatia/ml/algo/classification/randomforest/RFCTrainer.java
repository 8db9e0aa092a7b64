/*
 * Wraps trainer parameters for random forest classification and, when a model is built, hands
 * itself to a new RandomForestClassificationImpl.
 */
package com.norvatia.ml.algo.classification.randomforest;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.classification.randomforest.RandomForestClassificationImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a random forest classification model.
 */
public class RFCTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public RFCTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// The cast throws ClassCastException if the trainer parameters hold settings of another
		// type.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new RandomForestClassificationImpl().createModel(this);
	}
}
