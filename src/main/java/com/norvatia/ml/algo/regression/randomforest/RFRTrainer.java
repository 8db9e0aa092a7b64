/*
 * Trainer for random forest regression: the parameters go to the base Trainer, and createModel
 * hands the whole trainer to a new RandomForestRegressionImpl, which reads the data and settings
 * back through it.
 */
package com.norvatia.ml.algo.regression.randomforest;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.regression.randomforest.RandomForestRegressionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a random forest regression model on the data of the trainer parameters.
 */
public class RFRTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public RFRTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Casts to this package's AlgorithmParameters, so parameters built for another algorithm
		// fail here with a ClassCastException.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new RandomForestRegressionImpl().createModel(this);
	}
}
