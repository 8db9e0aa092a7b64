/*
 * Trainer subclass whose protected createModel hook passes the whole trainer to a new
 * AgentPredictorImpl. getAlgorithmParams casts the settings held by the trainer parameters to this
 * package's AlgorithmParameters.
 */
package com.norvatia.ml.algo.recommendation.agentpredictor;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.recommendation.agentpredictor.AgentPredictorImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains the agent predictor on JSON tickets (id, subject, description, category and the agent
 * column) read from the data path given to the DataProcessor.
 */
public class APTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public APTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Throws ClassCastException if the trainer parameters hold another algorithm's settings,
		// and returns null if the held value is null.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new AgentPredictorImpl().createModel(this);
	}
}
