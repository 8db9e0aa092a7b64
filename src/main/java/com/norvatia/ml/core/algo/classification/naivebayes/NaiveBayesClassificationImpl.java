/*
 * Trains and queries a Spark MLlib naive Bayes text classifier whose input rows hold a numeric
 * label followed by text. In createModel, each row is split into a label and stemmed text. The
 * text is tokenized, and its words and word pairs are hashed into one feature vector. The model is
 * scored on a held-out split or on its own training rows, then saved to disk, put in the LRU cache
 * under the model ID, and stored with its parameters. runModel reloads those parameters so query
 * tokenization matches training, gets the model from the cache or disk, and gathers query rows.
 * predict then stems and vectorizes each row the same way and returns a label, plus per-label
 * probabilities if asked, for each raw query.
 */
package com.norvatia.ml.core.algo.classification.naivebayes;

import com.norvatia.ml.algo.classification.naivebayes.AlgorithmParameters;
import com.norvatia.ml.algo.classification.naivebayes.NBQuery;
import com.norvatia.ml.algo.classification.naivebayes.NBResult;
import com.norvatia.ml.algo.classification.naivebayes.NBTrainer;
import com.norvatia.ml.algo.classification.naivebayes.NaiveBayesClassification;
import com.norvatia.ml.algo.classification.naivebayes.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.cache.LRUCacheAccessor;
import com.norvatia.ml.core.nlp.ContractionsExpander;
import com.norvatia.ml.core.nlp.Stemmer;
import com.norvatia.ml.core.preprocess.HTMLParser;
import com.norvatia.ml.core.preprocess.Lemmatizer;
import com.norvatia.ml.core.preprocess.Preprocessor;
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
import java.util.function.Function;
import java.util.logging.Logger;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.classification.NaiveBayes;
import org.apache.spark.mllib.classification.NaiveBayesModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

import scala.Tuple2;

public class NaiveBayesClassificationImpl implements NaiveBayesClassification, Serializable {

	/**
	 * File name of the serialized AlgorithmParameters, kept next to the model directory;
	 * createModel writes it and runModel reads it back.
	 */
	private static final String ALGOPARAMPATH = "algoparams.ser";
	/**
	 * Held per thread, so models trained or queried at the same time keep their own value.
	 * createModel and runModel set it before preprocessing, and both preprocessing methods read it
	 * on the same thread, so the token length used for a query matches the one used in training.
	 */
	private static final ThreadLocal<Integer> minTokenLength = ThreadLocal.withInitial(() -> 0);
	
	private static final Logger LOGGER = Logger.getLogger(NaiveBayesClassificationImpl.class.getName());


	/**
	 * Expands contractions, lowercases, turns every character that is not a letter or separator
	 * into a space, then splits on whitespace and stems each token. A leading space yields an
	 * empty first token, which the emptiness check skips. Example: "Cats, running" becomes "cats
	 * running", splits into "cats" and "running", and returns their stems joined by single spaces.
	 */
	static Function<String, String> doStem = (sentence) -> {
		String extracted = ContractionsExpander.findAndExpand(sentence);
		String[] split = extracted.toLowerCase().replaceAll("[^\\p{L}\\p{Z}]", " ").split("\\s+");
		StringBuffer sb = new StringBuffer();
		for (String element : split) {
			if (element != null && !element.isEmpty()) {
				String stem = Stemmer.getStem(element);
				sb.append(stem).append(" ");
			}
		}
		return sb.toString().trim();
	};

	/**
	 * Cleans text the same way as doStem but lemmatizes each token; unlike doStem, the result
	 * keeps a trailing space because it is not trimmed.
	 */
	static Function<String, String> doLemmas = (sentence) -> {
		String extracted = ContractionsExpander.findAndExpand(sentence);
		String[] split = extracted.toLowerCase().replaceAll("[^\\p{L}\\p{Z}]", " ").split("\\s+");
		String output = "";
		for (String element : split) {
			if (element != null && !element.isEmpty()) {

				String lemma = Lemmatizer.getInstance().getLemma(element);
				output = output + lemma + " ";

			}
		}
		return output;

	};


