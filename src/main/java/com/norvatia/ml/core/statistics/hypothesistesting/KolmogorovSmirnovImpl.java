/*
 * Runs a one-sample Kolmogorov-Smirnov test of the query's values against a normal distribution
 * with the query's mean and deviation, using Spark MLlib, and writes the outcome to the query.
 */
package com.norvatia.ml.core.statistics.hypothesistesting;

import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.statistics.hypothesistesting.KolmogorovSmirnovQuery;
import com.norvatia.ml.statistics.hypothesistesting.KolmogorovSmirnovTesting;
import com.norvatia.ml.statistics.hypothesistesting.QueryResult;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;
import org.apache.spark.api.java.JavaDoubleRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.stat.Statistics;
import org.apache.spark.mllib.stat.test.KolmogorovSmirnovTestResult;

public class KolmogorovSmirnovImpl  
		implements  KolmogorovSmirnovTesting , Serializable  {

	public void runModel(KolmogorovSmirnovQuery smirnovQuery) 
			throws MLException {

		QueryResult queryResult = new QueryResult();

		JavaSparkContext sparkContext = 
				SparkUtils.getInstance().getSparkContext();
		
		// The primitive values are boxed and parallelized into a distributed double RDD, since the
		// MLlib test takes an RDD rather than an array.
		JavaDoubleRDD distributionSample = (sparkContext.parallelizeDoubles(
				Arrays.asList(ArrayUtils.toObject(smirnovQuery.getValues()))));


		// "norm" selects the normal distribution, and its parameter array must hold the mean first
		// and the standard deviation second.
		KolmogorovSmirnovTestResult testResult = 
				Statistics.kolmogorovSmirnovTest(
						distributionSample, 
						"norm",
						new double[]{smirnovQuery.getMean(),
								smirnovQuery.getDeviation()});

		// set query result
		queryResult.setDegreesOfFreedom(testResult.degreesOfFreedom());
		queryResult.setSummary(testResult.toString());
		queryResult.setStatistics(testResult.statistic());
		queryResult.setpValue(testResult.pValue());
		queryResult.setNullHypothesis(testResult.nullHypothesis());
		// The result is attached only after every field is set, so an exception from the test
		// leaves the query without a new result.
		smirnovQuery.setQueryResult(queryResult);

	}
}
