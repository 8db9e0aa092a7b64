/*
 * Trains and queries a Spark MLlib random forest classifier. createModel reads the data
 * processor's DataFrame as delimited text rows and draws a stratified 70% training sample. The
 * remaining rows form the test set. It then trains the forest using categorical feature info from
 * the data-set properties file, stores the test accuracy and saves the model under the model path.
 * runModel loads the model from that same path and gathers query rows from a file, a string or a
 * list. It applies column drops and property-file replacements, then passes the rows to predict,
 * which returns nested maps of labels and per-class tree vote shares.
 */
package com.norvatia.ml.core.algo.classification.randomforest;

import com.norvatia.ml.algo.classification.randomforest.AlgorithmParameters;
import com.norvatia.ml.algo.classification.randomforest.QueryResult;
import com.norvatia.ml.algo.classification.randomforest.RFCQuery;
import com.norvatia.ml.algo.classification.randomforest.RFCTrainer;
import com.norvatia.ml.algo.classification.randomforest.RandomForestClassification;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.core.statistics.stratifiedsampling.StratifiedSampling;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.tree.RandomForest;
import org.apache.spark.mllib.tree.model.DecisionTreeModel;
import org.apache.spark.mllib.tree.model.RandomForestModel;
import org.apache.spark.sql.DataFrame;

import scala.Tuple2;

/**
 * Spark serializes the anonymous functions in getError, and those hold a reference to this
 * enclosing instance, so the class itself must be Serializable.
 */
