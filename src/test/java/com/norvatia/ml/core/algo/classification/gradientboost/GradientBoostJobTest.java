/*
 * Trains gradient boosted trees through TrainerFactory on twenty rows, each a label followed by
 * two features. It reads back the stored accuracy through ModelDetails.load and queries two unseen
 * rows by model id. Predictions map each query row string to its label as a string.
 */
package com.norvatia.ml.core.algo.classification.gradientboost;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.classification.gradientboost.AlgorithmParameters;
import com.norvatia.ml.algo.classification.gradientboost.GBCQuery;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.api.train.TrainerParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Gradient boosted trees classification trained through TrainerFactory and queried by model id.
 */
public class GradientBoostJobTest {

	@Test
	public void trainsAndPredictsTheNumericLabels() throws Exception {
		List<String> rows = new ArrayList<String>();
		// The first feature alone tells the labels apart, with one value per label, so wherever the
		// Impl's random 70/30 split falls, a split on it puts every test row on its label's side.
		// The second feature takes the same values under both labels.
		for (int i = 0; i < 10; i++) {
			// i * 0.2 gives second-feature values from 2.0 up to about 3.8, and each value appears
			// under both labels.
			rows.add("0,2.0," + (2 + i * 0.2));
			rows.add("1,8.0," + (2 + i * 0.2));
		}
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.GRADIENT_BOOST_CLASSIFICATION)
				.setListData(rows).build();
		TrainerFactory.getTrainer(new TrainerParameters(dp)
				.setAlgorithmParams(new AlgorithmParameters().setNumIterations(5))).train();
		String id = dp.getModelDetails().getModelID();

		assertEquals(100.0, ModelDetails.load(id).getAccuracy(), 1e-9);

		GBCQuery query = (GBCQuery) QueryFactory.getQuery(
				new QueryParameters(id).setQueryList(Arrays.asList("1.5,2.5", "8.5,9.5")));
		Map<String, String> predictions = query.getQueryResult().getPredictionMap();
		assertEquals("0", predictions.get("1.5,2.5"));
		assertEquals("1", predictions.get("8.5,9.5"));
	}
}
