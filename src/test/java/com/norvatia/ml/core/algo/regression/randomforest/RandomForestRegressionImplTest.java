/*
 * Trains a random forest regression on rows whose middle column is a colour name, then checks the
 * category codes that training saves and the predictions for queries written with plain colour
 * names. The number column repeats 1 to 8 for each colour, so only the colour can separate the
 * labels 10 and 30. A correct prediction therefore shows that the query's category names were
 * coded with the same values as in training.
 */
package com.norvatia.ml.core.algo.regression.randomforest;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.regression.randomforest.AlgorithmParameters;
import com.norvatia.ml.algo.regression.randomforest.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Random forest regression on a categorical column: training writes the value codes to the
 * dataset properties file, and the query's category names are coded through it.
 */
public class RandomForestRegressionImplTest {

	@Test
	public void predictsByTheCategoryCodedInTheDatasetProperties() throws Exception {
		// label 10 for red and 30 for blue; the number column is the same for both colours
		List<String> rows = new ArrayList<String>();
		// Sixteen rows, eight per colour, so each code has several samples for the trees to split
		// on.
		for (int i = 1; i <= 8; i++) {
			rows.add("10,Red," + i);
			rows.add("30,Blue," + i);
		}
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.RANDOM_FOREST_REGRESSION).setListData(rows).build();
		// Column 1 is the colour, and it is declared categorical before training, which is when
		// its codes are written.
		dp.getDataObject().setCategoricalColumns(Arrays.asList(1));
		// With the "all" strategy every split may consider both features, so no tree is built
		// without the colour.
		Trainer trainer = TrainerFactory.getTrainer(new TrainerParameters(dp)
				.setAlgorithmParams(new AlgorithmParameters().setFeatureSubsetStrategy("all")));
		trainer.train();

		Properties prop = Utils.loadProperties(trainer.getModelDetails().getModelPath() + File.separator
				+ Utils.Filename.DATASET_PROP_FILE.getName());
		// Keys are the column index, two underscores and the lower-cased value: "Red" and "Blue"
		// become "1__red" and "1__blue", and no other key is written.
		assertEquals(new HashSet<String>(Arrays.asList("1__red", "1__blue")), prop.stringPropertyNames());
		// The codes are 0 and 1, but which colour gets which is not fixed, so only the set is
		// compared.
		assertEquals(new HashSet<String>(Arrays.asList("0", "1")),
				new HashSet<String>(Arrays.asList(prop.getProperty("1__red"), prop.getProperty("1__blue"))));

		// Query rows leave out the label column, so "red,3" holds the colour and the number in
		// feature order.
		QueryResult result = (QueryResult) QueryFactory.getQuery(new QueryParameters(
				trainer.getModelDetails().getModelID()).setQueryList(Arrays.asList("red,3", "blue,3")))
				.getQueryResult();
		// A tolerance of 0.5 allows for the averaging over trees while still telling 10 from 30.
		assertEquals(10.0, result.getPredictionMap().get("red,3"), 0.5);
		assertEquals(30.0, result.getPredictionMap().get("blue,3"), 0.5);
	}
}
