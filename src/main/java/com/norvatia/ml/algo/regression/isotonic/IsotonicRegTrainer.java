/*
 * Trainer subclass whose protected createModel hook passes the whole trainer to a new
 * IsotonicRegressionImpl.
 */
package com.norvatia.ml.algo.regression.isotonic;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.regression.isotonic.IsotonicRegressionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a isotonic regression model on the data of the trainer parameters.
 */
public class IsotonicRegTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public IsotonicRegTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Throws ClassCastException if the trainer parameters hold another algorithm's settings,
		// and returns null if the held value is null.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new IsotonicRegressionImpl().createModel(this);
	}
}
