/*
 * Trains a linear regression model with stochastic gradient descent and predicts with it.
 * createModel turns the trainer's data frame into delimited lines, preprocesses and validates
 * them, and parses them into labeled points. It then trains on a random 70/30 split, stores an
 * accuracy derived from the test error, and saves the model under the model path. runModel loads
 * the model from that same path, optionally drops columns from the queries, and maps each raw
 * query line to a prediction. Saving and loading both pick Java object serialization on Windows
 * and Spark's own format elsewhere, so a model must be read back on the same kind of platform it
 * was written on.
 */
package com.norvatia.ml.core.algo.regression.linear;

import com.norvatia.ml.algo.regression.linear.AlgorithmParameters;
import com.norvatia.ml.algo.regression.linear.LinearReg;
import com.norvatia.ml.algo.regression.linear.LinearRegQuery;
import com.norvatia.ml.algo.regression.linear.LinearRegTrainer;
import com.norvatia.ml.algo.regression.linear.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.spark.api.java.JavaDoubleRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.regression.LinearRegressionModel;
import org.apache.spark.mllib.regression.LinearRegressionWithSGD;
import org.apache.spark.sql.DataFrame;

import scala.Tuple2;

public class LinearRegressionImpl implements LinearReg, Serializable {

	@Override
	public void createModel(LinearRegTrainer trainer) throws MLException {

		AlgorithmParameters algParams = trainer.getAlgorithmParams();
		if (algParams == null) {
			algParams = new AlgorithmParameters();
		}
		
		DataFrame dataFrame = (DataFrame)trainer.getTrainerParams().getDataProcessorObject().getDataObject().getDataFrame();
		
		JavaRDD<String> inputData = CoreUtils.convertDFtoJavaRDDString(dataFrame,
				trainer.getTrainerParams().getDataProcessorObject().getDelimiterString());
		
		inputData = CoreUtils.preProcess(inputData, trainer.getModelDetails().getColumnNameSpecified());

		// A true result from validateData means the lines are not in the expected format, and
		// training stops before any parsing.
		if (CoreUtils.validateData(inputData, trainer.getTrainerParams().getDataProcessorObject().getDelimiter())) {
			throw new MLException(LinearRegressionImpl.class + " Input data is not in expected format");
		}

		JavaRDD<LabeledPoint> data = CoreUtils.convertRDDStringToLabeledPoint(inputData, trainer.getTrainerParams().getDataProcessorObject().getDelimiter());

		// Split the data into training and test
		JavaRDD<LabeledPoint>[] splits = data.randomSplit(new double[] { 0.7, 0.3 });
		JavaRDD<LabeledPoint> trainingData = splits[0];
		JavaRDD<LabeledPoint> testData = splits[1];
		
		//Create model
		final LinearRegressionModel model = LinearRegressionWithSGD.train(trainingData.rdd(),
				algParams.getNumIterations(), algParams.getStepSize());

		// Predict on test data
		Double testErr = getError(model, testData);

		// Save accuracy in model details
		trainer.getModelDetails().setAccuracy((1.0 -testErr) * 100);
		
		String modelPath = trainer.getModelDetails().getModelPath() + File.separator
				+ Utils.Filename.MODEL_DIR.getName();

		if (Utils.isWindows()) {
			CoreUtils.writeObjectIntoDisk(model, modelPath);
		} else {
			model.save(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
		}
	}


	@Override
	public void runModel(LinearRegQuery query) throws MLException {
		QueryParameters queryParams = query.getQueryParams();
		
		LinearRegressionModel loadModel;

		String modelPath = query.getModelDetails().getModelPath() + File.separator
				+ Utils.Filename.MODEL_DIR.getName();

		if (Utils.isWindows()) {

			loadModel = ((LinearRegressionModel) CoreUtils.readObjectFromDisk(modelPath));

		} else {
			loadModel = LinearRegressionModel.load(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
			
		}
		
		QueryResult linrResults = new QueryResult();
		
		// A non-null drop list is the only case in which a DataFrame of the queries is built;
		// otherwise queryAsDF stays null and predict parses the raw lines.
		List<String> columnDropList = queryParams.getColumnDropList();
		LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<String, Double>();
		
		DataFrame queryAsDF = null;
		List<String> queryAsList = new ArrayList<String>();
		
		if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {
			// queries from a file
			if (columnDropList != null) {
				// File queries are read twice: as a header-less CSV DataFrame with an inferred
				// schema for dropping columns, and as raw lines that become the result keys.
				queryAsDF = SparkUtils.getInstance().getSQLContext().read().format("com.databricks.spark.csv")
					.option("inferSchema", "true").option("header", String.valueOf(false))
					.option("delimiter", query.getModelDetails().getDelimiterString()).load(queryParams.getQueryFilePath());
			}
			queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());

		} else {

			// If the query type matches neither STRING nor LIST, queryAsList stays empty and the
			// result map is empty.
			if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
				// single query line
				queryAsList.add(queryParams.getQueryString());
			} else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
				// list of queries
				queryAsList = queryParams.getQueryList();
			}
			
			if (columnDropList != null) {	
				// Parallelize queryAsList to rdd and then convert to DF using the model's
				// delimiter
				JavaRDD<String> queryAsRDD = SparkUtils.getInstance().getSparkContext().parallelize(queryAsList);

				queryAsDF = CoreUtils.createDFFromJavaRDDString(queryAsRDD, query.getModelDetails().getDelimiter());

			}
		}
		
