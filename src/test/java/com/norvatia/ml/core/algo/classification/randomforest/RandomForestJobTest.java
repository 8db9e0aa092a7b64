/*
 * Three random forest tests, each training through TrainerFactory on twenty rows that fall into
 * two well-separated value ranges and querying by model id. The first marks column 1 as
 * categorical between build and training, then checks that string labels and categories are
 * decoded at query. The second checks that numeric labels come back as trained. The third queries
 * a 201-tree forest under a comma-decimal default locale and sums each row's class shares.
 */
package com.norvatia.ml.core.algo.classification.randomforest;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.classification.randomforest.AlgorithmParameters;
import com.norvatia.ml.algo.classification.randomforest.RFCQuery;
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
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * Random forest classification with a categorical column, trained through TrainerFactory and
 * queried by model id: labels and categories are coded at training and decoded at query.
 */
public class RandomForestJobTest {

	@Test
	public void trainsWithCategoricalColumnAndPredictsLabels() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// Label Yes goes with Red and values 1.0 to 1.9, label No with Blue and 8.0 to 8.9, so
			// either column alone separates them.
			rows.add("Yes,Red," + (1 + i * 0.1));
			rows.add("No,Blue," + (8 + i * 0.1));
		}
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.RANDOM_FOREST_CLASSIFICATION)
				.setListData(rows).build();
		// This is set on the data object after build and before train; index 1 is the Red/Blue
		// column, with the label at index 0.
		dp.getDataObject().setCategoricalColumns(Arrays.asList(1));
		TrainerFactory.getTrainer(new TrainerParameters(dp)).train();
		String id = dp.getModelDetails().getModelID();

		assertEquals(100.0, ModelDetails.load(id).getAccuracy(), 1e-9);

		RFCQuery query = (RFCQuery) QueryFactory.getQuery(new QueryParameters(id)
				.setQueryList(Arrays.asList("red,1.5", "Blue,8.5")).setCalculateProbabilities(true));
		Map<String, String> predictions = query.getQueryResult().getPredictionMap();
		assertEquals("yes", predictions.get("red,1.5"));
		assertEquals("no", predictions.get("Blue,8.5"));
		// One probability entry per query row, because probabilities were requested.
		assertEquals(2, query.getQueryResult().getProbabilityMap().size());
	}

	/**
	 * Numeric labels without categorical columns are coded like string ones, so the labels read
	 * back at query are the trained ones.
	 */
	@Test
	public void codesNumericLabelsWithoutCategoricalColumns() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// Label 2 goes with values 1.0 to 1.9, and label 1 with 8.0 to 8.9.
			rows.add("2," + (1 + i * 0.1));
			rows.add("1," + (8 + i * 0.1));
		}
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.RANDOM_FOREST_CLASSIFICATION)
				.setListData(rows).build();
		TrainerFactory.getTrainer(new TrainerParameters(dp)).train();

		RFCQuery query = (RFCQuery) QueryFactory.getQuery(new QueryParameters(dp.getModelDetails()
				.getModelID()).setQueryList(Arrays.asList("1.5", "8.5")));
		// The answers must be the trained strings "2" and "1", not internal codes.
		assertEquals("2", query.getQueryResult().getPredictionMap().get("1.5"));
		assertEquals("1", query.getQueryResult().getPredictionMap().get("8.5"));
	}

	/**
	 * The class shares of a forest of many trees add up to one, and read back in a locale whose
	 * decimal separator is a comma; 1.85 lies where the trees split at 1.8 or 1.9.
	 */
	@Test
	public void treeSharesOfManyTreesAddUpInAnyLocale() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			rows.add("2," + (1 + i * 0.1));
			rows.add("1," + (8 + i * 0.1));
		}
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.RANDOM_FOREST_CLASSIFICATION)
				.setListData(rows).build();
		TrainerFactory.getTrainer(new TrainerParameters(dp)
				.setAlgorithmParams(new AlgorithmParameters().setNumTrees(201))).train();

		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma, and the finally block restores the
		// previous default for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			RFCQuery query = (RFCQuery) QueryFactory.getQuery(new QueryParameters(dp.getModelDetails()
					.getModelID()).setQueryList(Arrays.asList("1.85", "8.5")).setCalculateProbabilities(true));
			assertEquals(2, query.getQueryResult().getProbabilityMap().size());
			for (Map<String, String> shares : query.getQueryResult().getProbabilityMap().values()) {
				double sum = 0;
				for (String share : shares.values()) {
					// Double.parseDouble ignores the default locale, so this only passes if each
					// share is written with a dot.
					sum += Double.parseDouble(share);
				}
				// The shares may miss one by up to 0.02.
				assertEquals(1.0, sum, 0.02);
			}
		} finally {
			Locale.setDefault(locale);
		}
	}
}
