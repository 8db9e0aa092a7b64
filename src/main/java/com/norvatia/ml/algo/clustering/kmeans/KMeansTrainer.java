/*
 * Builds a k-means model by handing itself, and with it the trainer parameters, to a new
 * KMeansAlgorithmImpl.
 */
package com.norvatia.ml.algo.clustering.kmeans;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.clustering.kmeans.KMeansAlgorithmImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a k-means model on the data of the trainer parameters.
 */
public class KMeansTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public KMeansTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Throws ClassCastException unless the trainer parameters carry k-means
		// AlgorithmParameters.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new KMeansAlgorithmImpl().createModel(this);
	}
}