		if (columnDropList != null) {
			queryAsDF = CoreUtils.dropColumns(queryAsDF, columnDropList, query.getModelDetails().getDelimiter(), query.getModelDetails().getDelimiterString());
		}
		
		predictionMap = predict(loadModel, queryAsDF , queryAsList, query.getModelDetails().getDelimiter(), query.getModelDetails().getDelimiterString());
		
		linrResults.setPredictionMap(predictionMap);
		
		query.setQueryResult(linrResults);

	}

	/**
	 * Method finds error in test data
	 * @param model
	 * @param testData
	 * @return mean squared error
	 */
	private Double getError(final LinearRegressionModel model, JavaRDD<LabeledPoint> testData) {
		
		JavaRDD<Tuple2<Double, Double>> valuesAndPreds = testData
				.map(new Function<LabeledPoint, Tuple2<Double, Double>>() {
					public Tuple2<Double, Double> call(LabeledPoint point) {
						double prediction = model.predict(point.features());
						return new Tuple2<Double, Double>(prediction, point.label());
					}
				});
		
		// Each squared error is boxed as an Object and wrapped in a JavaDoubleRDD to take the
		// mean; predictions 3 and 5 for labels 2 and 5 give (1 + 0) / 2 = 0.5.
		double MSE = new JavaDoubleRDD(valuesAndPreds.map(new Function<Tuple2<Double, Double>, Object>() {
			public Object call(Tuple2<Double, Double> pair) {
				return Math.pow(pair._1() - pair._2(), 2.0);
			}
		}).rdd()).mean();
		
		return MSE;
	}

	/**
	 * Method to predict values for queries
	 * 
	 * @param loadModel
	 * @param queryAfterTransform
	 * @param listQueryWithoutTransform
	 * @param delimiter
	 * @param delimiterString
	 * @return map of original query to predicted value
	 * @throws MLException
	 */
	private LinkedHashMap<String, Double> predict(LinearRegressionModel loadModel, DataFrame queryAfterTransform,
			List<String> listQueryWithoutTransform, String delimiter, String delimiterString) throws MLException {


		List<String> listQuery = new ArrayList<String>();
		LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<String, Double>();
		
		// Rows of the transformed frame are paired with raw queries by position, since the key for
		// row i is raw query i.
		if (queryAfterTransform != null) {
			listQuery = CoreUtils.convertDFtoJavaRDDString(queryAfterTransform, delimiterString).collect();
		} else {
			listQuery = listQueryWithoutTransform;
		}

		for (int row = 0; row < listQuery.size(); row++) {

			// String.split treats the delimiter as a regular expression.
			String[] splitter = listQuery.get(row).split(delimiter);
			double[] features = new double[splitter.length];

			for (int i = 0; i < splitter.length; i++) {
				splitter[i] = splitter[i].trim();
				// A blank field reports its zero-based column, so "1.5,,2" with a comma delimiter
				// fails at column 1; a non-numeric field instead fails in parseDouble.
				if (splitter[i].isEmpty()) {
					throw new MLException(this.getClass() + " : Value missing in " + i + " column in the given query \"" + listQueryWithoutTransform.get(row) + "\"");
				}
				features[i] = Double.parseDouble(splitter[i]);
			}

			Vector featureVector = Vectors.dense(features);
			
			// The prediction is formatted to two decimals and parsed back, so 3.14159 is stored as
			// 3.14; a repeated query keeps its first position in the map but the last prediction.
			predictionMap.put(listQueryWithoutTransform.get(row), Double.valueOf(CoreUtils.getTwoDecimalFormat().format(loadModel.predict(featureVector))));
		}

		return predictionMap;
	}
	
}
