/*
 * Routes training to a new LogisticRegressionClassificationImpl, which reads its settings back
 * through getAlgorithmParams.
 */
package com.norvatia.ml.algo.classification.logisticregression;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.classification.logisticregression.LogisticRegressionClassificationImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a logistic regression classification model.
 */
public class LRTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public LRTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Fails the cast unless the parameters carry this package's AlgorithmParameters.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new LogisticRegressionClassificationImpl().createModel(this);
	}
}