public class RandomForestClassificationImpl implements RandomForestClassification, Serializable {
	/**
	 * Creates the Random Forest Model.
	 */
	public void createModel(RFCTrainer trainer) throws MLException {
		// A trainer without algorithm parameters trains with whatever a freshly constructed
		// AlgorithmParameters holds.
		AlgorithmParameters rfcParams = trainer.getAlgorithmParams();
		if (rfcParams == null) {
			rfcParams = new AlgorithmParameters();
		}
		String dataSetPropPath = trainer.getTrainerParams().getDataProcessorObject().getModelDetails()
				.getModelPath() + File.separator + Utils.Filename.DATASET_PROP_FILE.getName();
		// Feature index to category count, read from the data-set properties file; the entry under
		// key -1 is not a feature but the number of classes, handled below.
		Map<Integer, Integer> categoricalFeaturesInfo = trainer.getTrainerParams().getDataProcessorObject()
				.getDataObject().constructCategorialFeaturesHashMap(dataSetPropPath);
		DataFrame dataFrame = (DataFrame) trainer.getTrainerParams().getDataProcessorObject().getDataObject()
				.getDataFrame();

		// Rows are rebuilt as delimited strings so the same text form drives validation,
		// stratified sampling and LabeledPoint conversion.
		JavaRDD<String> inputData = CoreUtils.convertDFtoJavaRDDString(dataFrame, trainer.getTrainerParams()
				.getDataProcessorObject().getDelimiterString());
		inputData = CoreUtils.preProcess(inputData, trainer.getModelDetails().getColumnNameSpecified());
		// Check for validation
		if (CoreUtils.validateData(inputData, trainer.getTrainerParams().getDataProcessorObject().getDelimiter())) {
			throw new MLException(RandomForestClassificationImpl.class + " Input data is not in expected format");
		}

		// Generating Stratified Sample
		JavaRDD<String> train = SparkUtils
				.getInstance()
				.getSparkContext()
				.parallelize(
						StratifiedSampling.getSampleExact(inputData, 0.7, trainer.getModelDetails().getDelimiter())
								.collect());
		// The sample is collected to the driver and parallelized again, so train is a fixed set of
		// rows that the subtract below can compare against.
		JavaRDD<LabeledPoint> trainingData = CoreUtils.convertRDDStringToLabeledPoint(train, trainer
				.getTrainerParams().getDataProcessorObject().getDelimiter());
		// Subtracting to form a test split
		JavaRDD<String> test = inputData.subtract(train);
		// subtract drops every copy of a training row, so input made of duplicates or a sample
		// that took every row can leave no test rows; a separate 30% stratified sample is then
		// drawn, which may share rows with the training set.
		if (test.isEmpty()) {
			test = SparkUtils
					.getInstance()
					.getSparkContext()
					.parallelize(
							StratifiedSampling.getSampleExact(inputData, 0.3, trainer.getModelDetails().getDelimiter())
									.collect());
		}
		// Test rows use the same delimiter as training rows so both splits parse into identical
		// feature layouts.
		JavaRDD<LabeledPoint> testData = CoreUtils.convertRDDStringToLabeledPoint(test, trainer.getTrainerParams()
				.getDataProcessorObject().getDelimiter());

		// User algorithm parameters
		String impurity = rfcParams.getImpurity();
		Integer maxDepth = rfcParams.getMaxDepth();
		Integer maxBins = rfcParams.getMaxBins();
		Integer numTrees = rfcParams.getNumTrees();
		Integer seed = rfcParams.getSeed();
		String featureSubsetStrategy = rfcParams.getFeatureSubsetStrategy();
		Integer numClasses=null;
		// Checking whether key is not null
		 if (categoricalFeaturesInfo.get(-1)!= null) {
			// The class count stored in the properties file takes precedence over the user's
			// numClasses.
			numClasses = categoricalFeaturesInfo.get(-1);

			// Validating number of classes
			if (numClasses == null || numClasses < 2) {
				throw new MLException(this.getClass() + " : Number of classes cannot be null or less than 2. Value should be >= 2.");
			}
			// The -1 entry must be removed before training, or it would be passed to MLlib as if
			// it were a categorical feature index.
			categoricalFeaturesInfo.remove(-1);
			
		}else{
			// Without a stored class count, the user parameter decides the number of classes.
			numClasses = rfcParams.getNumClasses();
		}
		// Creating Random Forest Model
		final RandomForestModel model = RandomForest.trainClassifier(trainingData, numClasses, categoricalFeaturesInfo,
				numTrees, featureSubsetStrategy, impurity, maxDepth, maxBins, seed);
		// Calculate accuracy
		Double testErr = getError(model, testData);
		// Storing Model Accuracy
		trainer.getModelDetails().setAccuracy((1.0 - testErr) * 100.0);
		// Save model
		String modelPath = trainer.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName();
		// The save format depends on the platform and must match the load branch in runModel: Java
		// object serialization on Windows, MLlib's own model directory elsewhere.
		if (Utils.isWindows()) {
			CoreUtils.writeObjectIntoDisk(model, modelPath);
		} else {
			model.save(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
		}
	}

	/**
	 * Returns the error rate of the model on the test data, i.e. the share of
	 * points whose prediction differs from their label.
	 */
	private Double getError(final RandomForestModel model, JavaRDD<LabeledPoint> testData) {
		// Each test point becomes a (prediction, label) pair; predictions are class indices as
		// doubles, comparable with labels.
		JavaPairRDD<Double, Double> predictionAndLabel = testData
				.mapToPair(new PairFunction<LabeledPoint, Double, Double>() {
					@Override
					public Tuple2<Double, Double> call(LabeledPoint p) {
						return new Tuple2<Double, Double>(model.predict(p.features()), p.label());
					}
				});
		// Multiplying by 1.0 turns the long mismatch count into a double before division, so 5
		// mismatches out of 50 rows give 0.1 rather than 0, and createModel then stores an
		// accuracy of 90.0.
		return 1.0 * predictionAndLabel.filter(new Function<Tuple2<Double, Double>, Boolean>() {
			@Override
			public Boolean call(Tuple2<Double, Double> pl) {
				// Double.equals compares the exact values, so a pair counts as an error only when
				// predicted and actual class differ.
				return !pl._1().equals(pl._2());
			}
		}).count()
				/ testData.count();
	}

	public void runModel(RFCQuery query) throws MLException {
		// An absent properties file leaves this empty; propFile.exists() later decides whether
		// labels are mapped back and replacements applied.
		Properties dataSetProp = new Properties();
		String dataSetPropFilePath = query.getModelDetails().getModelPath() + File.separator
				+ Utils.Filename.DATASET_PROP_FILE.getName();
		File propFile = new File(dataSetPropFilePath);
		if (propFile.exists()) {
			dataSetProp = Utils.loadProperties(dataSetPropFilePath);
		}
		QueryParameters queryParams = query.getQueryParams();
		String modelPath = query.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName();
		RandomForestModel loadModel;
		// Mirrors the save branch in createModel, so the model must have been trained on the same
		// kind of platform.
		if (Utils.isWindows()) {
			loadModel = (RandomForestModel) CoreUtils.readObjectFromDisk(modelPath);
		} else {
			loadModel = RandomForestModel.load(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
		}
		QueryResult rfcResults = new QueryResult();
		// A null drop list means no columns are dropped and, unless a properties file exists, no
		// DataFrame is built.
		List<String> columnDropList = queryParams.getColumnDropList();

		DataFrame queryAsDF = null;
		LinkedHashMap<String, String> predictionMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, LinkedHashMap<String, String>> probabilityMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		List<String> queryAsList = new ArrayList<String>();
		// handling of queries from file
		if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {
			// The CSV reader is used only when columns must be dropped; it reads without a header
			// and infers column types.
			if (columnDropList != null) {
				// Convert to DataFrame
				queryAsDF = SparkUtils.getInstance().getSQLContext().read().format("com.databricks.spark.csv")
						.option("inferSchema", "true").option("header", String.valueOf(false))
						.option("delimiter", query.getModelDetails().getDelimiterString())
						.load(queryParams.getQueryFilePath());
			}
			// The raw lines are kept separately because they become the keys of the prediction and
			// probability maps.
			queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());
		} else {
			// single query string or list of queries
			if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
				// A query type other than FILE, STRING or LIST leaves queryAsList empty, so
				// nothing is predicted.
				queryAsList.add(queryParams.getQueryString());
			} else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
				queryAsList = queryParams.getQueryList();
			}
			if (columnDropList != null) {
				// Convert to DataFrame
				JavaRDD<String> queryAsRDD = SparkUtils.getInstance().getSparkContext().parallelize(queryAsList);
				queryAsDF = CoreUtils.createDFFromJavaRDDString(queryAsRDD, query.getModelDetails().getDelimiter());
			}
		}
		// Handling the drop column
		if (columnDropList != null) {
			// The PCA and correlation checks are substring tests on the list's printed form, not
			// exact element matches.
			String listAsString = columnDropList.toString();
			String pca = Trainer.PropertyFields.PCA.getPropertyName();
			String correlation = Trainer.PropertyFields.CORRELATION.getPropertyName();
			// Check whether any transformation is done
			if (propFile.exists() && (!listAsString.contains(pca)) && (!listAsString.contains(correlation))) {
				queryAsDF = CoreUtils.findAndReplaceInQuery(queryAsDF, dataSetProp);
			}
			queryAsDF = CoreUtils.dropColumns(queryAsDF, columnDropList, query.getModelDetails().getDelimiter(), query
					.getModelDetails().getDelimiterString());
			// if the correlation or PCA transformation was done then call to
			// findAndReplaceInQuery will transform the dataframe
			if (listAsString.contains(pca) || listAsString.contains(correlation)) {
				queryAsDF = CoreUtils.findAndReplaceInQuery(queryAsDF, dataSetProp);
			}
		} else if (propFile.exists()) {
			queryAsDF = CoreUtils.findAndReplaceInQuery(
					CoreUtils.createDFFromJavaRDDString(
							SparkUtils.getInstance().getSparkContext().parallelize(queryAsList), query.getModelDetails()
									.getDelimiter()), dataSetProp);
		}

