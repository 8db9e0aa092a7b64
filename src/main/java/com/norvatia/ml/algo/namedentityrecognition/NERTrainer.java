/*
 * Trainer subclass whose protected createModel hook passes the whole trainer to a new
 * NamedEntityRecognitionImpl. getAlgorithmParams casts the settings held by the trainer parameters
 * to this package's AlgorithmParameters.
 */
package com.norvatia.ml.algo.namedentityrecognition;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.namedentityrecognition.NamedEntityRecognitionImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains a name finder from text annotated with &lt;START:type&gt; ... &lt;END&gt; marks.
 */
public class NERTrainer extends Trainer {

	private static final long serialVersionUID = 1L;

	public NERTrainer(TrainerParameters trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Throws ClassCastException if the trainer parameters hold another algorithm's settings,
		// and returns null if the held value is null.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new NamedEntityRecognitionImpl().createModel(this);
	}
}