	@Override
	public void createModel(NBTrainer trainer) throws MLException {

		AlgorithmParameters nbParams = trainer.getAlgorithmParams();
		if (nbParams == null) {
			// Missing parameters fall back to a default AlgorithmParameters, so the later reads of
			// test flag, lambda and token length do not fail.
			nbParams = new AlgorithmParameters();

		}

		// Must be set before doTrainPreprocessing runs on this thread, because that method reads
		// the value for tokenization.
		minTokenLength.set(nbParams.getMinTokenLength());
		
		// Share of rows used for training when testing is on; 1.0 sends every row to training, so
		// the test split goes unused.
		double splitFraction = 0.8;

		if (!nbParams.isTestModel()) {
			splitFraction = 1.0; // no split
		}

		
		DataFrame dataFrame = (DataFrame) trainer.getTrainerParams().getDataProcessorObject().getDataObject()
				.getDataFrame();
		
		JavaRDD<String> inputData = CoreUtils.convertDFtoJavaRDDString(dataFrame,
				trainer.getTrainerParams().getDataProcessorObject().getDelimiterString());

		inputData = CoreUtils.preProcess(inputData, trainer.getModelDetails().getColumnNameSpecified());

		// validateData returning true means the rows failed the format check.
		if (CoreUtils.validateData(inputData, trainer.getTrainerParams().getDataProcessorObject().getDelimiter())) {
			throw (new MLException(NaiveBayesClassificationImpl.class + " Input data is not in expected format"));
		}

		String modelPath = trainer.getModelDetails().getModelPath() + File.separator
				+ Utils.Filename.MODEL_DIR.getName();

		// Each line becomes a Row of integer label and stemmed text; the RDD is cached so the
		// several later Spark actions (counts, training, error) do not repeat parsing and
		// stemming.
		JavaRDD<Row> rawData = inputData
				.map(new InputDataToRawDataImpl(trainer.getTrainerParams().getDataProcessorObject().getDelimiter()));
		rawData.cache();

		DataFrame input = doTrainPreprocessing(rawData);

		// Splits the feature rows on the "label" column so that about splitFraction of them go to
		// training.
		StratifiedSampling.StratifiedSampleResult splitedDFs = StratifiedSampling.getSampleExact(input, splitFraction, "label");

		DataFrame trainingDf = splitedDFs.getTrainingDf();
		JavaRDD<LabeledPoint> trainingData = convertDfToLabeledPoint(trainingDf);

		LOGGER.info("Training Data size ::" +trainingData.count());

		double lambda = nbParams.getLambda();

		// lambda is the additive smoothing value passed straight to MLlib.
		NaiveBayesModel model = NaiveBayes.train(trainingData.rdd(), lambda);

		if (nbParams.isTestModel()) {

			DataFrame testingDf = splitedDFs.getTestingDf();
			JavaRDD<LabeledPoint> testData = convertDfToLabeledPoint(testingDf);

			LOGGER.info("Testing Data size ::" +testData.count());

			
			Double testErr = getError(model, testData);

			// Accuracy is stored as a percentage: a test error of 0.15 gives 85.0.
			trainer.getModelDetails().setAccuracy((1 - testErr) * 100);
		}else{
			LOGGER.info("Error calc run against the whole training data itself");
			// With no held-out rows, accuracy measures fit on the training rows themselves.
			Double trainingErr = getError(model, trainingData);
			trainer.getModelDetails().setAccuracy((1 - trainingErr) * 100);

		}
		
		// Windows uses plain object serialization and other systems use MLlib save; runModel loads
		// with the same check, so training and querying need the same kind of operating system.
		if (Utils.isWindows()) {
			CoreUtils.writeObjectIntoDisk(model, modelPath);
		} else {
			model.save(SparkUtils.getInstance().getSparkContext().sc(), modelPath);

		}
		String modelId = trainer.getModelDetails().getModelID();
		// Caching right after training lets a following runModel skip the disk load.
		LRUCacheAccessor.getInstance().put(modelId, model);

		String algoParamPath = trainer.getModelDetails().getModelPath() + File.separator + ALGOPARAMPATH;
		// Persisted so runModel can restore minTokenLength and match training tokenization.
		CoreUtils.writeObjectIntoDisk(nbParams, algoParamPath);

	}

