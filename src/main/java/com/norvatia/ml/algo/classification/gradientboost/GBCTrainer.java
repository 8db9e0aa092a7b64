/*
 * Routes training to a new GradientBoostClassificationImpl, which reads its settings back through
 * getAlgorithmParams.
 */
package com.norvatia.ml.algo.classification.gradientboost;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.classification.gradientboost.GradientBoostClassificationImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a gradient boosted trees classification model.
 */
public class GBCTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public GBCTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Fails the cast unless the parameters carry this package's AlgorithmParameters.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new GradientBoostClassificationImpl().createModel(this);
	}
}
