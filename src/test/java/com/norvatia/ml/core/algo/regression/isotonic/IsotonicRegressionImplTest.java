/*
 * Trains isotonic regression through the trainer factory on four label,feature rows with one
 * out-of-order pair. It then checks the accuracy stored in the model details and queries each
 * training feature by the saved model's ID.
 */
package com.norvatia.ml.core.algo.regression.isotonic;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.regression.isotonic.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;

import java.util.Arrays;

import org.junit.Test;

/**
 * Isotonic regression trained and queried through the factories.
 */
public class IsotonicRegressionImplTest {

	@Test
	public void poolsTheOutOfOrderPair() throws Exception {
		// (label, feature): labels 3 and 2 at features 2 and 3 break the order and are pooled to 2.5
		Trainer trainer = TrainerFactory.getTrainer(new TrainerParameters(
				new DataProcessor.TrainerBuilder(Algorithm.ISOTONIC_REGRESSION)
						.setListData(Arrays.asList("1,1", "3,2", "2,3", "4,4")).build()));
		// After training, the model details must report 87.5, which equals 100 × (1 − 0.125) for
		// the mean squared error worked out below.
		trainer.train();
		// squared errors 0, 0.25, 0.25 and 0 give a mean of 0.125
		assertEquals(87.5, trainer.getModelDetails().getAccuracy(), 1e-9);

		QueryResult result = (QueryResult) QueryFactory.getQuery(new QueryParameters(
				trainer.getModelDetails().getModelID()).setQueryList(Arrays.asList("1", "2", "3", "4")))
				.getQueryResult();
		// Features outside the pooled pair keep their own labels, and both features in the pair
		// get the pooled mean (3 + 2) / 2 = 2.5.
		assertEquals(1.0, result.getPredictionMap().get("1"), 1e-9);
		assertEquals(2.5, result.getPredictionMap().get("2"), 1e-9);
		assertEquals(2.5, result.getPredictionMap().get("3"), 1e-9);
		assertEquals(4.0, result.getPredictionMap().get("4"), 1e-9);
	}
}
