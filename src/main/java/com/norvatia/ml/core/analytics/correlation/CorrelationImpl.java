package com.norvatia.ml.core.analytics.correlation;

import com.norvatia.ml.analytics.correlation.Correlation;
import com.norvatia.ml.analytics.correlation.CorrelationQuery;
import com.norvatia.ml.analytics.correlation.QueryResult;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.spark.api.java.JavaDoubleRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Matrix;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.stat.Statistics;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;

/**
 * This <code> CorrelationImpl </code> class used to
 * calculate the correlation coefficient of given series of numbers or given
 * training data set(combination of series numbers).
 */
public class CorrelationImpl implements Correlation, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Set anew by each computeCorrelation, so they hold the pair of the latest computation only.
	 * Keys are "row col" with 1-based indices.
	 */
	private LinkedHashMap<String, Double> minCorrelationMap = new LinkedHashMap<String, Double>();
	private LinkedHashMap<String, Double> maxCorrelationMap = new LinkedHashMap<String, Double>();

	/**
	 * This method load the given training data set to compute correlation
	 * coefficient here we used Apache spark.
	 *
	 * @throws MLException
	 */
	public void runModel(CorrelationQuery query) throws MLException {

		QueryResult queryResult = new QueryResult();

		if (query.getTrainerParams().getTrainingDataPath() != null) {
			// used to find correlation coefficient & correlation matrix
			// for the given series of numbers
			correlationFileInput(query, queryResult);
		} else {
			// are used to find correlation coefficient for the
			// given series of number (actual series of pair numbers)
			correlationListInput(query, queryResult);
		}

		query.setQueryResult(queryResult);
	}

	/**
	 * Compute correlation coefficient of the given series of real number
	 * (actual series of pair numbers)
	 *
	 * @param query
	 *            - contain the query information
	 * @param queryResult
	 *            - receives the correlation coefficient map
	 * @throws MLException
	 * @throws NumberFormatException
	 */
	private void correlationListInput(CorrelationQuery query,
			QueryResult queryResult) throws MLException {
		LinkedHashMap<String, Double> correlationMap = new LinkedHashMap<String, Double>();
		JavaDoubleRDD seriesX, seriesY;

		List<Double> listX = new ArrayList<Double>();
		List<Double> listY = new ArrayList<Double>();

		List<String> input = query.getTrainerParams().getInput();

		// At least two pairs are required; otherwise MLException.
		if (input.size() > 1) {

			for (int val = 0; val < input.size(); val++) {
				// The delimiter is a regex for String.split. Each entry needs two numeric fields;
				// extra fields are ignored.
				String[] split = input.get(val).split(
						query.getAlgorithmParams().getDelimiter());

				listX.add(Double.parseDouble(split[0]));
				listY.add(Double.parseDouble(split[1]));
			}

			JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();

			// Use JavaDoubleRDD to store series of data
			seriesX = jsc.parallelizeDoubles(listX);
			seriesY = jsc.parallelizeDoubles(listY);

			// Compute the correlation using the requested correlation type
			Double correlation = Statistics.corr(seriesX.srdd(),
					seriesY.srdd(), query.getCorrelationType());

			// A constant series gives NaN, which is reported as 0.0.
			if (!correlation.isNaN()) {

				// The value is formatted by the CoreUtils format and parsed back, so the map holds
				// the formatted value.
				correlationMap.put("Correlation : ", Double
						.valueOf((CoreUtils.getTwoDecimalFormat().format(
								correlation))));

			} else {
				correlationMap.put("Correlation : ", 0.0);
			}

			queryResult.setCorrelationCoefficient(correlationMap);
		} else {

			throw new MLException(CorrelationImpl.class
					+ " : Cannot compute the correlation for <= 1 value");
		}

	}

	/**
	 * Compute correlation coefficient of the given list of value store in the
	 * RDD.
	 *
	 * @param processedData
	 *            input data
	 * @param corCoEf
	 *            correlation coefficient
	 * @return correlation coefficient map with key as column number which
	 *         maximum correlation coefficient exist.
	 * @throws MLException
	 */
	public LinkedHashMap<String, Double> correlationDataInput(
			DataFrame processedData, double corCoEf, String correlationType)
			throws MLException {

		// Convert dataframe to RDD of feature vectors.
		JavaRDD<Row> lines = processedData.javaRDD();
		// Each cell is parsed from its toString. All rows need the same column count for
		// Statistics.corr.
		JavaRDD<Vector> points = lines.map(new Function<Row, Vector>() {

			public Vector call(Row line) {
				double[] point = new double[line.length()];

				for (int i = 0; i < point.length; i++) {
					point[i] = Double.parseDouble(line.get(i).toString());
				}
				return Vectors.dense(point);

			}
		});

		// compute the correlation matrix .
		computeCorrelation(points, correlationType);

		// Correlation map
		return maxCorrelationMap;

	}

	/**
	 * It used to compute the correlation coefficient of the given training data
	 * set(combination of series of number).
	 *
	 * @param query - contain the query information
	 * @param queryResult
	 *            - receives the correlation matrix and the min/max coefficients
	 * @throws MLException
	 */
	private void correlationFileInput(CorrelationQuery query,
			QueryResult queryResult) throws MLException {

		JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();

		JavaRDD<String> lines = jsc.textFile(query.getTrainerParams()
				.getTrainingDataPath());

		final String delimiter = query.getAlgorithmParams().getDelimiter();

		JavaRDD<Vector> points = lines.map(new Function<String, Vector>() {

			public Vector call(String line) {
				// All lines must yield the same number of numeric tokens. An empty token throws
				// NumberFormatException inside the Spark job.
				String[] token = line.split(delimiter);
				double[] point = new double[token.length];

				for (int i = 0; i < token.length; i++) {
					point[i] = Double.parseDouble(token[i]);
				}

				return Vectors.dense(point);

			}
		});

		// compute the correlation matrix .
		queryResult.setCorrelationMatrix(computeCorrelation(points,query.getCorrelationType()));
		queryResult.setMinCorrelationCoefficient(minCorrelationMap);
		queryResult.setMaxCorrelationCoefficient(maxCorrelationMap);

	}

	/**
	 * used to compute correlation coefficient of the input dataset. Used Apache
	 * Spark (it at least nxm matrix) n for no of rows and m for no of columns.
	 *
	 * @param points
	 *            input data
	 * @return correlation matrix
	 */
	private double[][] computeCorrelation(JavaRDD<Vector> points, String correlationType) {

		Matrix matrix = Statistics.corr(points.rdd(), correlationType);
		// toArray is column-major. The matrix is symmetric, so filling it row by row below gives
		// the same matrix.
		double[] correlationArray = matrix.toArray();
		// Starting at the opposite bounds means a strict comparison leaves min at 1 if every
		// off-diagonal value is 1. A single column has no off-diagonal cells, so both keys stay "0
		// 0". NaN never compares, so it is never chosen.
		double minVal = 1;
		double maxVal = -1;

		// Reshape to mxn array 2D array (since the above statement flatten the
		// array)
		double[][] correlationMatrix = new double[matrix.numRows()][matrix
				.numCols()];
		int minX = 0, minY = 0, maxX = 0, maxY = 0, x = 0, y = 0;

		// i advances only when a cell is written. When y reaches numCols, y resets and x moves on,
		// so a 2x2 fills (0,0),(0,1),(1,0),(1,1) from i = 0..3.
		for (int i = 0; i < correlationArray.length;) {

			if (!(x == matrix.numRows() || y == matrix.numCols())) {
				correlationMatrix[x][y] = Double.valueOf(CoreUtils
						.getTwoDecimalFormat().format(correlationArray[i]));

				// The diagonal is always 1 and is excluded from the min/max search.
				if (x != y) {
					// Strict comparisons keep the first pair in row order on ties, so for a
					// symmetric pair the one with row < column wins.
					if (correlationMatrix[x][y] < minVal) {
						minVal = correlationMatrix[x][y];

						minX = x + 1;
						minY = y + 1;
					}

					if (correlationMatrix[x][y] > maxVal) {
						maxVal = correlationMatrix[x][y];
						maxX = x + 1;
						maxY = y + 1;
					}
				}
				i++;
				y++;
			} else {
				y = 0;
				x++;
			}
		}
		// Example key "1 3" means columns 1 and 3.
		minCorrelationMap = new LinkedHashMap<String, Double>();
		maxCorrelationMap = new LinkedHashMap<String, Double>();
		minCorrelationMap.put(minX + " " + minY,
				minVal);
		maxCorrelationMap.put(maxX + " " + maxY,
				maxVal);

		return correlationMatrix;

	}
}