	/**
	 * The integer label goes through a string to a double, as LabeledPoint needs; resultFeatures
	 * already holds the assembled vector.
	 */
	private JavaRDD<LabeledPoint> convertDfToLabeledPoint(DataFrame dataFrame){
		
		 return dataFrame.select(dataFrame.col("label"), dataFrame.col("resultFeatures")).javaRDD()
				.map((org.apache.spark.api.java.function.Function<Row, LabeledPoint> & Serializable) row -> {

					return new LabeledPoint(Double.parseDouble(String.valueOf(row.getInt(0))),
							(Vector) row.get(1));// vectorAssembler
				});

	}
	
	/**
	 * Builds features in four passes: tokenize "sentence" into "words" with the thread's minimum
	 * token length, hash words into hashingtf, hash word bigrams into hashingtf2, then join both
	 * into resultFeatures. doQueryPreprocessing repeats the same steps, and the two must stay the
	 * same or query vectors will not line up with the model's features.
	 */
	public static DataFrame doTrainPreprocessing(JavaRDD<Row> rawData) throws MLException {
		StructType schema = new StructType(
				new StructField[] { new StructField("label", DataTypes.IntegerType, false, Metadata.empty()),
						new StructField("sentence", DataTypes.StringType, false, Metadata.empty()) });

		SQLContext sqlContext = SparkUtils.getInstance().getSQLContext();

		DataFrame sentenceDataFrame = sqlContext.createDataFrame(rawData, schema);
		
		
		Preprocessor preProcessor = new Preprocessor();
		preProcessor.setInputCol("sentence").tokenize("words", minTokenLength.get());

		DataFrame input = preProcessor.doProcess(sentenceDataFrame);

		preProcessor.setInputCol("words").hashingTF("hashingtf");

		input = preProcessor.doProcess(input);

		preProcessor.setInputCol("words").ngramTransformer("ngram2", 2).hashingTF("hashingtf2");

		input = preProcessor.doProcess(input);

		preProcessor.vectorAssembler(new String[] { "hashingtf" , "hashingtf2" }, "resultFeatures");

		input = preProcessor.doProcess(input);

		return input;
	}

	public static DataFrame doQueryPreprocessing(String query) throws MLException {

		// The query is lowercased, stripped of non-letter, non-separator characters, and its
		// whitespace collapsed; it gets label 0 only to fit the schema, because predict reads just
		// resultFeatures.
		JavaRDD<Row> rawData = SparkUtils.getInstance().getSparkContext().parallelize(Arrays.asList(
				RowFactory.create(0, query.toLowerCase().replaceAll("[^\\p{L}\\p{Z}]", " ").replaceAll("\\s+", " "))));

		StructType schema = new StructType(
				new StructField[] { new StructField("label", DataTypes.IntegerType, false, Metadata.empty()),
						new StructField("sentence", DataTypes.StringType, false, Metadata.empty()) });

		SQLContext sqlContext = SparkUtils.getInstance().getSQLContext();

		DataFrame sentenceDataFrame = sqlContext.createDataFrame(rawData, schema);

		Preprocessor preProcessor = new Preprocessor();
		preProcessor.setInputCol("sentence").tokenize("words", minTokenLength.get());

		DataFrame input = preProcessor.doProcess(sentenceDataFrame);

		preProcessor.setInputCol("words").hashingTF("hashingtf");

		input = preProcessor.doProcess(input);

		preProcessor.setInputCol("words").ngramTransformer("ngram2", 2).hashingTF("hashingtf2");

		input = preProcessor.doProcess(input);

		preProcessor.vectorAssembler(new String[] { "hashingtf" , "hashingtf2"}, "resultFeatures");

		input = preProcessor.doProcess(input);

		return input;
	}

