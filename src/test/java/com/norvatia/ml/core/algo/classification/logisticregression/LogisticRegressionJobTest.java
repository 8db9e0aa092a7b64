/*
 * Trains logistic regression through TrainerFactory with default parameters on rows of a label
 * followed by two tokens, checks that the stored accuracy is 100 percent, then queries three rows
 * by model id.
 */
package com.norvatia.ml.core.algo.classification.logisticregression;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.classification.logisticregression.LRQuery;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Logistic regression classification trained through TrainerFactory and queried by model id.
 */
public class LogisticRegressionJobTest {

	/** Class 0 rows hold the terms 1..4, class 1 rows the words W6..W9 (lower-cased when read). */
	static List<String> rows() {
		// With a and b each running from 1 to 4 and a != b there are 12 ordered pairs, and each
		// pair adds one row per class, giving 24 rows.
		List<String> rows = new ArrayList<String>();
		for (int a = 1; a <= 4; a++) {
			for (int b = 1; b <= 4; b++) {
				if (a != b) {
					rows.add("0," + a + "," + b);
					// a + 5 maps 1..4 to W6..W9, so the classes never share a token; for example
					// a=1, b=2 gives "0,1,2" and "1,W6,W7".
					rows.add("1,W" + (a + 5) + ",W" + (b + 5));
				}
			}
		}
		return rows;
	}

	@Test
	public void trainsAndPredictsTheClassOfEachRow() throws Exception {
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.LOGISTICS_REGRESSION)
				.setListData(rows()).build();
		Trainer trainer = TrainerFactory.getTrainer(new TrainerParameters(dp));
		trainer.train();
		String id = dp.getModelDetails().getModelID();

		assertEquals(100.0, ModelDetails.load(id).getAccuracy(), 1e-9);

		LRQuery query = (LRQuery) QueryFactory.getQuery(
				new QueryParameters(id).setQueryList(Arrays.asList("1,2", "W8,W9", "3,1")));
		// Keys are the query strings exactly as given, and each value is the predicted class as a
		// Double.
		Map<String, Double> predictions = query.getQueryResult().getPredictionMap();
		assertEquals(Double.valueOf(0.0), predictions.get("1,2"));
		assertEquals(Double.valueOf(1.0), predictions.get("W8,W9"));
		assertEquals(Double.valueOf(0.0), predictions.get("3,1"));
		assertEquals(3, predictions.size());
	}
}
