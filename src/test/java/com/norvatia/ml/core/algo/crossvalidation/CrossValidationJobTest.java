/*
 * Runs cross-validation without a saved model. A CVQuery bundles trainer parameters that point at
 * a CSV file, the query rows and a grid of algorithm parameters, and createModel fits the grid and
 * fills the query's result. The result holds one prediction per query row, keyed by the row
 * written as a vector, plus the accuracy as a percentage and the best parameter values as strings.
 * Each test writes its data into a temporary folder that JUnit removes afterwards.
 */
package com.norvatia.ml.core.algo.crossvalidation;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.crossvalidation.AlgorithmParameters;
import com.norvatia.ml.algo.crossvalidation.CVQuery;
import com.norvatia.ml.algo.crossvalidation.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Cross-validated logistic regression over a data file, with no trained model.
 */
public class CrossValidationJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fitsTheGridAndPredictsTheQueryRows() throws Exception {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// Each row is the label, then two features: class 0 rows run from (1, 2) to (1.9, 3.8)
			// and class 1 rows from (8, 9) to (8.9, 10.8), so the classes are far apart in every
			// fold.
			rows.add("0," + (1 + i * 0.1) + "," + (2 + i * 0.2));
			rows.add("1," + (8 + i * 0.1) + "," + (9 + i * 0.2));
		}
		String path = folder.getRoot() + File.separator + "cv.csv";
		Utils.writeListAsFile(rows, path);

		// Only maxIterations is given, as a one-value grid, so the best params report 50; tol is
		// not set here and still comes back as 1.0E-6.
		CVQuery query = new CVQuery(new TrainerParameters(path, Algorithm.LOGISTICS_REGRESSION),
				new QueryParameters(null).setQueryList(Arrays.asList("1.5,2.5", "8.5,9.5")),
				new AlgorithmParameters().setMaxIterations(new int[] { 50 }));
		new CrossValidationImpl().createModel(query);
		QueryResult result = query.getQueryResult();

		// Prediction keys are the query rows rewritten as "{1.5, 2.5}", not the input strings
		// "1.5,2.5".
		assertEquals(Double.valueOf(0.0), result.getPredictionMap().get("{1.5, 2.5}"));
		assertEquals(Double.valueOf(1.0), result.getPredictionMap().get("{8.5, 9.5}"));
		assertEquals(100.0, result.getAccuracy(), 1e-9);
		assertEquals("50", result.getBestParams().get("maxIter"));
		assertEquals("1.0E-6", result.getBestParams().get("tol"));
	}

	@Test
	public void randomForestGivesTheLabelsOfTheQueryRows() throws Exception {
		// label 1, the more frequent, is the label indexer's index 0; two query values alone
		// would count as categories
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 15; i++) {
			// This gives six class 0 rows with features 1.0 to 3.5 and nine class 1 rows with
			// features 23.0 to 27.0.
			rows.add((i < 6 ? "0," + (1 + i * 0.5) : "1," + (20 + i * 0.5)));
		}
		String path = folder.getRoot() + File.separator + "rf.csv";
		Utils.writeListAsFile(rows, path);

		CVQuery query = new CVQuery(new TrainerParameters(path, Algorithm.RANDOM_FOREST_CLASSIFICATION),
				new QueryParameters(null).setQueryList(Arrays.asList("2.0", "25.0")),
				new AlgorithmParameters().setAlgorithm(Algorithm.RANDOM_FOREST_CLASSIFICATION));
		new CrossValidationImpl().createModel(query);
		QueryResult result = query.getQueryResult();

		// The value 2.0 lies among the class 0 rows and 25.0 among the class 1 rows, so the
		// predictions come back as the original labels rather than the indexer's indices.
		assertEquals(Double.valueOf(0.0), result.getPredictionMap().get("{2.0}"));
		assertEquals(Double.valueOf(1.0), result.getPredictionMap().get("{25.0}"));
		assertEquals(100.0, result.getAccuracy(), 1e-9);
	}
}
