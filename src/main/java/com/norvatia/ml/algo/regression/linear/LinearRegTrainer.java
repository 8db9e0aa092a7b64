/*
 * Trainer subclass whose protected createModel hook passes the whole trainer to a new
 * LinearRegressionImpl.
 */
package com.norvatia.ml.algo.regression.linear;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.regression.linear.LinearRegressionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a linear regression model on the data of the trainer parameters.
 */
public class LinearRegTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public LinearRegTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Throws ClassCastException if the trainer parameters hold another algorithm's settings,
		// and returns null if the held value is null.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new LinearRegressionImpl().createModel(this);
	}
}
