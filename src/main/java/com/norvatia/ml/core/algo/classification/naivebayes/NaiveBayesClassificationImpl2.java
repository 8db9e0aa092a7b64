package com.norvatia.ml.core.algo.classification.naivebayes;

import com.norvatia.ml.algo.classification.naivebayes.AlgorithmParameters;
import com.norvatia.ml.algo.classification.naivebayes.NBQuery;
import com.norvatia.ml.algo.classification.naivebayes.NBResult;
import com.norvatia.ml.algo.classification.naivebayes.NBTrainer;
import com.norvatia.ml.algo.classification.naivebayes.NaiveBayesClassification;
import com.norvatia.ml.algo.classification.naivebayes.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.cache.LRUCacheAccessor;
import com.norvatia.ml.core.algo.classification.approvalprediction.RuleBasedApprovalPrediction;
import com.norvatia.ml.core.nlp.NLPUtils;
import com.norvatia.ml.core.preprocess.Preprocessor;
import com.norvatia.ml.core.statistics.stratifiedsampling.StratifiedSampling;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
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

/*
 * Naive Bayes is a simple multiclass classification algorithm with the
 * assumption of independence between every pair of features.
 *
 *Naive Bayes can be trained very efficiently.
 */
public class NaiveBayesClassificationImpl2 implements NaiveBayesClassification, Serializable {

    private static final Logger LOGGER = Logger.getLogger(NaiveBayesClassificationImpl2.class.getName());
    private static final String ALGOPARAMPATH = "algoparams.ser";
    /**
     * This must match the label column name in the schema in doTrainPreprocessing, where it is
     * written out literally.
     */
    private static final String LABEL_NAME = "label";
    private static final String SENTENCE = "sentence";
    private static final String WORDS = "words";
    private static final String TOKENS = "tokens";
    private static final String HASHING_TF = "hashingtf";
    private static final String HASHING_TF2 = "hashingtf2";
    private static final String HASHING_TF3 = "hashingtf3";
    private static final String NGRAM2 = "ngram2";
    private static final String NGRAM3 = "ngram3";
    private static final String FEATURES = "features";

    private RuleBasedApprovalPrediction ruleBasedApprovalPrediction;

