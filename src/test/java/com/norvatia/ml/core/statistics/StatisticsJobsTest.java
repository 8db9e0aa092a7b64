/*
 * Exercises the statistics queries end to end: each test builds a query from literal data, asks
 * for its result and compares the fields with values worked by hand or recomputed inside the test.
 * The summary report runs on both in-memory rows and a file read by Spark. Stratified sampling
 * takes the shared Spark context from SparkUtils directly. One test checks that running a later
 * query leaves an earlier query's result untouched.
 */
package com.norvatia.ml.core.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.core.statistics.KDE.KernelDensityEstimationImpl;
import com.norvatia.ml.core.statistics.stratifiedsampling.StratifiedSampling;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.statistics.KDE.KernelDensityQuery;
import com.norvatia.ml.statistics.RDG.RandomDataGenerationQuery;
import com.norvatia.ml.statistics.hypothesistesting.ChiSquareQuery;
import com.norvatia.ml.statistics.hypothesistesting.KolmogorovSmirnovQuery;
import com.norvatia.ml.statistics.hypothesistesting.QueryResult;
import com.norvatia.ml.statistics.simpleregression.SimpleRegressionQuery;
import com.norvatia.ml.statistics.summaryreport.SummaryReportQuery;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsJobsTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so the CSV written below
	 * leaves nothing behind between runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void summaryReportGivesColumnStatistics() throws Exception {
		// Worked numbers: column 0 is 1,2,3,2, giving mean 8/4 = 2, min 1, max 3 and three
		// distinct values. Column 1 is 10,20,30,40, giving mean 25 and four distinct values.
		com.norvatia.ml.statistics.summaryreport.QueryResult result = new SummaryReportQuery(
				Arrays.asList("1,10", "2,20", "3,30", "2,40"), null).getQueryResult();
		assertEquals(2, result.getColCount());
		assertEquals(4, result.getRowCount());
		assertArrayEquals(new double[] { 2, 25 }, result.getMean(), 1e-9);
		assertArrayEquals(new double[] { 1, 10 }, result.getMin(), 1e-9);
		assertArrayEquals(new double[] { 3, 40 }, result.getMax(), 1e-9);
		assertEquals(Integer.valueOf(3), result.getUniqueValuesCount().get(0));
		assertEquals(Integer.valueOf(4), result.getUniqueValuesCount().get(1));

		// the same rows in a file that Spark reads by its URI
		File file = folder.newFile("summary.csv");
		Files.write(file.toPath(), Arrays.asList("1,10", "2,20", "3,30", "2,40"));
		// Here the rows argument is null and the file URI supplies the same four lines, so row
		// count and mean must match the in-memory run.
		result = new SummaryReportQuery(null, file.toURI().toString()).getQueryResult();
		assertEquals(4, result.getRowCount());
		assertArrayEquals(new double[] { 2, 25 }, result.getMean(), 1e-9);
	}

	@Test
	public void kernelDensityUsesGaussianKernelWithSilvermanBandwidth() throws Exception {
		List<Double> sample = Arrays.asList(1.0, 2.0, 3.0, 4.0, 5.0);
		double[] points = { 3.0, 10.0 };
		double[] densities = new KernelDensityQuery(sample, points).getQueryResult().getDensities();
		// population standard deviation sqrt(2), n = 5
		double h = 1.06 * Math.sqrt(2) * Math.pow(5, -0.2);
		for (int p = 0; p < points.length; p++) {
			double expected = 0;
			// The expected density is the Gaussian kernel averaged over the five samples. Point 10
			// lies far past the sample, so it checks a near-zero tail value as well as the centre.
			for (double x : sample) {
				double z = (points[p] - x) / h;
				expected += Math.exp(-z * z / 2) / (h * Math.sqrt(2 * Math.PI)) / sample.size();
			}
			assertEquals(expected, densities[p], 1e-9);
		}
	}

	@Test
	public void randomDataFollowsNormalWithMeanOneAndDeviationTwo() throws Exception {
		double[] data = new RandomDataGenerationQuery(4000, 2).getQueryResult().getGeneratedDoubleData();
		assertEquals(4000, data.length);
		double mean = Arrays.stream(data).average().getAsDouble();
		// Population variance (divide by n), matching the deviation check below. With 4000 draws
		// the mean's standard error is about 2/sqrt(4000) ≈ 0.03, well inside the 0.2 tolerance.
		double variance = Arrays.stream(data).map(x -> (x - mean) * (x - mean)).sum() / data.length;
		assertEquals(1.0, mean, 0.2);
		assertEquals(2.0, Math.sqrt(variance), 0.2);
	}

	@Test
	public void aSecondQueryLeavesTheFirstResult() throws Exception {
		// One implementation instance serves two queries. The first query must still hold one
		// density after the second query asks for two, so results cannot be shared state.
		KernelDensityEstimationImpl kde = new KernelDensityEstimationImpl();
		KernelDensityQuery firstDensity = new KernelDensityQuery(Arrays.asList(1.0, 2.0, 3.0), new double[] { 2.0 });
		kde.estimateDensity(firstDensity);
		kde.estimateDensity(new KernelDensityQuery(Arrays.asList(1.0, 2.0, 3.0), new double[] { 2.0, 3.0 }));
		assertEquals(1, firstDensity.getQueryResult().getDensities().length);

		// The same guarantee for random data: fetching a second query's result must not change the
		// first query's array length.
		RandomDataGenerationQuery firstData = new RandomDataGenerationQuery(3, 1);
		firstData.getQueryResult();
		new RandomDataGenerationQuery(2, 1).getQueryResult();
		assertEquals(3, firstData.getQueryResult().getGeneratedDoubleData().length);
	}

	@Test
	public void chiSquareTestOfTwoCategories() throws Exception {
		// Only the second array as expected counts gives the asserted statistic: (10−15)²/15 +
		// (20−15)²/15 = 50/15 = 10/3. With two categories there is 2 − 1 = 1 degree of freedom.
		QueryResult result = new ChiSquareQuery(new double[] { 10, 20 }, new double[] { 15, 15 })
				.getQueryResult();
		assertEquals(1, result.getDegreesOfFreedom());
		assertEquals(10.0 / 3.0, result.getStatistics(), 1e-9);
		assertEquals(0.0679, result.getpValue(), 1e-3);
	}

	@Test(expected = com.norvatia.ml.util.MLException.class)
	public void chiSquareRefusesVectorsOfDifferentSize() throws Exception {
		// Arrays of length 2 and 1 cannot be paired, and the test requires MLException rather than
		// a result.
		new ChiSquareQuery(new double[] { 10, 20 }, new double[] { 30 }).getQueryResult();
	}

	@Test
	public void kolmogorovSmirnovAcceptsNormalSampleAndRejectsShiftedOne() throws Exception {
		// Nine points placed symmetrically around 0. Compared with arguments 0,1 the test expects
		// acceptance, and with 5,1 it expects rejection.
		double[] normal = { -1.5, -1.0, -0.6, -0.3, 0.0, 0.3, 0.6, 1.0, 1.5 };
		QueryResult accepted = new KolmogorovSmirnovQuery(normal, 0, 1).getQueryResult();
		assertTrue(accepted.getpValue() > 0.5);
		QueryResult rejected = new KolmogorovSmirnovQuery(normal, 5, 1).getQueryResult();
		assertTrue(rejected.getpValue() < 0.01);
	}

	@Test
	public void simpleRegressionFitsTheLine() throws Exception {
		// The first row is a header and the true flag goes with it. The points lie exactly on y =
		// 2x + 1, so the fit has no residual.
		List<String> rows = new ArrayList<String>(Arrays.asList("y,x", "3,1", "5,2", "7,3", "9,4"));
		com.norvatia.ml.statistics.simpleregression.QueryResult result = new SimpleRegressionQuery(
				rows, true).getQueryResult();
		assertEquals(2.0, result.getSlope(), 1e-9);
		assertEquals(1.0, result.getIntercept(), 1e-9);
	}

	@Test
	public void stratifiedSamplingKeepsEachStratum() throws Exception {
		List<String> rows = new ArrayList<String>();
		// Twenty rows alternate between strata a and b, ten each. The stratum is the text before
		// the comma separator passed to the sampler.
		for (int i = 0; i < 20; i++) {
			rows.add((i % 2 == 0 ? "a" : "b") + "," + i);
		}
		JavaRDD<String> data = SparkUtils.getInstance().getSparkContext().parallelize(rows);
		// Exact sampling at fraction 0.5 must return exactly 5 of each 10-row stratum.
		List<String> exact = StratifiedSampling.getSampleExact(data, 0.5, ",").collect();
		assertEquals(5, exact.stream().filter(r -> r.startsWith("a,")).count());
		assertEquals(5, exact.stream().filter(r -> r.startsWith("b,")).count());
		// The approximate sample's size may vary, so only membership in the input and a strict
		// shrink are checked.
		List<String> approx = StratifiedSampling.getSampleApprox(data, 0.5, ",").collect();
		assertTrue(rows.containsAll(approx));
		assertTrue(approx.size() < rows.size());
	}
}
