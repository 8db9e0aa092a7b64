/*
 * Routes training to a new EmailZoneClassifierImpl, which reads the zone settings back through
 * getAlgorithmParams. T only constrains the constructor argument.
 */
package com.norvatia.ml.algo.classification.emailzoner;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.classification.emailzoner.EmailZoneClassifierImpl;
import com.norvatia.ml.util.MLException;

/**
 * Trains the e-mail zone classifier on feature rows of annotated mails, whose last column is the
 * zone category.
 *
 * @param <T> the kind of trainer parameters that carry the data
 */
public class EZCTrainer<T extends TrainerParameters> extends Trainer {

	private static final long serialVersionUID = 1L;

	public EZCTrainer(T trainerParams) {
		super(trainerParams);
	}

	public AlgorithmParameters getAlgorithmParams() {
		// Fails with ClassCastException unless the parameters carry this package's
		// AlgorithmParameters.
		return (AlgorithmParameters) getTrainerParams().getAlgorithmParams();
	}

	@Override
	protected void createModel() throws MLException {
		new EmailZoneClassifierImpl().createModel(this);
	}
}