		// performing the prediction using the RFC model
		LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> result = predict(loadModel,
				queryAsDF, queryAsList, dataSetProp, propFile, queryParams.isCalculateProbabilities(),
				query.getModelDetails().getDelimiter(), query.getModelDetails().getDelimiterString());
		// These keys match the ones predict uses when it builds its result.
		predictionMap = result.get("prediction").get("predMap");
		probabilityMap = result.get("probability");

		// setting up the query result with the prediction and probability
		// output
		rfcResults.setPredictionMap(predictionMap);
		rfcResults.setProbabilityMap(probabilityMap);
		query.setQueryResult(rfcResults);
	}

	/**
	 * Predicts each query row and, if requested, the share of trees voting for
	 * each class.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> predict(
			RandomForestModel loadModel, DataFrame queryAfterTransform, List<String> listQueryWithoutTransform,
			Properties dataSetProp, File propFile, boolean calculateProbabilities, String delimiter,
			String delimiterString) throws MLException {
		List<String> listQuery = new ArrayList<String>();
		LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> result = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();
		LinkedHashMap<String, LinkedHashMap<String, String>> probabilityMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		LinkedHashMap<String, LinkedHashMap<String, String>> predictionMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> predMap = new LinkedHashMap<String, String>();

		// Use the transformed query if there is one, otherwise the raw query
		// list
		if (queryAfterTransform != null) {
			// Transformed rows must line up one to one, in order, with the raw list, since row
			// indexes into both below.
			listQuery = CoreUtils.convertDFtoJavaRDDString(queryAfterTransform, delimiterString).collect();
		} else {
			listQuery = listQueryWithoutTransform;
		}
		// Generating predictions and probabilities
		for (int row = 0; row < listQuery.size(); row++) {
			// A fresh map per row keeps vote shares from leaking between queries.
			LinkedHashMap<String, String> probMap = new LinkedHashMap<String, String>();
			// String.split treats delimiter as a regular expression, while delimiterString is used
			// to join columns when rows are built.
			String[] splitter = listQuery.get(row).split(delimiter);
			// Creating Feature Vector
			double[] features = new double[splitter.length];
			for (int i = 0; i < splitter.length; i++) {
				splitter[i] = splitter[i].trim();
				// An empty field after trimming stops the whole query; the message gives the
				// zero-based column index and the raw query line.
				if (splitter[i].isEmpty()) {
					throw new MLException(this.getClass() + " : Value missing in " + i
							+ " column in the given query \"" + listQueryWithoutTransform.get(row) + "\"");
				}
				features[i] = Double.parseDouble(splitter[i].trim());
			}
			Vector featureVector = Vectors.dense(features);

			// get prediction
			DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
			// Locale.ROOT keeps '.' as decimal separator so the text parses back; a prediction of
			// 2.0 formats as "2" and returns as 2.0.
			Double output = Double.valueOf(twoDForm.format(loadModel.predict(featureVector)));

			// retrieve the class label for the predicted value
			if (propFile.exists()) {
				Integer value = output.intValue();
				String key = "";
				Map<String, String> mapFromProp = (Map<String, String>) (Map<?, ?>) dataSetProp;

				// for checking the classification column name
				for (Map.Entry<String, String> entry : mapFromProp.entrySet()) {
					if ((entry.getValue().equals(String.valueOf(value)))
							&& entry.getKey().startsWith("0" + CoreUtils.getSeparator())) {
						key = entry.getKey();
					}

				}

				// getting the classification string from the property file
				String queryOutput[] = key.split("0" + CoreUtils.getSeparator());

				// putting the class label into the map
				predMap.put(listQueryWithoutTransform.get(row), queryOutput[1]);
			} else
				predMap.put(listQueryWithoutTransform.get(row), String.valueOf(output));

			// generating the probabilities of prediction
			if (calculateProbabilities == true) {
				// Each tree adds 1/numTrees to the share of the class it votes for, and the shares
				// are rounded to two decimals once all trees have voted. For example, with 3 trees
				// all voting 1.0, the share is 1.0. Keys are the tree's prediction as text, such as
				// "1.0".
				for (DecisionTreeModel tree : loadModel.trees()) {
					String pred = String.valueOf(tree.predict(featureVector));
					if (probMap.containsKey(pred)) {
						// Shares are stored as text and parsed back on each vote; 1.0f divided by
						// the tree count is float division, so 4 trees add 0.25 per vote.
						String value = String.valueOf(Double.parseDouble(probMap.get(pred)) + 1.0f
								/ loadModel.trees().length);
						probMap.put(String.valueOf(pred), value);
					} else {
						probMap.put(String.valueOf(pred),
								String.valueOf(1.0f / loadModel.trees().length));
					}
				}
				// Uses the same two-decimal Locale.ROOT format as the prediction above.
				probMap.replaceAll((pred, share) ->
						String.valueOf(Double.valueOf(twoDForm.format(Double.parseDouble(share)))));

				// putting the probabilities into the map (prediction class and
				// probability)
				probabilityMap.put(listQueryWithoutTransform.get(row), probMap);
			}
		}
		// Predictions sit under "prediction" then "predMap", probabilities under "probability";
		// the probability map is empty when probabilities were not requested.
		predictionMap.put("predMap", predMap);
		result.put("prediction", predictionMap);
		result.put("probability", probabilityMap);
		return result;
	}
}
