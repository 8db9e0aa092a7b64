/*
 * Trains gradient boosted regression through the trainer factory on twenty label,feature rows that
 * form one step, then queries the saved model by ID and reads predictions keyed by the query
 * strings.
 */
package com.norvatia.ml.core.algo.regression.gradientboost;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.regression.gradientboost.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Gradient boosted regression trained and queried through the factories.
 */
public class GradientBoostRegressionImplTest {

	@Test
	public void fitsTheStepInTheRows() throws Exception {
		// label 5 for features 1..10 and 50 for features 11..20
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i <= 20; i++) {
			// Rows are the label first, then the feature: i = 3 gives "5,3" and i = 17 gives
			// "50,17".
			rows.add((i <= 10 ? 5 : 50) + "," + i);
		}
		Trainer trainer = TrainerFactory.getTrainer(new TrainerParameters(
				new DataProcessor.TrainerBuilder(Algorithm.GRADIENT_BOOST_REGRESSION).setListData(rows).build()));
		trainer.train();

		QueryResult result = (QueryResult) QueryFactory.getQuery(new QueryParameters(
				trainer.getModelDetails().getModelID()).setQueryList(Arrays.asList("3", "17"))).getQueryResult();
		// Both query points lie well inside their flat stretch, away from the step between 10 and
		// 11 where a split falls, and 0.5 is the margin allowed for boosting.
		assertEquals(5.0, result.getPredictionMap().get("3"), 0.5);
		assertEquals(50.0, result.getPredictionMap().get("17"), 0.5);
	}
}
