/*
 * Trains linear regression through the trainer factory on label,feature strings and queries the
 * model by ID for predictions keyed by the query strings. A second test feeds a row whose label is
 * not a number and expects training to throw MLException with a format message.
 */
package com.norvatia.ml.core.algo.regression.linear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.algo.regression.linear.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.MLException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Linear regression trained and queried through the factories, and the format check that stops
 * training.
 */
public class LinearRegressionImplTest {

	@Test
	public void learnsTheSlopeOfTheRows() throws Exception {
		// label = 2 * feature; the model has no intercept
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			// Rows run from "0.2,0.1" to "2.0,1.0", though products such as 0.1 * 3 print with
			// long tails like 0.30000000000000004, which still parse as numbers.
			rows.add((0.2 * i) + "," + (0.1 * i));
		}
		Trainer trainer = TrainerFactory.getTrainer(new TrainerParameters(
				new DataProcessor.TrainerBuilder(Algorithm.LINEAR_REGRESSION).setListData(rows).build()));
		trainer.train();

		QueryResult result = (QueryResult) QueryFactory.getQuery(new QueryParameters(
				trainer.getModelDetails().getModelID()).setQueryList(Arrays.asList("0.5", "2"))).getQueryResult();
		// SGD on a random 70% of the rows lands within a few percent of the slope
		assertEquals(1.0, result.getPredictionMap().get("0.5"), 0.1);
		// The margin is 0.1 at feature 0.5 and 0.3 at feature 2 because an error in the slope
		// grows with the feature: a slope of 2.1 gives 1.05 and 4.2.
		assertEquals(4.0, result.getPredictionMap().get("2"), 0.3);
	}

	@Test
	public void rowsWithANonNumericLabelStopTraining() throws Exception {
		// Only the middle row is bad, yet the test expects the whole training run to fail rather
		// than skip that row.
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.LINEAR_REGRESSION)
				.setListData(Arrays.asList("1,0.5", "high,0.9", "2,1.0")).build();
		Trainer trainer = TrainerFactory.getTrainer(new TrainerParameters(dp));
		// assertThrows returns the thrown exception so that its message can be checked as well.
		MLException e = assertThrows(MLException.class, trainer::train);
		assertTrue(e.getMessage().contains("Input data is not in expected format"));
	}
}
