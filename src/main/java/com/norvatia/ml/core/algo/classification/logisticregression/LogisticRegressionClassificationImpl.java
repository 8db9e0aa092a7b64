/*
 * Trains a multiclass logistic regression model with L-BFGS from delimited text rows and later
 * answers prediction queries with it. createModel takes the first field of each row as the numeric
 * label and hashes the remaining fields into a 100000-slot term-frequency vector. It then measures
 * precision on a held-out split, records it as accuracy on the model details, and writes the model
 * under the model path. runModel reads the model back from that same path, so createModel must
 * have run first. Both paths hash features through the shared HASHINGTF instance, so feature
 * indices stay consistent between them.
 */
package com.norvatia.ml.core.algo.classification.logisticregression;

import com.norvatia.ml.algo.classification.logisticregression.AlgorithmParameters;
import com.norvatia.ml.algo.classification.logisticregression.LRQuery;
import com.norvatia.ml.algo.classification.logisticregression.LRTrainer;
import com.norvatia.ml.algo.classification.logisticregression.LogisticRegressionClassification;
import com.norvatia.ml.algo.classification.logisticregression.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.statistics.stratifiedsampling.StratifiedSampling;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.classification.LogisticRegressionModel;
import org.apache.spark.mllib.classification.LogisticRegressionWithLBFGS;
import org.apache.spark.mllib.evaluation.MulticlassMetrics;
import org.apache.spark.mllib.feature.HashingTF;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.sql.DataFrame;

import scala.Tuple2;

/**
 * Serializable matters because the anonymous Function classes below are inner classes that capture
 * this instance, and Spark must serialize them when it ships them to executors.
 */
