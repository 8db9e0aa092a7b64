/*
 * Runs a chi-square goodness-of-fit test of observed counts against expected counts with Spark
 * MLlib and stores the test's outputs on the query.
 */
package com.norvatia.ml.core.statistics.hypothesistesting;

import com.norvatia.ml.statistics.hypothesistesting.ChiSquareQuery;
import com.norvatia.ml.statistics.hypothesistesting.ChiSquareTesting;
import com.norvatia.ml.statistics.hypothesistesting.QueryResult;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;

import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.stat.Statistics;
import org.apache.spark.mllib.stat.test.ChiSqTestResult;

public class ChiSquareTestingImpl 
	implements  ChiSquareTesting , Serializable {

	public void runModel(ChiSquareQuery query) 
		throws MLException {

		QueryResult queryResult = new QueryResult();

		// Both arrays become dense vectors so their lengths can be compared first, because the
		// test pairs entries by index.
		Vector observedValues = Vectors.dense(query.getObservedValues());
		Vector expectedValues = Vectors.dense(query.getExpectedValues());

		// Checking of data size
		if(observedValues.size() != expectedValues.size()) {
			throw new MLException(ChiSquareTestingImpl.class 
					+ " : Input data must be of same size" );
		}

		// For observed {10, 20} against expected {15, 15}, the statistic is 25/15 + 25/15 ≈ 3.33,
		// with 2 − 1 = 1 degree of freedom.
		ChiSqTestResult chiSqTestResult = 
				Statistics.chiSqTest(observedValues,expectedValues);

		// set query result
		queryResult.setDegreesOfFreedom(chiSqTestResult.degreesOfFreedom());
		queryResult.setMethod(chiSqTestResult.method());
		queryResult.setNullHypothesis(chiSqTestResult.nullHypothesis());
		queryResult.setpValue(chiSqTestResult.pValue());
		queryResult.setStatistics(chiSqTestResult.statistic());
		queryResult.setSummary(chiSqTestResult.toString());

		query.setQueryResult(queryResult);
	}
}
