/*
 * Trains k-means through TrainerFactory on two clearly separate groups, one around 1 to 2 and one
 * around 10 to 11, and queries the model by id through a list, a single string and a file. Cluster
 * ids are arbitrary, so the tests only compare them: rows of one group must share an id and the
 * two groups must differ. Each query maps a row string to its cluster as a Double.
 */
package com.norvatia.ml.core.algo.clustering.kmeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.norvatia.ml.algo.clustering.kmeans.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * K-means trained on two groups of numbers, queried with a string, a list and a file.
 */
public class KMeansAlgorithmImplTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards; it holds the query
	 * file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rowsOfOneGroupShareACluster() throws Exception {
		Trainer trainer = TrainerFactory.getTrainer(new TrainerParameters(
				new DataProcessor.TrainerBuilder(Algorithm.KMEANS)
						.setListData(Arrays.asList("1", "1.5", "2", "10", "10.5", "11")).build()));
		trainer.train();
		String modelID = trainer.getModelDetails().getModelID();

		Map<String, Double> list = query(new QueryParameters(modelID).setQueryList(Arrays.asList("1", "2", "10", "11")));
		// A query string is a single row, and the result map uses that same string as its key.
		Map<String, Double> string = query(new QueryParameters(modelID).setQueryString("1.2"));
		String file = new File(tmp.getRoot(), "query.csv").getPath();
		// Each list item is written as one query row for setQueryFilePath to read.
		Utils.writeListAsFile(Arrays.asList("1.8", "10.2"), file);
		Map<String, Double> fromFile = query(new QueryParameters(modelID).setQueryFilePath(file));

		Double low = list.get("1");
		Double high = list.get("10");
		// low and high come from the list query, and every other result is compared with them.
		assertNotEquals(low, high);
		assertEquals(low, list.get("2"));
		assertEquals(low, string.get("1.2"));
		assertEquals(low, fromFile.get("1.8"));
		assertEquals(high, list.get("11"));
		assertEquals(high, fromFile.get("10.2"));
	}

	@Test
	public void rowsOfSeveralColumnsAreQueriedAsTrained() throws Exception {
		Trainer trainer = TrainerFactory.getTrainer(new TrainerParameters(
				new DataProcessor.TrainerBuilder(Algorithm.KMEANS)
						.setListData(Arrays.asList("1,1", "1.5,2", "2,1", "10,10", "10.5,11", "11,10")).build()));
		trainer.train();

		Map<String, Double> list = query(new QueryParameters(trainer.getModelDetails().getModelID())
				.setQueryList(Arrays.asList("1,1.5", "2,2", "10,10.5")));
		assertEquals(list.get("1,1.5"), list.get("2,2"));
		assertNotEquals(list.get("1,1.5"), list.get("10,10.5"));
	}

	private Map<String, Double> query(QueryParameters queryParams) throws Exception {
		return ((QueryResult) QueryFactory.getQuery(queryParams).getQueryResult()).getPredictionMap();
	}
}