	/**
	 * Error is the share of points whose prediction differs from the label: 12 mismatches out of
	 * 100 gives 0.12. With no points the result is 0.0/0, which is NaN.
	 */
	private Double getError(NaiveBayesModel model, JavaRDD<LabeledPoint> testData) {
		JavaPairRDD<Double, Double> predictionAndLabel = testData
				.mapToPair((PairFunction<LabeledPoint, Double, Double> & Serializable) p -> {

					return new Tuple2<>(model.predict(p.features()), p.label());
				});
		return 1.0 * predictionAndLabel.filter(
				(org.apache.spark.api.java.function.Function<Tuple2<Double, Double>, Boolean> & Serializable) pl -> {

					// Exact Double equality works because MLlib predicts one of the model's own
					// label values.
					return !pl._1().equals(pl._2());
				}).count() / testData.count();
	}

	@Override
	public void runModel(NBQuery query) throws MLException {

		QueryParameters queryParams = query.getQueryParams();

		String modelPath = query.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName();

		List<String> columnDropList = queryParams.getColumnDropList();

		String algoParamPath = query.getModelDetails().getModelPath() + File.separator + ALGOPARAMPATH;
		AlgorithmParameters nbParams = (AlgorithmParameters) CoreUtils.readObjectFromDisk(algoParamPath);
		// Restores the training token length on this thread before any query preprocessing.
		minTokenLength.set(nbParams.getMinTokenLength());
		String modelID = query.getModelDetails().getModelID();

		LRUCacheAccessor lruCache = LRUCacheAccessor.getInstance();
		NaiveBayesModel loadModel = (NaiveBayesModel) lruCache.get(modelID);

		// Cache miss: load from disk the same way createModel saved it, then cache it for later
		// queries.
		if (loadModel == null) {
			// LOAD from Disk the Model and put it into the cache
			if (Utils.isWindows()) {
				loadModel = (NaiveBayesModel) CoreUtils.readObjectFromDisk(modelPath);
			} else {
				loadModel = NaiveBayesModel.load(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
			}
			lruCache.put(modelID, loadModel);
		}

		QueryResult nbResults = new QueryResult();
		DataFrame queryAsDF = null;
		List<String> queryAsList = new ArrayList<>();

		// For a file, queryAsList always holds the raw lines; the file is also read as a
		// header-less CSV only when columns must be dropped.
		if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {
			if (columnDropList != null) {
				queryAsDF = SparkUtils.getInstance().getSQLContext().read().format("com.databricks.spark.csv")
						.option("inferSchema", "true").option("header", String.valueOf(false))
						.option("delimiter", query.getModelDetails().getDelimiterString())
						.load(queryParams.getQueryFilePath());
			}

			queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());
		} else {

			if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
				queryAsList.add(queryParams.getQueryString());
			} else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
				queryAsList = queryParams.getQueryList();
			}