    /*
	 * Entry point for creating a model
     */
    @Override
    public void createModel(NBTrainer<?> trainer) throws MLException {
        /*
		 * Extract the algorithm parameters from trainer
         */
        AlgorithmParameters nbParams = trainer.getAlgorithmParams();

        /*
		 * Extract lambda : the smoothing parameter
         */
        double lambda = nbParams.getLambda();
        /*
		 * If testModel flag is true we create a training set for 80% of data
		 * and test set with the rest.
         */
        double trainTestSplit = nbParams.isTestModel() ? 0.8 : 1.0;

        /*
		 * Extract trainerParameters, which will contain information about the raw
		 * data
         */
        TrainerParameters trainerParams = trainer.getTrainerParams();
        String delimiter = trainerParams.getDataProcessorObject().getDelimiter();
        /*
		 * Get the model path
         */
        String modelPath = trainer.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName();

        /*
		 * Convert the data set into a Javardd
         */
        DataFrame inputDataFrame = (DataFrame) trainerParams.getDataProcessorObject().getDataObject().getDataFrame();
        // The conversion uses the delimiter string, while validation and splitting use the value
        // from getDelimiter.
        JavaRDD<String> inputData = CoreUtils.convertDFtoJavaRDDString(inputDataFrame, trainerParams.getDataProcessorObject().getDelimiterString());

        /*
		 * Do preprocessing on input data
         */
        inputData = CoreUtils.preProcess(inputData, trainer.getModelDetails().getColumnNameSpecified());

        /*
		 * This will check if input data is in proper format: <categorical value>
		 * <delimiter> <text>
         */
        if (CoreUtils.validateData(inputData, delimiter)) {
            // A true result from validateData is treated as malformed input, and training stops
            // before the model directory or cache is touched.
            throw new MLException("NaiveBayesClassificationImpl :: Input data is not in expected format");
        }

        /*
		 * Convert the javardd to a rdd of Row's
         */
        JavaRDD<Row> rawData = inputData.map(
                new NaiveBayesClassificationImpl2.InputDataToRawDataImpl(delimiter));
        // The rows feed several Spark actions (two counts, the stratified split and getError), and
        // caching keeps the split and stemming from being recomputed for each action.
        rawData.cache();
        /*
		 * Do the preprocessing including removing stop words and tokenization
		 * and hashing and return the dataframe
         */
        DataFrame processedData = NaiveBayesClassificationImpl2.doTrainPreprocessing(rawData, nbParams);

        /*
		 * Split the data into training and test sets using stratified sampling
         */
        StratifiedSampling.StratifiedSampleResult splitedDFs
                = StratifiedSampling.getSampleExact(processedData, trainTestSplit, NaiveBayesClassificationImpl2.LABEL_NAME);

        /*
		 * Extract Training Data frame
         */
        DataFrame trainingDf = splitedDFs.getTrainingDf();

        /*
		 * Convert training data frame to javardd of labeledPoints as specified
		 * by the mllib library
         */
        JavaRDD<LabeledPoint> trainingData = NaiveBayesClassificationImpl2.convertDfToLabeledPoint(trainingDf);
        // count() runs a Spark job over the training set.
        LOGGER.info("Training Data size :: " + trainingData.count());

        /*
		 * Train the model using mllib library Lambda is the smoothing parameter
         */
        NaiveBayesModel model = NaiveBayes.train(trainingData.rdd(), lambda);
        JavaRDD<LabeledPoint> testData;

        // Without testModel, accuracy is measured on the same rows the model was trained on.
        if (nbParams.isTestModel()) {
            /*
			 * Extract test data set and convert it to RDD of LabeledPoints per
			 * mllib
             */
            DataFrame testingDf = splitedDFs.getTestingDf();
            testData = NaiveBayesClassificationImpl2.convertDfToLabeledPoint(testingDf);
        } else {
            /*
			 * Here we test the model with whole dataset
             */
            testData = trainingData;
        }

        LOGGER.info("Testing Data size :: " + testData.count());

        /*
		 * Here we get predictions for test set and calculate accuracy with the
		 * actual labels provided
         */
        double testErr = NaiveBayesClassificationImpl2.getError(model, testData);
        // An error of 0.15 is stored as an accuracy of 85.0.
        trainer.getModelDetails().setAccuracy((1.0 - testErr) * 100.0);

        /*
		 * Write the model to a file
         */
        if (Utils.isWindows()) {
            // runModel branches on the same operating system check, so a model is only read back
            // in the format it was written in.
            CoreUtils.writeObjectIntoDisk(model, modelPath);
        } else {
            model.save(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
        }

        /*
		 * Put the model to cache
         */
        String modelId = trainer.getModelDetails().getModelID();
        // Caching under the model ID lets runModel skip loading from disk for this model.
        LRUCacheAccessor.getInstance().put(modelId, model);

        // These parameters are saved next to the model so that runModel can rebuild the identical
        // preprocessing (stop words and minimum token length).
        String algoParamPath = trainer.getModelDetails().getModelPath() + File.separator + NaiveBayesClassificationImpl2.ALGOPARAMPATH;
        /*
		 * Write algorithm parameters to disk, this will be used by model
		 * running entity
         */
        CoreUtils.writeObjectIntoDisk(nbParams, algoParamPath);
    }

    /*
	 * Entry point for running model or predicting results for input data
     */
    @Override
    public void runModel(NBQuery query) throws MLException {
        /*
		 * Get the query parameters from NBQuery
         */
        QueryParameters queryParams = query.getQueryParams();
        /*
		 * Get the model path and algo parameters path
         */
        String modelPath = query.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName();
        String algoParamPath
                = query.getModelDetails().getModelPath() + File.separator + NaiveBayesClassificationImpl2.ALGOPARAMPATH;

        /*
		 * Read algorithm parameters from disk
         */
        AlgorithmParameters nbParams = (AlgorithmParameters) CoreUtils.readObjectFromDisk(algoParamPath);

        // This is created once per instance from the first query's model details and reused by
        // every later call.
        if (ruleBasedApprovalPrediction == null) {
            ruleBasedApprovalPrediction = new RuleBasedApprovalPrediction(query.getModelDetails());
        }

        NaiveBayesModel nbModel;
        /*
		 * Extract the model id
         */
        String modelID = query.getModelDetails().getModelID();
        /*
		 * Get LRUCache Accessor
         */
        LRUCacheAccessor lruCache = LRUCacheAccessor.getInstance();

        /*
		 * If model is in cache load from cache to avoid overhead of reading
		 * from disk Else read from disk and set it in cache
         */
        if (lruCache.contains(modelID)) {
            // This cast assumes the cache entry under this ID was stored as a NaiveBayesModel.
            nbModel = (NaiveBayesModel) lruCache.get(modelID);
        } else {
            if (Utils.isWindows()) {
                nbModel = (NaiveBayesModel) CoreUtils.readObjectFromDisk(modelPath);
                lruCache.put(modelID, nbModel);
            } else {
                nbModel = NaiveBayesModel.load(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
                lruCache.put(modelID, nbModel);
            }
        }

        List<String> queryList = null;

        /*
		 * Check the query type and create queryList based on them
         */
        int queryType = queryParams.getQueryType();
        // Type 3 reads queries from a file, 2 takes a list and 1 takes a single string. Any other
        // type is rejected.
        if (queryType == QueryParameters.QueryType.FILE.getTypeID()) {
            queryList = Utils.convertFileToList(queryParams.getQueryFilePath());
        } else if (queryType == QueryParameters.QueryType.LIST.getTypeID()) {
            queryList = queryParams.getQueryList();
        } else if (queryType == QueryParameters.QueryType.STRING.getTypeID()) {
            queryList = new LinkedList<>();
            queryList.add(queryParams.getQueryString());
        } else {
            throw new MLException("Got an empty query values!!");
        }

        /*
		 * Call the predict method of naive bayes and get the prediction
		 * The LinkedHashMap <query, NBResult> will contain the query name and value will be the prediction results
         */
        LinkedHashMap<String, NBResult> predictionMap = NaiveBayesClassificationImpl2.predict(nbModel, queryList, nbParams, ruleBasedApprovalPrediction);

        QueryResult nbResults = new QueryResult();
        nbResults.setPredictionMap(predictionMap);
        query.setQueryResult(nbResults);
    }

    /*
	 * This is a static method which will return the prediction map 
	 * @param nbModel: the loaded naive bayes model
     * @param queryList: list of queries that needs to be run
     * @param nbParams: the algorithm parameters
     * @param ruleBasedApprovalPrediction: Object of ruleBased Approval prediction
     * @returns Map containing prediction 
     * @throws MLException
     */
    private static LinkedHashMap<String, NBResult> predict(NaiveBayesModel nbModel, List<String> queryList,
			AlgorithmParameters nbParams,
		RuleBasedApprovalPrediction ruleBasedApprovalPrediction) throws MLException {
        List<String> processedList = new LinkedList<>();

		// Queries are stemmed the same way as the training sentences in InputDataToRawDataImpl, so
		// the tokens hash to the same features.
		for (String query : queryList) {
			/*
		 * Stem the query
		 */
			query = NLPUtils.stemSentence(query);
			processedList.add(query);
		}

		/*
		 * Convert the list to RDD
		 * Convert to data frame
		 */
		JavaRDD<String> queryAsRDD = SparkUtils.getInstance().getSparkContext().parallelize(processedList);
		// Each stemmed query becomes one row. The generated column C0 is renamed to the sentence
		// column that prePreprocessing reads.
		DataFrame queryAsDF = CoreUtils.createDFFromJavaRDDString(queryAsRDD, ":::");
		queryAsDF = queryAsDF.withColumnRenamed("C0", NaiveBayesClassificationImpl2.SENTENCE);

		// This must be the same pipeline as training, with the same saved parameters, or the
		// feature vectors will not line up with the model.
		DataFrame processQueryDF = NaiveBayesClassificationImpl2.prePreprocessing(queryAsDF, nbParams);
		
		/*
		 * Extract features into a DF
		 */
		List<Row> rows = processQueryDF.select(NaiveBayesClassificationImpl2.FEATURES).collectAsList();

		/*
		 * Map to store <query name, prediction results>
		 */
		LinkedHashMap<String, NBResult> predictionMap = new LinkedHashMap<>();

		/*
		 * Iterate through all the values and call predict on model and
		 * predictLabels
		 */
		for (int i = 0; i < rows.size(); i++) {

			// This relies on collectAsList returning rows in the same order as queryList, so index
			// i pairs each original query with its features. A duplicate query overwrites the
			// earlier result but keeps the earlier position in the map.
			String queryString = queryList.get(i);
			// Only the features column was selected, so it is at index 0.
			Vector features = rows.get(i).getAs(0);

			
			double predictedLabel = nbModel.predict(features);
			
			/*
			 * Get the probability of the feature vector with all the labels
			 */
			LinkedHashMap<Double, Double> probabilityMap = predictProbabilities(nbModel, features);
			
			// The rule-based status uses the original query text, not the stemmed text.
			double status = ruleBasedApprovalPrediction.predictApprovalStatus(queryString);

			predictionMap.put(queryString, new NBResult(predictedLabel, probabilityMap, status));
		}

        return predictionMap;
    }
    
    /*
     * Returns: LinkedHashMap of predicted probabilities for all labels
     * Map<Double (Label), Double probability>
     */
    private static LinkedHashMap<Double, Double> predictProbabilities(NaiveBayesModel nbModel, Vector features) {

        // The entries of this vector are in the same order as labels(), so index i pairs each
        // probability with its label.
        Vector modelProbabilities = nbModel.predictProbabilities(features);
        /*
		 * Get all labels in the model
         */
        double[] labels = nbModel.labels();

        double[] probabilities = modelProbabilities.toArray();

        LinkedHashMap<Double, Double> probabilityMap = new LinkedHashMap<>();

        for (int i = 0; i < labels.length; i++) {
            // The probability is rounded to two decimals and then scaled to a percentage, e.g.
            // 0.8765 becomes "0.88" and then 88.0. Binary arithmetic can leave a tail, e.g. 0.29 *
            // 100 gives 28.999999999999996.
            String prob = CoreUtils.getTwoDecimalFormat().format(probabilities[i]);
            probabilityMap.put(labels[i], (Double.valueOf(prob)) * 100);
        }

        return probabilityMap;
    }

    /*
     * Builds a label/sentence data frame from the raw rows and preprocesses it
     */
    public static DataFrame doTrainPreprocessing(JavaRDD<Row> rawData, AlgorithmParameters nbParams)
            throws MLException {
        // The column order and the IntegerType label must match RowFactory.create in
        // InputDataToRawDataImpl and the getInt(0) in convertDfToLabeledPoint.
        StructType schema = new StructType(new StructField[]{
            new StructField("label", DataTypes.IntegerType, false, Metadata.empty()),
            new StructField(NaiveBayesClassificationImpl2.SENTENCE, DataTypes.StringType, false, Metadata.empty())
        });
        SQLContext sqlContext = SparkUtils.getInstance().getSQLContext();
        DataFrame sentenceDataFrame = sqlContext.createDataFrame(rawData, schema);
        return NaiveBayesClassificationImpl2.prePreprocessing(sentenceDataFrame, nbParams);
    }

    /*
     * Method to do preprocessing on dataframe.
	 * 1. Tokenize the input and convert to a new column
     * 2. Remove stop words
     * 3. HashingTF on tokens, 2-grams and 3-grams
     * 4. Assemble the hashed columns into a features vector
     */
    private static DataFrame prePreprocessing(DataFrame inputDataFrame, AlgorithmParameters nbParams) throws MLException {
        /*
		 * Instantiate pre-processor
         */
        Preprocessor preProcessor = new Preprocessor();
        /*
		 * Extract stop words from algorithm parameters
         */
        List<String> stopWords = nbParams.getStopWords();

        /* Do transformations on the raw data
		 * Tokenize the words
		 * --------------------------------------------------------------
		 * ----------------------
		 * | label| sentence| words|
		 * ----------------------------------------------------------------
		 * | 1|this is a sent...|[this, is, a, sen...|
		 * -------------------------------------------------------------------
		 * -------------------
         */
        preProcessor
                .setInputCol(NaiveBayesClassificationImpl2.SENTENCE)
                .tokenize(NaiveBayesClassificationImpl2.WORDS, nbParams.getMinTokenLength());

        /*
		 * Remove stopwords --------------------------------------------------
		 * ----------------------- ------------------------- | label|
		 * sentence| words| tokens|
		 * --------------------------------------------------------------------
		 * ------------------- |
		 * 1|this is a sent...|[this, is, a, sen...|[sentence, ......] |
		 * --------------------------------------------------------------------
		 * -------------------
         */
        preProcessor
                .setInputCol(NaiveBayesClassificationImpl2.WORDS)
                .removeStopWord(NaiveBayesClassificationImpl2.TOKENS, stopWords, null);

        /*
		 * Hash the tokens into a term frequency vector
         */
        preProcessor
                .setInputCol(NaiveBayesClassificationImpl2.TOKENS)
                .hashingTF(NaiveBayesClassificationImpl2.HASHING_TF);

        // The n-gram steps below read the tokens column produced by this pass, so it must run
        // first.
        DataFrame processed_dataframe = preProcessor.doProcess(inputDataFrame);

        /*
		 * Build 2-grams from the tokens and hash them
         */
        preProcessor
                .setInputCol(NaiveBayesClassificationImpl2.TOKENS)
                .ngramTransformer(NaiveBayesClassificationImpl2.NGRAM2, 2)
                .hashingTF(NaiveBayesClassificationImpl2.HASHING_TF2);

        processed_dataframe = preProcessor.doProcess(processed_dataframe);

        /*
		 * Build 3-grams from the tokens and hash them
         */
        preProcessor
                .setInputCol(NaiveBayesClassificationImpl2.TOKENS)
                .ngramTransformer(NaiveBayesClassificationImpl2.NGRAM3, 3)
                .hashingTF(NaiveBayesClassificationImpl2.HASHING_TF3);
        /*
		 * Assemble the three hashed columns into the features column
         */
        preProcessor.vectorAssembler(new String[]{NaiveBayesClassificationImpl2.HASHING_TF,
            NaiveBayesClassificationImpl2.HASHING_TF2, NaiveBayesClassificationImpl2.HASHING_TF3}, NaiveBayesClassificationImpl2.FEATURES);

        // The features vector holds the unigram, 2-gram and 3-gram hashes in this order, and
        // training and queries share this order.
        processed_dataframe = preProcessor.doProcess(processed_dataframe);

        return processed_dataframe;
    }

    /*
	 * Returns the error rate @param: NaiveBayesModel model :- the loaded model
	 * @param:JavaRDD<LabeledPoint> testData
	 * @returns: fraction of misclassified elements
     */
    private static double getError(final NaiveBayesModel model, JavaRDD<LabeledPoint> testData) {
        // The lambdas are cast to Serializable so that Spark can ship them, along with the
        // captured model, to executors.
        JavaPairRDD<Double, Double> predictionAndLabel = testData.mapToPair(
                (PairFunction<LabeledPoint, Double, Double> & Serializable) (LabeledPoint po) -> {
                    return new Tuple2<>(model.predict(po.features()), po.label());
                });
        // The result is the misclassified fraction, e.g. 3 wrong out of 20 gives 0.15. With an
        // empty test set this is 0.0 / 0, so the result is NaN.
        return (double) 1 * predictionAndLabel.filter((Function<Tuple2<Double, Double>, Boolean> & Serializable) (Tuple2<Double, Double> pl) -> {
                    return !pl._1().equals(pl._2());
                }).count() / testData.count();
    }

    /*
	 * Converts the data frame to javardd of LabeledPoints as defined in mllib
	 * @param : dataFrame: converts data frame
	 * @returns: Javardd of labeledPoints
     */
    private static JavaRDD<LabeledPoint> convertDfToLabeledPoint(DataFrame dataFrame) {
        return dataFrame.select(dataFrame.col(NaiveBayesClassificationImpl2.LABEL_NAME),
                dataFrame.col(NaiveBayesClassificationImpl2.FEATURES))
                .javaRDD().map((Function<Row, LabeledPoint> & Serializable) (Row item) -> {
                    // The int label is turned into a double for LabeledPoint, e.g. 2 becomes 2.0.
                    return new LabeledPoint(Double.parseDouble(String.valueOf(item.getInt(0))),
                            (Vector) item.get(1));
                });
    }

    /*
	 * Inner class to convert to raw data. It implements the java function which
	 * will be called while mapping
     */
    private class InputDataToRawDataImpl implements Function<String, Row> {

        // Delimiter String
        private String delimiter = ",";

        /*
		 * Constructor which takes delimiter
		 */
        public InputDataToRawDataImpl(String delimiter) {
            // This is an inner class, so every instance Spark ships to executors carries the
            // enclosing object, which must therefore be serializable too.
            this.delimiter = delimiter;
        }

        /*
		 * Method which will called by mapper Returns Row formatted in the way
		 * below in use for mllib and spark dataframe: |---label---|-----------
		 * sentence-------------|
         */
        @Override
        public Row call(String inputData) throws Exception {
            // String.split treats the delimiter as a regular expression, so characters such as "|"
            // or "." split differently than as literal text. The line splits at its first
            // delimiter only, so the sentence keeps any delimiter of its own, and a line with no
            // delimiter throws ArrayIndexOutOfBoundsException.
            String[] dataPoint = inputData.split(delimiter, 2);
            // The label is parsed as a double and then truncated to int below, so "2.7" becomes 2
            // and "-1.5" becomes -1.
            Double label = Double.parseDouble(dataPoint[0]);
            /*
			 * Stem the sentence
             */
            String sentence = NLPUtils.stemSentence(dataPoint[1].trim());
            // The value order must match the schema in doTrainPreprocessing: an int label first,
            // then the sentence.
            return RowFactory.create(label.intValue(), sentence);
        }

    }
}
