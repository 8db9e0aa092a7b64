/*
 * Routes training to a new NaiveBayesClassificationImpl2, which reads its settings back through
 * getAlgorithmParams.
 */
package com.norvatia.ml.algo.classification.naivebayes;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.classification.naivebayes.NaiveBayesClassificationImpl2;
import com.norvatia.ml.util.MLException;

/**
 * Trains a naive Bayes text classifier on the data that its trainer parameters carry.
 *
 * @param <T> the kind of trainer parameters that carry the data
 */
public class NBTrainer<T extends TrainerParameters> extends Trainer {

	private static final long serialVersionUID = 1L;

	public NBTrainer(T trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Fails the cast unless the parameters carry this package's AlgorithmParameters.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new NaiveBayesClassificationImpl2().createModel(this);
	}
}
