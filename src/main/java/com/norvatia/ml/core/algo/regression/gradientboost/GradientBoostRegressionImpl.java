/*
 * Trains a Spark MLlib gradient-boosted regression tree model and answers prediction queries with
 * it. createModel reads the training DataFrame, checks it, turns it into LabeledPoints, splits it
 * into training and test parts, trains the model, stores the test RMSE from getError, and saves
 * the model under the model directory. runModel loads the model from that same path, so
 * createModel must have run for that path first. It builds query rows from a file, a string or a
 * list, then optionally applies dataset-property replacements and column drops. predict then
 * scores each row and maps the original query text to its prediction.
 */
package com.norvatia.ml.core.algo.regression.gradientboost;

import com.norvatia.ml.algo.regression.gradientboost.AlgorithmParameters;
import com.norvatia.ml.algo.regression.gradientboost.GBRQuery;
import com.norvatia.ml.algo.regression.gradientboost.GBRTrainer;
import com.norvatia.ml.algo.regression.gradientboost.GradientBoostRegression;
import com.norvatia.ml.algo.regression.gradientboost.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.tree.GradientBoostedTrees;
import org.apache.spark.mllib.tree.configuration.Algo;
import org.apache.spark.mllib.tree.configuration.BoostingStrategy;
import org.apache.spark.mllib.tree.impurity.Variance;
import org.apache.spark.mllib.tree.model.GradientBoostedTreesModel;
import org.apache.spark.sql.DataFrame;

import scala.Tuple2;

/**
 * The Class GradientBoostRegressionImpl.
 */
public class GradientBoostRegressionImpl implements GradientBoostRegression, Serializable
{
    
