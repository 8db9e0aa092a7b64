/*
 * Trains and queries Spark MLlib gradient-boosted tree classifiers over delimited text data.
 * createModel takes the dataset from the trainer's data processor, preprocesses and validates it,
 * and splits it into training and test rows by stratified sampling. It then trains with a
 * BoostingStrategy built from the algorithm parameters, records accuracy from the test error and
 * saves the model under the model path. runModel reloads the model from that path, gathers query
 * rows, applies column drops and dataset-property replacements, and hands them to getPredictions,
 * which parses each row into a dense vector and maps each prediction back to a term. The dataset
 * properties file under the model path supplies categorical feature info during training and the
 * value-to-term mapping during querying.
 */
package com.norvatia.ml.core.algo.classification.gradientboost;

import com.norvatia.ml.algo.classification.gradientboost.AlgorithmParameters;
import com.norvatia.ml.algo.classification.gradientboost.GBCQuery;
import com.norvatia.ml.algo.classification.gradientboost.GBCTrainer;
import com.norvatia.ml.algo.classification.gradientboost.GradientBoostClassification;
import com.norvatia.ml.algo.classification.gradientboost.QueryResult;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.tree.GradientBoostedTrees;
import org.apache.spark.mllib.tree.configuration.Algo;
import org.apache.spark.mllib.tree.configuration.BoostingStrategy;
import org.apache.spark.mllib.tree.impurity.Entropy;
import org.apache.spark.mllib.tree.impurity.Gini;
import org.apache.spark.mllib.tree.model.GradientBoostedTreesModel;
import org.apache.spark.sql.DataFrame;

import scala.Tuple2;

/**
 * Serializable matters because the anonymous Spark functions in getError are non-static inner
 * classes that capture this instance, so Spark must serialize it along with each closure.
 */
public class GradientBoostClassificationImpl implements GradientBoostClassification, Serializable{