			if (columnDropList != null) {
				JavaRDD<String> queryAsRDD = SparkUtils.getInstance().getSparkContext().parallelize(queryAsList);
				queryAsDF = CoreUtils.createDFFromJavaRDDString(queryAsRDD, query.getModelDetails().getDelimiter());

			}
		}
		// Dropping columns works on the DataFrame only; the raw list stays as it was and is still
		// used as the result keys.
		if (columnDropList != null) {
			queryAsDF = CoreUtils.dropColumns(queryAsDF, columnDropList, query.getModelDetails().getDelimiter(),
					query.getModelDetails().getDelimiterString());

		}

		LinkedHashMap<String, NBResult> predictionMap = predict(loadModel, queryAsDF, queryAsList,
				queryParams.isCalculateProbabilities(), query.getModelDetails().getDelimiter(),
				query.getModelDetails().getDelimiterString());
		nbResults.setPredictionMap(predictionMap);
		query.setQueryResult(nbResults);
	}

	/**
	 * Predicts each query row, using the column-dropped DataFrame rows when present and the raw
	 * list otherwise. Both must list rows in the same order, because the raw row at the same index
	 * becomes the map key. Duplicate raw queries share one key, so a later result replaces an
	 * earlier one.
	 */
	private LinkedHashMap<String, NBResult> predict(NaiveBayesModel loadModel, DataFrame queryAfterTransform,
			List<String> listQueryWithoutTransform, boolean calculateProbabilities, String delimiter,
			String delimiterString) throws MLException {
		List<String> listQuery = new ArrayList<>();
		LinkedHashMap<String, NBResult> predictionMap = new LinkedHashMap<>();

		if (queryAfterTransform != null) {
			listQuery = CoreUtils.convertDFtoJavaRDDString(queryAfterTransform, delimiterString).collect();

		} else {
			listQuery = listQueryWithoutTransform;
		}

		for (int row = 0; row < listQuery.size(); row++) {

			String query = listQuery.get(row);

			// Strip markup only when the query clearly contains HTML
			int htmlCount = CoreUtils.countHtmlElements(query);
			// Two or more HTML elements are taken as markup to strip; newlines from the parser
			// become spaces.
			if (htmlCount >= 2) {
				query = HTMLParser.parseHTML(query).replaceAll("\n", " ");
			}

			// Removes delimiter occurrences, matched as a regular expression, so field separators
			// do not reach the tokenizer.
			query = query.replaceAll(delimiter, "");
			String sentence = doStem.apply(query);

			DataFrame input = doQueryPreprocessing(sentence);

			List<Row> r = input.select("resultFeatures").collectAsList();

			// The query DataFrame holds exactly one row, so its first row carries the feature
			// vector.
			Vector features = (Vector) r.get(0).getAs(0);

			String data = listQueryWithoutTransform.get(row);

            // The predicted label is rounded to two decimals by formatting and reparsing.
            double label = Double.valueOf(CoreUtils.getTwoDecimalFormat().format(loadModel.predict(features)));

			if (calculateProbabilities) {

				// Probabilities come in the same order as labels(), so index i pairs them. Each is
				// rounded to two decimals, then scaled: 0.8567 becomes "0.86", then 86.0.
				Vector probVector = loadModel.predictProbabilities(features);
				double labels[] = loadModel.labels();
				double probabilities[] = probVector.toArray();
				LinkedHashMap<Double, Double> probabilityMap = new LinkedHashMap<Double, Double>();

				for (int i = 0; i < labels.length; i++) {
					
					String prob = CoreUtils.getTwoDecimalFormat().format(probabilities[i]);
					probabilityMap.put(labels[i], (Double.valueOf(prob) * 100));
				}
				predictionMap.put(data, new NBResult(label, probabilityMap, -1));
			} else {

				predictionMap.put(data, new NBResult(label, null, -1));

			}

		}

		return predictionMap;
	}

	/**
	 * Parses "label<delimiter>text" lines. The first split field is the label, read as a double
	 * and stored as an int. The text is everything after the first field and one more character,
	 * so a one-character delimiter is assumed. Example: "1,great movie, loved it" with "," gives
	 * label 1 and text "great movie, loved it". If stemming throws, the stack trace is printed and
	 * the text is left null.
	 */
	private class InputDataToRawDataImpl implements org.apache.spark.api.java.function.Function<String, Row> {

		String delimiter =",";
		public InputDataToRawDataImpl(String delimiter){
			this.delimiter = delimiter;
		}
		
		@Override
		public Row call(String data) {
			String[] split = data.trim().split(delimiter);
			Double label = Double.parseDouble(split[0]);
			String sentence = data.substring(split[0].length() + 1);
			String output = null;
			try {
				output = doStem.apply(sentence);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return RowFactory.create(label.intValue(), output);
		}

	}

}
