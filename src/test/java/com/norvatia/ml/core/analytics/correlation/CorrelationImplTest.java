/*
 * Runs the correlation algorithm on inline rows and on CSV files, and the results are read back
 * from each query. One test checks a single coefficient and another a Spearman matrix. A third
 * checks that two queries run on one CorrelationImpl keep separate results.
 */
package com.norvatia.ml.core.analytics.correlation;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.analytics.correlation.AlgorithmParameters;
import com.norvatia.ml.analytics.correlation.CorrelationQuery;
import com.norvatia.ml.analytics.correlation.QueryResult;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.TrainerParameters;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CorrelationImplTest {

	@Test
	public void correlationOfTwoSeries() throws Exception {
		// Pearson of (1,2,3,4) and (2,4,7,8): the deviation products sum to 10.5 over sqrt(5 ×
		// 22.75) ≈ 10.67, about 0.984. The 1e-9 tolerance on 0.98 shows the result is rounded to
		// two decimals. Spearman would give 1.0 here, so the default parameters give Pearson.
		CorrelationQuery query = new CorrelationQuery(new TrainerParameters(
				Arrays.asList("1,2", "2,4", "3,7", "4,8"), Algorithm.CORRELATION), new AlgorithmParameters());
		new CorrelationImpl().runModel(query);
		assertEquals(0.98, query.getQueryResult().getCorrelationCoefficient().get("Correlation : "), 1e-9);
	}

	@Test
	public void correlationMatrixOfAFile() throws Exception {
		File file = File.createTempFile("correlation", ".csv");
		file.deleteOnExit();
		// The first column rises with the second and falls as the third rises, so their rank
		// correlations are exactly 1 and -1.
		Files.write(file.toPath(), Arrays.asList("1,2,4", "2,4,3", "3,6,2", "4,8,1"));
		// Here the result is taken straight from the query, with no call to runModel.
		QueryResult result = new CorrelationQuery(new TrainerParameters(file.getPath(), Algorithm.CORRELATION),
				new AlgorithmParameters().setCorrelationType("spearman")).getQueryResult();
		double[][] matrix = result.getCorrelationMatrix();
		assertEquals(1.0, matrix[0][1], 1e-9);
		assertEquals(-1.0, matrix[0][2], 1e-9);
	}

	@Test
	public void aSecondFileOnTheSameInstanceKeepsEachResultApart() throws Exception {
		CorrelationImpl correlation = new CorrelationImpl();
		CorrelationQuery first = fileQuery("1,2,4", "2,4,3", "3,6,2", "4,8,1");
		CorrelationQuery second = fileQuery("1,1", "2,3", "3,2", "4,4");
		// Both runs happen before either check, so the first result must survive the second run on
		// the same instance.
		correlation.runModel(first);
		correlation.runModel(second);
		// Keys name a pair of columns as "1 2"; in the first file (1,2,3,4) and (2,4,6,8)
		// correlate fully.
		assertEquals(Collections.singletonMap("1 2", 1.0), first.getQueryResult().getMaxCorrelationCoefficient());
		// The second file has a single pair, (1,2,3,4) against (1,3,2,4): the deviation products
		// sum to 4 over sqrt(5 × 5), giving 0.8.
		assertEquals(Collections.singletonMap("1 2", 0.8), second.getQueryResult().getMinCorrelationCoefficient());
	}

	/**
	 * Writes the rows to a temporary CSV that is removed at exit and wraps it in a query with
	 * default parameters.
	 */
	private static CorrelationQuery fileQuery(String... rows) throws Exception {
		File file = File.createTempFile("correlation", ".csv");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(rows));
		return new CorrelationQuery(new TrainerParameters(file.getPath(), Algorithm.CORRELATION),
				new AlgorithmParameters());
	}
}