    public void createModel(GBCTrainer trainer) throws MLException {

        AlgorithmParameters gbcParams = trainer.getAlgorithmParams();

        // When the trainer supplies no algorithm parameters, a default AlgorithmParameters
        // instance provides depth, bins, iterations, classes and impurity.
        if(null==gbcParams) {
            gbcParams = new AlgorithmParameters();
        }

        String dataSetPropPath = trainer.getTrainerParams().getDataProcessorObject().getModelDetails().getModelPath()
                + File.separator + Utils.Filename.DATASET_PROP_FILE.getName();

        final Map<Integer, Integer> categoricalFeaturesInfo =
                trainer.getTrainerParams().getDataProcessorObject().getDataObject().constructCategorialFeaturesHashMap(dataSetPropPath);

        DataFrame dataFrame = (DataFrame)trainer.getTrainerParams().getDataProcessorObject().getDataObject().getDataFrame();

        JavaRDD<String> inputData= CoreUtils.convertDFtoJavaRDDString(dataFrame,
                trainer.getTrainerParams().getDataProcessorObject().getDelimiterString());

        inputData = CoreUtils.preProcess(inputData, trainer.getModelDetails().getColumnNameSpecified());

        // A true result from validateData is treated as malformed input and aborts training before
        // any sampling.
        if(CoreUtils.validateData(inputData, trainer.getTrainerParams().getDataProcessorObject().getDelimiter())) {
            throw new MLException(GradientBoostClassificationImpl.class + " Input data is not in expected format");
        }

        // Takes an exact stratified 70% sample, collects it to the driver and re-parallelizes it,
        // so the whole training sample must fit in driver memory.
        JavaRDD<String> train = SparkUtils.getInstance().getSparkContext().parallelize(StratifiedSampling.getSampleExact(inputData,
                0.7,trainer.getModelDetails().getDelimiter()).collect());

        final JavaRDD<LabeledPoint> trainingData=CoreUtils.convertRDDStringToLabeledPoint(train,
                trainer.getTrainerParams().getDataProcessorObject().getDelimiter());

        // The test set is whatever the training sample did not take; subtract removes every equal
        // line, so a row duplicated in the data and sampled once never reaches the test set. When
        // nothing remains, a separate 30% stratified sample is used instead, and it can overlap
        // the training rows.
        JavaRDD<String> test = inputData.subtract(train);
        if(test.isEmpty()) {
            test = SparkUtils.getInstance().getSparkContext().parallelize(StratifiedSampling.getSampleExact(inputData,
                    0.3,trainer.getModelDetails().getDelimiter()).collect());
        }

        // spliting the input data into training and test
        JavaRDD<LabeledPoint> testData=CoreUtils.convertRDDStringToLabeledPoint(test,
                trainer.getTrainerParams().getDataProcessorObject().getDelimiter());

        final Integer maxDepth = gbcParams.getMaxDepth();

        final Integer maxBins = gbcParams.getMaxBins();

        final Integer numIterations = gbcParams.getNumIterations();

        // The map may carry the class count under key -1; it is removed so MLlib does not treat -1
        // as a feature index, and only when absent is numClasses taken from the parameters.
        Integer numClasses=categoricalFeaturesInfo.get(-1);

        if(categoricalFeaturesInfo.get(-1)!=null){
            numClasses=categoricalFeaturesInfo.get(-1);
            categoricalFeaturesInfo.remove(-1);
        }
        else{
            numClasses = gbcParams.getNumClasses();
        }

        categoricalFeaturesInfo.remove(-1);

        // Build model with given training data
        BoostingStrategy boostingStrategy= BoostingStrategy.defaultParams(Algo.Classification());
        // Starts from MLlib's classification defaults and overrides only iterations, tree depth,
        // bin count and class count.
        boostingStrategy.setNumIterations(numIterations);
        boostingStrategy.getTreeStrategy().setMaxDepth(maxDepth);
        boostingStrategy.getTreeStrategy().setMaxBins(maxBins);
        boostingStrategy.getTreeStrategy().setNumClasses(numClasses);

        // Matching is case-insensitive, and any impurity string other than gini selects Entropy.
        if(gbcParams.getImpurity().equalsIgnoreCase("gini")) {
            boostingStrategy.getTreeStrategy().setImpurity(Gini.instance());
        }
        else {
            boostingStrategy.getTreeStrategy().setImpurity(Entropy.instance());
        }
        boostingStrategy.treeStrategy().setCategoricalFeaturesInfo(categoricalFeaturesInfo);

        // Initialize Gradient Boosting trainer to build a decision tree using the training data
        final GradientBoostedTreesModel model=GradientBoostedTrees.train(trainingData, boostingStrategy);

        // Error calculation in test data and calculate test error
        Double testErr = getError(model, testData);

        // Accuracy is a percentage: with 6 misclassified rows out of 40, testErr is 0.15 and
        // accuracy is 85.0.
        trainer.getModelDetails().setAccuracy((1-testErr)*100);

        String modelPath = trainer.getModelDetails().getModelPath()
                + File.separator + Utils.Filename.MODEL_DIR.getName();

        // Windows uses plain object serialization via CoreUtils, while other systems use MLlib's
        // own save format; runModel makes the same choice, so loading must run on the same kind of
        // OS as saving.
        if (Utils.isWindows()){
            CoreUtils.writeObjectIntoDisk(model, modelPath);
        } else {
            //save the model
            model.save(SparkUtils.getInstance().getSparkContext().sc(),
                   modelPath);
        }

    }

    /**
     * Pairs each test point's prediction with its label, counts the pairs that differ and divides
     * by the test size; multiplying by 1.0 forces floating-point division, so 6 mismatches over 40
     * rows give 0.15 rather than 0.
     */
    private Double getError(final GradientBoostedTreesModel model, JavaRDD<LabeledPoint> testData) {

     JavaPairRDD<Double, Double> predictionAndLabel=testData.mapToPair(new PairFunction<LabeledPoint, Double, Double>() {

        @Override
        public Tuple2<Double, Double> call(LabeledPoint p) {
            return new Tuple2<Double, Double>(model.predict(p.features()), p.label());
        }
    });
     return 1.0 * predictionAndLabel.filter(new Function<Tuple2<Double, Double>, Boolean>() {
        @Override
        public Boolean call(Tuple2<Double, Double> pl) {
            // Double.equals compares exactly, which works because predictions and labels are both
            // class indices such as 0.0 or 1.0.
            return !pl._1().equals(pl._2());
        }
    }).count() / testData.count();
}

