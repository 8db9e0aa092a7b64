/*
 * Trainer subclass whose protected createModel hook passes the whole trainer to a new
 * GradientBoostRegressionImpl.
 */
package com.norvatia.ml.algo.regression.gradientboost;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.regression.gradientboost.GradientBoostRegressionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a gradient boosted regression model on the data of the trainer parameters.
 */
public class GBRTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public GBRTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Throws ClassCastException if the trainer parameters hold another algorithm's settings,
		// and returns null if the held value is null.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new GradientBoostRegressionImpl().createModel(this);
	}
}
