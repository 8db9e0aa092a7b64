package com.norvatia.ml.core.statistics.simpleregression;

import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.statistics.simpleregression.QueryResult;
import com.norvatia.ml.statistics.simpleregression.SimpleRegression;
import com.norvatia.ml.statistics.simpleregression.SimpleRegressionQuery;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;

/**
 * @see SimpleRegression
 *
 */
public class SimpleRegressionImpl 
		implements SimpleRegression {

	/**
	 * Runs the given Simple Regression model, implements Simple Regression algorithm
	 * 
	 * @param simpleRegressionQuery
	 *            the SimpleRegression query containing the input data and query details
	 * @throws MLException
	 */
	@Override
	public void runModel(SimpleRegressionQuery simpleRegressionQuery) 
			throws MLException {

		org.apache.commons.math.stat.regression.
		SimpleRegression sr = 
				new org.apache.commons.math.stat.regression.SimpleRegression();
		List<String> input = null;
		// When a data path is set, it takes precedence and getInputData is ignored.
		if (simpleRegressionQuery.getDataPath() != null) {
			input = Utils.convertFileToList(simpleRegressionQuery.getDataPath());
		} else {
			input = simpleRegressionQuery.getInputData();
		}

		if (simpleRegressionQuery.getIsColumnNameSpecified()) {
			// This drops the header row by changing input in place, so input must be a modifiable
			// list. It throws IndexOutOfBoundsException when the list is empty.
			input.remove(0);
		}

		JavaSparkContext jsc = SparkUtils.getInstance()
				.getSparkContext();
		JavaRDD<String> data = jsc.parallelize(input);

		// dataFrame for data stored in input file(training data)
		DataFrame storedData = CoreUtils.createDFFromJavaRDDString(data, ",");

		// validate input data
		if (storedData.columns().length != 2) {
			// Any other column count stops here, before any data reaches sr.
			throw new MLException(this.getClass()
					+ " : Simple Regression can be applied only on 2 column dataSet");
		}

		List<Row> rowList = storedData.collectAsList();

		// addData takes (x, y), so column 1 is the predictor and column 0 the response. A row
		// "5,2" adds x = 2, y = 5.
		for (Row row : rowList) {
			// feed data to Simple Regression model
			sr.addData(Double.parseDouble(row.get(1).toString()), Double.parseDouble(row.get(0).toString()));
		}

		// obtain final model
		QueryResult srresult = new QueryResult();
		// With fewer than two rows, or with all x values equal, commons-math returns NaN for both
		// slope and intercept.
		srresult.setSlope(sr.getSlope());
		srresult.setIntercept(sr.getIntercept());

		simpleRegressionQuery.setQueryResult(srresult);
	}


}