    @SuppressWarnings("unchecked")
    @Override
    public void runModel(GBCQuery query) throws MLException {

        // The dataset properties file is optional; if it is missing, dataSetProp stays empty and
        // no term replacement happens.
        String dataSetPropFilePath = query.getModelDetails().getModelPath() +
                File.separator +
                Utils.Filename.DATASET_PROP_FILE.getName();
        Properties dataSetProp = new Properties();
        File propFile = new File(dataSetPropFilePath);
        if(propFile.exists()){
            dataSetProp = Utils.loadProperties(dataSetPropFilePath);
        }

        QueryParameters queryParams = query.getQueryParams();

        String modelPath = query.getModelDetails().getModelPath()+ File.separator +
                Utils.Filename.MODEL_DIR.getName();
        GradientBoostedTreesModel loadModel = null;

        if(Utils.isWindows()) {
            loadModel = (GradientBoostedTreesModel) CoreUtils.readObjectFromDisk(modelPath);
        } else {
            loadModel = GradientBoostedTreesModel.load(
                    SparkUtils.getInstance().getSparkContext().sc(), modelPath);
        }
        QueryResult gbcResults=new QueryResult();

        List<String> columnDropList = queryParams.getColumnDropList();
        DataFrame queryAsDF = null;
        LinkedHashMap<String,String> predictionMap = new LinkedHashMap<String, String>();
        List<String> queryAsList = new ArrayList<String>();

        // query type 3: file, 1: single string, 2: list
        if(queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()){

            // For a file query, a DataFrame is built only when columns must be dropped; spark-csv
            // reads it without a header and with an inferred schema.
            if(columnDropList != null){
                queryAsDF = SparkUtils.getInstance().getSQLContext().read()
                        .format("com.databricks.spark.csv")
                        .option("inferSchema", "true")
                        .option("header", String.valueOf(false))
                        .option("delimiter", query.getModelDetails().getDelimiterString())
                        .load(queryParams.getQueryFilePath());
            }

            // The raw lines are always kept, since they become the keys of the prediction map
            // regardless of any transformation.
            queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());

        } else {
            // A query type that matches neither STRING nor LIST leaves the list empty, producing
            // an empty prediction map.
            if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
               queryAsList.add(queryParams.getQueryString());

		    } else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
		    	queryAsList = queryParams.getQueryList();
		    }
		    if(columnDropList != null){
                JavaRDD<String>queryAsRDD = SparkUtils.getInstance().getSparkContext().parallelize(queryAsList);
                queryAsDF = CoreUtils.createDFFromJavaRDDString(queryAsRDD,
                        query.getModelDetails().getDelimiter());
            }
		}

        if(columnDropList != null) {
            String listAsString = columnDropList.toString();
            String pca = (Trainer.PropertyFields.PCA.getPropertyName());
            String correlation = (Trainer.PropertyFields.CORRELATION.getPropertyName());
            // Order matters: when the drop list mentions neither PCA nor correlation, replacements
            // run before dropping; when it mentions either, they run after. The check is a
            // substring test on the list's string form.
            if(propFile.exists() && (!listAsString.contains(pca))
                    && (!listAsString.contains(correlation))){
                queryAsDF = CoreUtils.findAndReplaceInQuery(queryAsDF,dataSetProp);
            }

            queryAsDF = CoreUtils.dropColumns(queryAsDF, columnDropList,
                    query.getModelDetails().getDelimiter(),
                    query.getModelDetails().getDelimiterString());

            if(listAsString.contains(pca) || listAsString.contains(correlation)){
                queryAsDF = CoreUtils.findAndReplaceInQuery(queryAsDF,dataSetProp);
            }
        } else {
            // With no drop list but a properties file present, the raw rows are turned into a
            // DataFrame solely so their terms can be replaced; with neither, queryAsDF stays null
            // and the raw rows are parsed directly.
            if(propFile.exists()){
                queryAsDF = CoreUtils.createDFFromJavaRDDString(SparkUtils.getInstance().getSparkContext()
                                .parallelize(queryAsList),
                        query.getModelDetails().getDelimiter());
                queryAsDF = CoreUtils.findAndReplaceInQuery(queryAsDF,dataSetProp);
            }
        }

        predictionMap=getPredictions(loadModel, queryAsDF, queryAsList, dataSetProp, propFile,
        		query.getModelDetails().getDelimiter(), query.getModelDetails().getDelimiterString());

        gbcResults.setPredictionMap(predictionMap);
        query.setQueryResult(gbcResults);

    }

    @SuppressWarnings("unchecked")
	private LinkedHashMap<String,String> getPredictions(GradientBoostedTreesModel loadModel, DataFrame queryAfterTransform,
    		List<String> listQueryWithoutTransform, Properties dataSetProp, File propFile,
    		String delimiter, String delimiterString)
            throws MLException {

    	List<String> listQuery = new ArrayList<String>();

    	LinkedHashMap<String,String> predictionMap = new LinkedHashMap<String, String>();

    	// Transformed rows come back in collected order, and the loop below assumes row i still
    	// matches raw query i when looking up the map key.
    	if (queryAfterTransform != null){
    		listQuery = CoreUtils.convertDFtoJavaRDDString(queryAfterTransform, delimiterString)
    				.collect();
    	} else {
    		listQuery = listQueryWithoutTransform;
    	}

    	for(int row = 0; row < listQuery.size();row++) {

    		// String.split treats the delimiter as a regular expression; every field is trimmed,
    		// an empty field aborts with the raw query in the message, and non-numeric text fails
    		// in parseDouble.
    		String[] splitter = listQuery.get(row).split(delimiter);
    		double[] features = new double[splitter.length];

    		for (int i = 0; i < splitter.length; i++) {
    			splitter[i] = splitter[i].trim();
				if (splitter[i].isEmpty()) {
					throw new MLException(this.getClass() + " : " +
							"Value missing in " + i + " column in the given "
							+ "query \"" + listQueryWithoutTransform.get(row) + "\"");
				}
    			features[i] = Double.parseDouble(splitter[i]);
    		}

    		Vector featureVector = Vectors.dense(features);

    		// Rounds the prediction to at most two decimals, so 1.0 is formatted as "1" and parsed
    		// back to 1.0.
    		DecimalFormat twoDForm = new DecimalFormat("#.##");
    		Double output = Double.valueOf(twoDForm.format(loadModel.predict(featureVector)));

    		//check dataSetPropFilepath and if exists replace the terms
    		if(propFile.exists()){

				// Converts the predicted class to an int and scans the properties for a key that
				// starts with "0" plus the separator and whose value is that integer. The text
				// after the prefix is the returned term, and the last matching entry in iteration
				// order wins. If no entry matches, key stays empty, the split yields one element
				// and reading index 1 throws.
				Integer value = output.intValue();
				String key = "";
				Map<String,String> mapFromProp = (Map)dataSetProp;
				for (Map.Entry<String, String> entry : mapFromProp.entrySet()) {
    				if (entry.getValue().equals(String.valueOf(value))
    						&& (entry.getKey().startsWith("0" + CoreUtils.getSeparator()))) {
    					key = entry.getKey();
    				}
    			}
				String[] queryOutput = key.split("0" + CoreUtils.getSeparator());
				// Results are keyed by the untransformed query row, so identical query rows
				// collapse into one entry, and the LinkedHashMap keeps first-insertion order.
				predictionMap.put(listQueryWithoutTransform.get(row), queryOutput[1]);
			} else {
    			predictionMap.put(listQueryWithoutTransform.get(row), String.valueOf(output));
    		}

		}

    	// The map holds either mapped terms, when the properties file exists, or the rounded
    	// numeric prediction as text.
    	return predictionMap;
    }

}