    /* (non-Javadoc)
     * @see com.norvatia.ml.algo.regression.gradientboost.GradientBoostRegression#createModel(com.norvatia.ml.algo.regression.gradientboost.GBRTrainer)
     */
    @Override
    public void createModel(GBRTrainer trainer) throws MLException
    {
        // When the trainer supplies no algorithm parameters, a default AlgorithmParameters object
        // provides iterations, depth, bins and impurity.
        AlgorithmParameters gbrParams = trainer.getAlgorithmParams();
        if (gbrParams == null)
        {
            gbrParams = new AlgorithmParameters();
        }
        // The categorical feature map is built from the dataset property file in the model path
        // and is later handed to the tree strategy.
        final String dataSetPropPath = trainer.getTrainerParams().getDataProcessorObject().getModelDetails().getModelPath() + File.separator
                + Utils.Filename.DATASET_PROP_FILE.getName();
        final Map<Integer, Integer> categoricalFeaturesInfo = trainer.getTrainerParams().getDataProcessorObject().getDataObject()
                .constructCategorialFeaturesHashMap(dataSetPropPath);

        final DataFrame dataFrame = (DataFrame) trainer.getTrainerParams().getDataProcessorObject().getDataObject().getDataFrame();
        final JavaRDD<String> inputDataSet = CoreUtils.convertDFtoJavaRDDString(dataFrame, trainer.getTrainerParams().getDataProcessorObject().getDelimiterString());
        // A true result from validateData aborts training before any conversion to LabeledPoints
        // happens.
        if (CoreUtils.validateData(inputDataSet, trainer.getTrainerParams().getDataProcessorObject().getDelimiter()))
        {
            throw new MLException(GradientBoostRegressionImpl.class + " Input data is not in expected format");
        }
        final JavaRDD<LabeledPoint> inputData = CoreUtils.convertRDDStringToLabeledPoint(inputDataSet, trainer.getTrainerParams().getDataProcessorObject().getDelimiter());

        // The weights 0.7 and 0.3 give proportional, not exact, sizes, and no seed is passed, so
        // the split changes between runs; for example, 1000 rows give roughly 700 training and 300
        // test rows.
        final JavaRDD<LabeledPoint>[] splits = inputData.randomSplit(new double[] { 0.7, 0.3 });
        final JavaRDD<LabeledPoint> trainingData = splits[0];
        final JavaRDD<LabeledPoint> testData = splits[1];

        BoostingStrategy boostingStrategy = BoostingStrategy.defaultParams(Algo.Regression());
        boostingStrategy.setNumIterations(gbrParams.getNumIterations());
        boostingStrategy.getTreeStrategy().setMaxDepth(gbrParams.getMaxDepth());
        boostingStrategy.getTreeStrategy().setMaxBins(gbrParams.getMaxBins());

        // The impurity is only set when the parameter equals "variance" in any letter case; any
        // other value keeps the impurity that defaultParams chose.
        if (gbrParams.getImpurity().equalsIgnoreCase("variance"))
        {
            boostingStrategy.getTreeStrategy().setImpurity(Variance.instance());
        }
        boostingStrategy.treeStrategy().setCategoricalFeaturesInfo(categoricalFeaturesInfo);

        final GradientBoostedTreesModel model = GradientBoostedTrees.train(trainingData, boostingStrategy);

        // The RMSE is measured only on the held-out 30% split, so it reflects rows the model never
        // saw during training.
        final Double RMSETest = getError(model, testData);

        trainer.getModelDetails().setRMSETest(RMSETest);


        // This path and the Windows check must match the loading code in runModel, because a model
        // written by Java serialization cannot be read with GradientBoostedTreesModel.load, and
        // the reverse also fails.
        final String modelPath = trainer.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName();
        if(Utils.isWindows()) 
            CoreUtils.writeObjectIntoDisk(model, modelPath);
        else
            model.save(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
        
    }

    
    /**
     * Gets the error.
     *
     * @param model the model
     * @param testData the test data
     * @return the error
     */
    private double getError(final GradientBoostedTreesModel model, JavaRDD<LabeledPoint> testData)
    {
        // Each test point becomes a pair whose first element is the model's prediction and whose
        // second is the true label.
        JavaPairRDD<Double, Double> predictionAndLabel = testData.mapToPair(
                new PairFunction<LabeledPoint, Double, Double>() 
                {
                    @Override
                    public Tuple2<Double, Double> call(LabeledPoint p)
                    {
                        return new Tuple2<Double, Double>(model.predict(p.features()), p.label());
                    }
                });

        // The squared differences are summed and divided by the test row count, and the square
        // root is then taken; for example, predictions 3 and 5 against labels 2 and 5 give (1 + 0)
        // / 2 = 0.5, and sqrt(0.5) ≈ 0.707.
        Double meanSquaredError = predictionAndLabel.map(
                new Function<Tuple2<Double, Double>, Double>()
                {

                    @Override
                    public Double call(Tuple2<Double, Double> pl)
                    {
                        Double diff = pl._1() - pl._2();
                        return diff * diff;
                    }
                }).reduce(new Function2<Double, Double, Double>()
                {
                    @Override
                    public Double call(Double a, Double b)
                    {
                        return a + b;
                    }
                }) / testData.count();

        return Math.sqrt(meanSquaredError);
    }


    /* (non-Javadoc)
     * @see com.norvatia.ml.algo.regression.gradientboost.GradientBoostRegression#runModel(com.norvatia.ml.algo.regression.gradientboost.GBRQuery)
     */
    @Override
    public void runModel(GBRQuery query) throws MLException
    {
        // When no dataset property file exists, dataSetProp stays an empty Properties object and
        // the replacement steps below are skipped.
        final String dataSetPropFilePath = query.getModelDetails().getModelPath() + File.separator + Utils.Filename.DATASET_PROP_FILE.getName();
        Properties dataSetProp = new Properties();
        final File propFile = new File(dataSetPropFilePath);
        if (propFile.exists())
        {
            dataSetProp = Utils.loadProperties(dataSetPropFilePath);
        }
        final QueryParameters queryParams = query.getQueryParams();
        final String modelPath = query.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName();
        final GradientBoostedTreesModel loadModel;
        if(Utils.isWindows())
            loadModel = (GradientBoostedTreesModel) CoreUtils.readObjectFromDisk(modelPath);
        else
            loadModel = GradientBoostedTreesModel.load(SparkUtils.getInstance().getSparkContext().sc(), modelPath);

        final QueryResult gbrResults = new QueryResult();
        final List<String> columnDropList = queryParams.getColumnDropList();
        LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<>();
        DataFrame queryAsDF = null;
        List<String> queryAsList = new ArrayList<>();
        // For file queries a DataFrame is read only when columns must be dropped, but the raw
        // lines are always read, because they become the keys of the result map.
        if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID())
        {
            if (columnDropList != null)
            {
                queryAsDF = SparkUtils.getInstance().getSQLContext().read().format("com.databricks.spark.csv").option("inferSchema", "true").option("header", String.valueOf(false))
                        .option("delimiter", query.getModelDetails().getDelimiterString()).load(queryParams.getQueryFilePath());
            }
            queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());
        }
        else
        {
            // A string query yields one row and a list query uses the caller's list; any other
            // query type leaves queryAsList empty, so nothing is predicted.
            if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID())
            {
                queryAsList.add(queryParams.getQueryString());
            }
            else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID())
            {
                queryAsList = queryParams.getQueryList();
            }
            if (columnDropList != null)
            {
                JavaRDD<String> queryAsRDD = SparkUtils.getInstance().getSparkContext().parallelize(queryAsList);
                queryAsDF = CoreUtils.createDFFromJavaRDDString(queryAsRDD, query.getModelDetails().getDelimiter());
            }
        }
        // The position of the value replacement depends on the drop list. It runs before dropping
        // unless the list's text mentions the PCA or correlation property name, and then it runs
        // after dropping, on the reduced columns. The check is a substring test on the list's
        // toString output.
        if (columnDropList != null)
        {
            final String listAsString = columnDropList.toString();
            final String pca = Trainer.PropertyFields.PCA.getPropertyName();
            final String correlation = Trainer.PropertyFields.CORRELATION.getPropertyName();
            if (propFile.exists() && !listAsString.contains(pca) && !listAsString.contains(correlation))
            {
                queryAsDF = CoreUtils.findAndReplaceInQuery(queryAsDF, dataSetProp);
            }
            queryAsDF = CoreUtils.dropColumns(queryAsDF, columnDropList, query.getModelDetails().getDelimiter(), query.getModelDetails().getDelimiterString());
            if (listAsString.contains(pca) || listAsString.contains(correlation))
            {
                queryAsDF = CoreUtils.findAndReplaceInQuery(queryAsDF, dataSetProp);
            }
        }
        else
        {
            // Without a drop list, a DataFrame is only built when replacements must be applied;
            // otherwise queryAsDF stays null and predict uses the raw rows.
            if (propFile.exists())
            {
                queryAsDF = CoreUtils.findAndReplaceInQuery(CoreUtils.createDFFromJavaRDDString(SparkUtils.getInstance().getSparkContext().parallelize(queryAsList),
                        query.getModelDetails().getDelimiter()), dataSetProp);
            }
        }
        // The untransformed rows are passed alongside the transformed DataFrame so that the
        // results are keyed by the text the caller supplied.
        predictionMap = predict(loadModel, queryAsDF, queryAsList, dataSetProp, propFile, query.getModelDetails().getDelimiter(), query.getModelDetails().getDelimiterString());
        gbrResults.setPredictionMap(predictionMap);
        query.setQueryResult(gbrResults);
    }

    /**
     * Predict.
     *
     * @param loadModel the load model
     * @param queryAfterTransform the query after transform
     * @param listQueryWithoutTransform the list query without transform
     * @param dataSetProp the data set prop
     * @param propFile the prop file
     * @param delimiter the delimiter
     * @param delimiterString the delimiter string
     * @return the linked hash map
     * @throws MLException the ML exception
     */
    private LinkedHashMap<String, Double> predict(final GradientBoostedTreesModel loadModel, DataFrame queryAfterTransform, List<String> listQueryWithoutTransform, Properties dataSetProp,
            File propFile, String delimiter, String delimiterString) throws MLException
    {
        // Transformed rows are collected to the driver as delimited strings. They are matched to
        // listQueryWithoutTransform by index, so both lists must have the same length and order.
        List<String> listQuery = new ArrayList<>();
        LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<>();
        if (queryAfterTransform != null)
        {
            listQuery = CoreUtils.convertDFtoJavaRDDString(queryAfterTransform, delimiterString).collect();
        }
        else
        {
            listQuery = listQueryWithoutTransform;
        }
        for (int row = 0; row < listQuery.size(); row++)
        {
            // String.split treats the delimiter as a regular expression, and trailing empty fields
            // are dropped, so a row ending in delimiters yields fewer features than columns.
            final String[] splitter = listQuery.get(row).split(delimiter);
            final double[] features = new double[splitter.length];
            for (int i = 0; i < splitter.length; i++)
            {
                splitter[i] = splitter[i].trim();
                // A blank field stops the whole query; the message gives its zero-based column
                // index and the original, untransformed row text.
                if (splitter[i].isEmpty())
                {
                    throw new MLException(this.getClass() + " : Value missing in " + i + " column in the given query " + '\"' + listQueryWithoutTransform.get(row) + '\"');
                }
                // A non-numeric field makes Double.parseDouble throw NumberFormatException, which
                // is not wrapped in MLException.
                features[i] = Double.parseDouble((splitter[i].trim()));
            }
            final Vector featureVector = Vectors.dense(features);
            // The prediction is formatted with CoreUtils.getTwoDecimalFormat and parsed back into
            // a Double. Duplicate query strings share one map entry: the later prediction
            // overwrites the earlier one, and the entry keeps its first position.
            predictionMap.put(listQueryWithoutTransform.get(row), Double.valueOf(CoreUtils.getTwoDecimalFormat().format(loadModel.predict(featureVector))));
        }
        return predictionMap;
    }

}
