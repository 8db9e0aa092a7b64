/*
 * Builds a latent-space LDA model by passing itself to a new LatentSpaceLDAImpl; the trainer
 * result is a plain settable field, so whatever code calls setTrainerResult decides what training
 * leaves behind.
 */
package com.norvatia.ml.algo.clustering.lda.lslda;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.clustering.lda.lslda.LatentSpaceLDAImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a latent-space LDA model on the documents of its DataProcessor; after training it holds
 * the weighted top words of each topic.
 *
 * @param <T> the type of the training documents
 */
public class LSLTrainer<T extends CharSequence> extends Trainer {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setTrainerResult is called; getTrainerResult returns it as stored.
	 */
	private TrainerResult trainerResult;

	public LSLTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Throws ClassCastException unless the trainer parameters carry lslda AlgorithmParameters.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	public TrainerResult getTrainerResult() {
		return trainerResult;
	}

	public void setTrainerResult(TrainerResult trainerResult) {
		this.trainerResult = trainerResult;
	}

	@Override
	protected void createModel() throws MLException {
		new LatentSpaceLDAImpl().createModel(this);
	}
}