public class LogisticRegressionClassificationImpl
		implements LogisticRegressionClassification, Serializable {

	/** Used HashingTF to generate feature vector */
	static final HashingTF HASHINGTF = new HashingTF(100000);

	/**
	 * Build the model.
	 * 
	 * @param trainer
	 *            object
	 * @return void
	 * @throws MLException
	 */
	@Override
	public void createModel(LRTrainer trainer) throws MLException {

		// When the trainer supplies no parameters, a fresh AlgorithmParameters is used, so
		// numClasses comes from that class's defaults.
		AlgorithmParameters lrParams = trainer.getAlgorithmParams();

		if (lrParams == null) {
			lrParams = new AlgorithmParameters();
			/* Assign default values to lrParams object */
		}

		/*
		 * Read data from the DataFrame and convert it to a JavaRDD of strings
		 */
		DataFrame dataFrame = (DataFrame) trainer.getTrainerParams()
				.getDataProcessorObject().getDataObject().getDataFrame();
		// Each DataFrame row is flattened into one string joined by the delimiter string, ready
		// for text preprocessing and splitting.
		JavaRDD<String> inputDataSet = CoreUtils.convertDFtoJavaRDDString(
				dataFrame,
				trainer.getTrainerParams().getDataProcessorObject()
						.getDelimiterString());
		/* Perform Pre-processing tasks on the inputDataSet */
		inputDataSet = CoreUtils.preProcess(inputDataSet, trainer
				.getModelDetails().getColumnNameSpecified());

		/* Validate if the data values are in expected format */
		if (CoreUtils.validateData(inputDataSet, trainer.getTrainerParams()
				.getDataProcessorObject().getDelimiter())) {
			// A true result from validateData marks the data as malformed, and training stops
			// before any sampling or fitting.
			throw new MLException(LogisticRegressionClassificationImpl.class
					+ " Input data is not in expected format");
		}

		// The 0.7 stratified sample is collected to the driver and parallelized again, so the
		// whole training sample passes through driver memory.
		JavaRDD<String> train = SparkUtils
				.getInstance()
				.getSparkContext()
				.parallelize(
						StratifiedSampling
								.getSampleExact(inputDataSet, 0.7, trainer
										.getModelDetails().getDelimiter())
								.collect());

		JavaRDD<LabeledPoint> trainingData = convertStringRDDToLabeledPoint(
				train, trainer.getTrainerParams().getDataProcessorObject()
						.getDelimiter());

		// L-BFGS makes many passes over the training set, so caching avoids recomputing the sample
		// and the parsing on every iteration.
		trainingData.cache();

		// subtract removes every copy of a string that appears in train. For example, a row that
		// occurs twice with only one copy sampled is absent from test entirely.
		JavaRDD<String> test = inputDataSet.subtract(train);

		// If subtract leaves nothing, a fresh 0.3 sample is drawn from the full data, so these
		// test rows can overlap the training rows.
		if (test.isEmpty()) {
			test = SparkUtils
					.getInstance()
					.getSparkContext()
					.parallelize(
							StratifiedSampling
									.getSampleExact(inputDataSet, 0.3,
											trainer.getModelDetails()
													.getDelimiter()).collect());
		}

		JavaRDD<LabeledPoint> testData = convertStringRDDToLabeledPoint(test,
				trainer.getTrainerParams().getDataProcessorObject()
						.getDelimiter());

		int numClasses = lrParams.getNumClasses();

		// MLlib requires the labels to lie in 0 to numClasses-1. For example, with three classes
		// every label must be 0.0, 1.0 or 2.0.
		LogisticRegressionModel model = new LogisticRegressionWithLBFGS()
				.setNumClasses(numClasses).run(trainingData.rdd());
		
		Double precision = getprecision(model, testData);

		// The fraction is stored as a percentage, so a precision of 0.85 is recorded as 85.0.
		trainer.getModelDetails().setAccuracy(precision*100);

		/* save model to local dir */
		String modelPath = trainer.getModelDetails().getModelPath()
				+ File.separator + Utils.Filename.MODEL_DIR.getName();

		// The branch taken here decides the storage format, and runModel makes the same isWindows
		// check so that it reads the model back in the same format.
		if (Utils.isWindows()) {
			CoreUtils.writeObjectIntoDisk(model, modelPath);
		} else {
			model.save(SparkUtils.getInstance().getSparkContext().sc(),
					modelPath);
		}

	}

	/**
	 * This method converts input Data from strings to double and creates a
	 * labelled point Data
	 * 
	 * @param inputDataSet
	 * @param delimiter
	 * @return labeled points built from the label and the hashed features
	 */
	private JavaRDD<LabeledPoint> convertStringRDDToLabeledPoint(
			JavaRDD<String> inputDataSet, String delimiter) {

		return inputDataSet
				.map(new Function<String, LabeledPoint>() {
					public LabeledPoint call(String data) {
						// String.split treats the delimiter as a regular expression and drops
						// trailing empty fields. For example, "1,a,b" gives label 1.0 and terms
						// [a, b], while a non-numeric first field makes parseDouble throw.
						String[] splitter = data.split(delimiter);
						List<String> terms = Arrays.asList(splitter).subList(
								1, splitter.length);

						return new LabeledPoint(
								Double.parseDouble(splitter[0]),
								HASHINGTF.transform(terms));
					}
				});
	}

	/**
	 * This method would be used by "runModel" method and returns prediction for
	 * the unlabeled data
	 * 
	 * @param loadModel
	 * @param queryAfterTransform
	 * @param listQueryWithoutTransform
	 * @param delimiter
	 * @param delimiterString
	 * @return
	 * @throws MLException
	 */
	private LinkedHashMap<String, Double> predict(
			LogisticRegressionModel loadModel, DataFrame queryAfterTransform,
			List<String> listQueryWithoutTransform, String delimiter,
			String delimiterString) throws MLException {

		List<String> listQuery = new ArrayList<String>();

		LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<String, Double>();

		if (queryAfterTransform != null) {
			// When columns were dropped, the transformed rows are hashed, but the map keys still
			// come from listQueryWithoutTransform by index, so the two lists must line up row for
			// row.
			listQuery = CoreUtils.convertDFtoJavaRDDString(queryAfterTransform,
					delimiterString).collect();
		} else {
			listQuery = listQueryWithoutTransform;
		}

		for (int row = 0; row < listQuery.size(); row++) {

			String[] splitter = listQuery.get(row).split(delimiter);

			/* Check if data values contain any empty value */
			for (int i = 0; i < splitter.length; i++) {
				// Fields are trimmed and lower-cased before hashing, as the training data is, and
				// any field that is empty after trimming rejects the whole query.
				splitter[i] = splitter[i].trim().toLowerCase();
				if (splitter[i].isEmpty()) {
					throw new MLException(this.getClass()
							+ " : Value missing in " + i
							+ " column in the given query \""
							+ listQueryWithoutTransform.get(row) + "\"");
				}
			}

			// Every field of the query row, including the first, goes into the hashed terms.
			List<String> terms = Arrays.asList(splitter);

			Vector features = HASHINGTF.transform(terms);

			// The predicted class is rounded through the two-decimal format and parsed back, for
			// example 2.0. A repeated query string keeps its first position in the map but takes
			// the latest value.
			predictionMap.put(listQueryWithoutTransform.get(row),
					Double.valueOf(CoreUtils.getTwoDecimalFormat().format(
							loadModel.predict(features))));

		}

		return predictionMap;
	}
	
	/* Computes the precision of the model on the test data */
	private Double getprecision(
			final LogisticRegressionModel model,
			JavaRDD<LabeledPoint> testData) {

		// MulticlassMetrics expects each pair as (prediction, label), so the order inside the
		// tuple matters.
		JavaRDD<Tuple2<Object, Object>> predictionsAndLabels = testData
				.map(new Function<LabeledPoint, Tuple2<Object, Object>>() {
					public Tuple2<Object, Object> call(LabeledPoint p) {
						Double prediction = model.predict(p.features());
						return new Tuple2<Object, Object>(prediction, p.label());
					}
				});

		MulticlassMetrics metrics = new MulticlassMetrics(
				predictionsAndLabels.rdd());

		// The overall precision counts correct predictions over all test points. For example, 85
		// right out of 100 gives 0.85.
		return metrics.precision();
	}

	/**
	 * This method is used to test the results
	 * 
	 * @param query
	 *            , A LRQuery object
	 * @throws MLException
	 * 
	 */
	@Override
	public void runModel(LRQuery query) throws MLException {

		QueryParameters queryParams = query.getQueryParams();
		LogisticRegressionModel loadModel;
		String modelPath = query.getModelDetails().getModelPath()
				+ File.separator + Utils.Filename.MODEL_DIR.getName();

		if (Utils.isWindows()) {
			loadModel = (LogisticRegressionModel) CoreUtils
					.readObjectFromDisk(modelPath);
		} else {
			loadModel = LogisticRegressionModel.load(SparkUtils.getInstance()
					.getSparkContext().sc(), modelPath);
		}

		QueryResult lrResults = new QueryResult();
		List<String> columnDropList = queryParams.getColumnDropList();
		LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<String, Double>();
		DataFrame queryAsDF = null;
		List<String> queryAsList = new ArrayList<String>();

		/* Query type 3: file, 1: single string, 2: list of strings */
		if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {

			// The file is read as a DataFrame only when columns must be dropped. It uses the
			// spark-csv source with no header row and with inferred column types.
			if (columnDropList != null) {

				queryAsDF = SparkUtils
						.getInstance()
						.getSQLContext()
						.read()
						.format("com.databricks.spark.csv")
						.option("inferSchema", "true")
						.option("header", String.valueOf(false))
						.option("delimiter",
								query.getModelDetails().getDelimiterString())
						.load(queryParams.getQueryFilePath());
			}

			// The raw lines are always read as well, because predict uses them as the keys of the
			// result map.
			queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());

		} else {

			// A query type that is neither string nor list leaves queryAsList empty, which makes
			// the prediction map empty.
			if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
				queryAsList.add(queryParams.getQueryString());
			} else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
				queryAsList = queryParams.getQueryList();
			}

			if (columnDropList != null) {
				JavaRDD<String> queryAsRDD = SparkUtils.getInstance()
						.getSparkContext().parallelize(queryAsList);

				queryAsDF = CoreUtils.createDFFromJavaRDDString(queryAsRDD,
						query.getModelDetails().getDelimiter());
			}

		}
		if (columnDropList != null) {

			// queryAsDF is non-null here, since every branch above builds it whenever
			// columnDropList is set.
			queryAsDF = CoreUtils.dropColumns(queryAsDF, columnDropList, query
					.getModelDetails().getDelimiter(), query.getModelDetails()
					.getDelimiterString());
		}

		predictionMap = predict(loadModel, queryAsDF, queryAsList, query
				.getModelDetails().getDelimiter(), query.getModelDetails()
				.getDelimiterString());

		lrResults.setPredictionMap(predictionMap);

		// The predictions are returned by attaching them to the query object, not through a return
		// value.
		query.setQueryResult(lrResults);
	}

}
