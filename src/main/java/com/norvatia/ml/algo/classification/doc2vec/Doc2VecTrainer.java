/*
 * Connects training to the Doc2Vec implementation, which reads its settings back through
 * getAlgorithmParams.
 */
package com.norvatia.ml.algo.classification.doc2vec;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.classification.doc2vec.Doc2VecClassifierImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains the Doc2Vec classifier on JSON records (id, subject, description and the category column).
 */
public class Doc2VecTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public Doc2VecTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Assumes the trainer parameters carry this package's AlgorithmParameters. Any other type
		// fails the cast.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		// Creates a new implementation per call, so this class carries no state between trainings.
		new Doc2VecClassifierImpl().createModel(this);
	}
}
