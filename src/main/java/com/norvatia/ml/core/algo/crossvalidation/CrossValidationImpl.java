/*
 * Trains a Spark ML model with k-fold cross-validation over a parameter grid and answers queries
 * with it. createModel loads the training CSV and turns its first column into the label and the
 * rest into a feature vector through an RFormula. It builds a numeric query frame from a string, a
 * list or a file via the convertIntoDataFrame overloads and transform. It then picks an estimator,
 * grid and evaluator by algorithm, fits a CrossValidator and predicts the queries. A sample from
 * StratifiedSampling is scored by mean squared error, and the per-query predictions, best
 * parameters and accuracy go into a QueryResult set on the query.
 */
package com.norvatia.ml.core.algo.crossvalidation;

import com.norvatia.ml.algo.crossvalidation.AlgorithmParameters;
import com.norvatia.ml.algo.crossvalidation.CVQuery;
import com.norvatia.ml.algo.crossvalidation.CrossValidation;
import com.norvatia.ml.algo.crossvalidation.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.statistics.stratifiedsampling.StratifiedSampling;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.spark.api.java.JavaDoubleRDD;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.ml.classification.LogisticRegression;
import org.apache.spark.ml.classification.NaiveBayes;
import org.apache.spark.ml.classification.RandomForestClassifier;
import org.apache.spark.ml.evaluation.BinaryClassificationEvaluator;
import org.apache.spark.ml.evaluation.MulticlassClassificationEvaluator;
import org.apache.spark.ml.evaluation.RegressionEvaluator;
import org.apache.spark.ml.feature.IndexToString;
import org.apache.spark.ml.feature.RFormula;
import org.apache.spark.ml.feature.StringIndexer;
import org.apache.spark.ml.feature.StringIndexerModel;
import org.apache.spark.ml.feature.VectorAssembler;
import org.apache.spark.ml.feature.VectorIndexer;
import org.apache.spark.ml.feature.VectorIndexerModel;
import org.apache.spark.ml.param.ParamMap;
import org.apache.spark.ml.regression.IsotonicRegression;
import org.apache.spark.ml.regression.LinearRegression;
import org.apache.spark.ml.regression.RandomForestRegressor;
import org.apache.spark.ml.tuning.CrossValidator;
import org.apache.spark.ml.tuning.CrossValidatorModel;
import org.apache.spark.ml.tuning.ParamGridBuilder;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

import scala.Tuple2;
import scala.collection.JavaConversions;

public class CrossValidationImpl implements CrossValidation, Serializable {
    /**
     * Steps must run in this order: the query frame must exist before the algorithm switch, since
     * the isotonic check reads it and the random forest branch indexes it, and the indexers set
     * there are reused for the predictions and the accuracy sample.
     */
    public void createModel(CVQuery query) throws MLException {
        // Get AlgorithmParameters
        AlgorithmParameters cvParams = query.getAlgorithmParams();
        // A missing parameter object falls back to a default one; only the algorithm and the fold
        // count are read from it below.
        if (cvParams == null)
            cvParams = new AlgorithmParameters();

        // Get data for training
        String dataPath = query.getTrainerParams().getTrainingDataPath();

        // Get SparkContext, SQLContext
        JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();
        SQLContext sqlContext = SparkUtils.getInstance().getSQLContext();

        // Get data frame for training
        DataFrame data = sqlContext.read().format("com.databricks.spark.csv").option("inferSchema", "true").option("header",
                query.getTrainerParams().getColumnNameSpecified().toString()).
                option("delimiter", query.getTrainerParams().getDataProcessorObject().getDelimiterString()).
                load(dataPath);

        // Moves an input column called label out of the way of the label column the RFormula below
        // writes.
        data = data.withColumnRenamed("label", "lab");

        String text = "";

        String[] columns = data.columns();
        int columnCount = columns.length;

        // Builds an R-style formula with the first column as the response and every other column
        // added as a term: columns [y, a, b] give "y ~ a + b", and [y, a] give "y ~ a".
        for (int i = 0; i < columnCount; i++) {
            if (i == 0) {
                text = (text + columns[i] + " ~ ");
            } else if (i == columnCount - 1) {
                text = (text + columns[i]);
            } else {
                text = (text + columns[i] + " + ");
            }
        }

        // Used to convert raw data to feature data frame
        RFormula formula = new RFormula().setFormula(text).setFeaturesCol("features").setLabelCol("label");
        // Get feature data frame
        DataFrame training = formula.fit(data).transform(data);

        // Stays null only until the query-type switch, whose default throws, so every path past it
        // has a query frame.
        DataFrame test = null;

        // Get query parameters
        QueryParameters qp = query.getQueryParameters();

        // Check the type of query
        switch (qp.getQueryType()) {
            // If single test query
            case 1:
                // A single query string is wrapped in a one-element list so it goes through the
                // same list conversion as query type 2.
                List<String> queryFeatures = new ArrayList<String>();
                queryFeatures.add(qp.getQueryString());
                test = convertIntoDataFrame(queryFeatures, jsc, sqlContext, query.getTrainerParams().getDataProcessorObject().getDelimiterString());
                // Query rows carry no label: transform packs all of their columns into features,
                // so a query must list only feature values.
                test = transform(test);
                break;
            // If multiple test query
            case 2:
                test = convertIntoDataFrame(qp.getQueryList(), jsc, sqlContext, query.getTrainerParams().getDataProcessorObject().getDelimiterString());
                test = transform(test);
                break;
            // If test query file
            case 3:
                // The file is read as headerless CSV, so its column names come from the reader,
                // while the list paths name them C0, C1 and so on themselves.
                test = convertIntoDataFrame(qp.getQueryFilePath(), jsc, sqlContext, query.getTrainerParams().getDataProcessorObject().getDelimiterString());
                test = transform(test);
                break;
            // Else no Test Data
            default:
                throw new MLException("" + QueryParameters.class + " : Test Data should be String, List or File.");
        }

        // Define for cross validation
        ParamMap[] paramGrid = null;
        CrossValidator cv = null;
        // The random forest branch sets the label and feature indexers fitted on the training
        // data, which the query rows and the accuracy sample go through too.
        StringIndexerModel stringIndexerModel = null;
        VectorIndexerModel vectorIndexerModel = null;
        switch (cvParams.getAlgorithm()) {
            case LOGISTICS_REGRESSION:
                LogisticRegression logisticRegression = new LogisticRegression();
                // ParamGridBuilder forms the cross product of all listed values, and a boolean
                // param given no values contributes both true and false; with two maxIter and two
                // regParam values and one value in each other list, 2×2×1×2×2×1×1 = 16 parameter
                // maps are fitted per fold.
                paramGrid = new ParamGridBuilder()
                        .addGrid(logisticRegression.maxIter(), query.getAlgorithmParams().getMaxIterations())
                        .addGrid(logisticRegression.regParam(), query.getAlgorithmParams().getRegParamsLogReg())
                        .addGrid(logisticRegression.elasticNetParam(),query.getAlgorithmParams().getElasticNetParamsLogReg())
                        .addGrid(logisticRegression.fitIntercept())
                        .addGrid(logisticRegression.standardization())
                        .addGrid(logisticRegression.threshold(),query.getAlgorithmParams().getThresholdLogReg())
                        .addGrid(logisticRegression.tol(),query.getAlgorithmParams().getTolLogReg())
                        .build();
                // Binary evaluation scores each candidate on its held-out fold, so this branch
                // suits two-class labels.
                cv = new CrossValidator().setEstimator(logisticRegression)
                        .setEvaluator(new BinaryClassificationEvaluator()).setEstimatorParamMaps(paramGrid);
                break;
            case NAIVE_BAYES_CLASSIFICATION:
                NaiveBayes naiveBayes = new NaiveBayes();
                paramGrid = new ParamGridBuilder()
                        .addGrid(naiveBayes.smoothing(), query.getAlgorithmParams().getSmoothing())
                        .addGrid(naiveBayes.modelType(),JavaConversions.iterableAsScalaIterable(Arrays.asList(query.getAlgorithmParams().getModelType())))
                        .build();
                cv = new CrossValidator().setEstimator(naiveBayes)
                        .setEvaluator(new MulticlassClassificationEvaluator()).setEstimatorParamMaps(paramGrid);
                break;
            case RANDOM_FOREST_CLASSIFICATION:
                // Index labels and categorical features
                stringIndexerModel = new StringIndexer()
                        .setInputCol("label")
                        .setOutputCol("indexedLabel")
                        .fit(training);

                // Features with at most as many distinct values as the CSV has columns are treated
                // as categorical and re-indexed: with 5 columns, a feature taking values {0, 3, 7}
                // becomes categorical, while one with 6 distinct values stays continuous.
                vectorIndexerModel = new VectorIndexer()
                        .setInputCol("features")
                        .setOutputCol("indexedFeatures")
                        .setMaxCategories(data.columns().length)
                        .fit(training);
                // The label indexer is applied only to training rows, since query rows have no
                // label column; both the training and query frames must carry indexedFeatures
                // because the classifier reads that column.
                training = vectorIndexerModel.transform(stringIndexerModel.transform(training));
                // Index categorical features of the test set
                test = vectorIndexerModel.transform(test);

                // The classifier reads indexedFeatures and indexedLabel instead of features and
                // label, so its predictions are label indices until indexToLabel maps them back.
                RandomForestClassifier randomForestClassifier = new RandomForestClassifier()
                        .setFeaturesCol(vectorIndexerModel.getOutputCol()).setLabelCol(stringIndexerModel.getOutputCol());
                paramGrid = new ParamGridBuilder()
                        .addGrid(randomForestClassifier.seed(),query.getAlgorithmParams().getSeedRFC())
                        .addGrid(randomForestClassifier.maxDepth(),query.getAlgorithmParams().getMaxDepthRFC())
                        .addGrid(randomForestClassifier.maxBins(),query.getAlgorithmParams().getMaxBinsRFC())
                        .addGrid(randomForestClassifier.numTrees(),query.getAlgorithmParams().getNumTreesRFC())
                        .addGrid(randomForestClassifier.impurity(),JavaConversions.iterableAsScalaIterable(Arrays.asList(query.getAlgorithmParams().getImpurityRFC())))
                        .addGrid(randomForestClassifier.checkpointInterval(),query.getAlgorithmParams().getCheckpointIntervalRFC())
                        .addGrid(randomForestClassifier.cacheNodeIds())
                        .addGrid(randomForestClassifier.maxMemoryInMB(),query.getAlgorithmParams().getMaxMemoryInMBRFC())
                        .addGrid(randomForestClassifier.minInfoGain(),query.getAlgorithmParams().getMinInfoGainRFC())
                        .addGrid(randomForestClassifier.minInstancesPerNode(),query.getAlgorithmParams().getMinInstancesPerNodeRFC())
                        .addGrid(randomForestClassifier.subsamplingRate(),query.getAlgorithmParams().getSubsamplingRateRFC())
                        .addGrid(randomForestClassifier.featureSubsetStrategy(),JavaConversions.iterableAsScalaIterable(Arrays.asList(query.getAlgorithmParams().getFeatureSubsetStrategyRFC())))
                        .build();
                cv = new CrossValidator().setEstimator(randomForestClassifier)
                        .setEvaluator(new MulticlassClassificationEvaluator()).setEstimatorParamMaps(paramGrid);
                break;
            case ISOTONIC_REGRESSION:
                // A query frame has one column per value plus features, so one value gives 2
                // columns and passes, while two values give 3 and are rejected.
                if (test.columns().length > 2) {
                    throw new MLException("Number of columns in query data should be 1.");
                }
                IsotonicRegression isotonicRegression = new IsotonicRegression();
                // featureIndex picks which vector entry the fit uses, and isotonic given no values
                // tries both increasing and decreasing fits.
                paramGrid = new ParamGridBuilder()
                        .addGrid(isotonicRegression.featureIndex(), query.getAlgorithmParams().getFeatureIndex())
                        .addGrid(isotonicRegression.isotonic())
                        .build();
                cv = new CrossValidator().setEstimator(isotonicRegression)
                        .setEvaluator(new RegressionEvaluator()).setEstimatorParamMaps(paramGrid);
                break;
            case LINEAR_REGRESSION:
                LinearRegression linearRegression = new LinearRegression();
                paramGrid = new ParamGridBuilder()
                        .addGrid(linearRegression.regParam(), query.getAlgorithmParams().getRegParamsLinReg())
                        .addGrid(linearRegression.fitIntercept())
                        .addGrid(linearRegression.elasticNetParam(),query.getAlgorithmParams().getElasticNetParamsLinReg())
                        .addGrid(linearRegression.maxIter(),query.getAlgorithmParams().getMaxIterationsLinReg())
                        .addGrid(linearRegression.standardization())
                        .addGrid(linearRegression.tol(),query.getAlgorithmParams().getTolLinReg())
                        .build();
                // RegressionEvaluator's default metric is RMSE, where smaller is better; the
                // cross-validator takes that direction from the evaluator when choosing the best
                // map.
                cv = new CrossValidator().setEstimator(linearRegression)
                        .setEvaluator(new RegressionEvaluator()).setEstimatorParamMaps(paramGrid);
                break;
            case RANDOM_FOREST_REGRESSION:
                RandomForestRegressor randomForestRegressor = new RandomForestRegressor();
                // Unlike the classifier branch, the regressor reads features and label directly,
                // so no indexers are fitted and stringIndexerModel stays null.
                paramGrid = new ParamGridBuilder()
                        .addGrid(randomForestRegressor.seed(),query.getAlgorithmParams().getSeedRFR())
                        .addGrid(randomForestRegressor.maxDepth(),query.getAlgorithmParams().getMaxDepthRFR())
                        .addGrid(randomForestRegressor.maxBins(),query.getAlgorithmParams().getMaxBinsRFR())
                        .addGrid(randomForestRegressor.numTrees(),query.getAlgorithmParams().getNumTreesRFR())
                        .addGrid(randomForestRegressor.impurity(),JavaConversions.iterableAsScalaIterable(Arrays.asList(query.getAlgorithmParams().getImpurityRFR())))
                        .addGrid(randomForestRegressor.checkpointInterval(),query.getAlgorithmParams().getCheckpointIntervalRFR())
                        .addGrid(randomForestRegressor.cacheNodeIds())
                        .addGrid(randomForestRegressor.maxMemoryInMB(),query.getAlgorithmParams().getMaxMemoryInMBRFR())
                        .addGrid(randomForestRegressor.minInfoGain(),query.getAlgorithmParams().getMinInfoGainRFR())
                        .addGrid(randomForestRegressor.minInstancesPerNode(),query.getAlgorithmParams().getMinInstancesPerNodeRFR())
                        .addGrid(randomForestRegressor.subsamplingRate(),query.getAlgorithmParams().getSubsamplingRateRFR())
                        .addGrid(randomForestRegressor.featureSubsetStrategy(),JavaConversions.iterableAsScalaIterable(Arrays.asList(query.getAlgorithmParams().getFeatureSubsetStrategyRFR())))
                        .build();
                cv = new CrossValidator().setEstimator(randomForestRegressor)
                        .setEvaluator(new RegressionEvaluator()).setEstimatorParamMaps(paramGrid);
                break;
            default:
                throw new MLException("" + QueryParameters.class + " : Inappropriate Cross Validation Estimator.");


        }
        // Each parameter map is fitted on all folds but one and scored on the remaining fold; the
        // map with the best average metric is refitted on the whole training frame to give
        // bestModel.
        cv.setNumFolds(cvParams.getNumFolds());

        // Fit the model
        CrossValidatorModel cvmodel = cv.fit(training);

        // Now make predictions
        DataFrame predictions = cvmodel.transform(test);
        // Only the random forest classification branch sets the label indexer, so only its
        // predictions are turned from indices back to label values.
        if (stringIndexerModel != null) {
            predictions = indexToLabel(predictions, stringIndexerModel);
        }

        /*----------For getting Overall Model Accuracy----------*/
        // Get sample data using StratifiedSampling
        JavaRDD<String> inputData = CoreUtils.convertDFtoJavaRDDString(data, query.getModelDetails().getDelimiterString());
        // The sampled strings are collected to the driver and redistributed as a new RDD, then
        // parsed into double columns C0, C1 and so on like list queries.
        JavaRDD<String> sampleData = SparkUtils.getInstance().getSparkContext().parallelize(StratifiedSampling.getSampleExact(inputData, 0.3,
                query.getTrainerParams().getDataProcessorObject().getDelimiter()).collect());
        DataFrame accuracyDF = convertIntoDataFrame(sampleData, jsc, sqlContext, query.getTrainerParams().getDataProcessorObject().getDelimiterString());
        /*-------------Convert to Vector-------------*/
        VectorAssembler assembler = new VectorAssembler().setInputCols(Arrays.copyOfRange(accuracyDF.columns(), 1,accuracyDF.columns().length)).setOutputCol("features");
        accuracyDF = assembler.transform(accuracyDF);
        switch (cvParams.getAlgorithm()) {
            case RANDOM_FOREST_CLASSIFICATION:
                // The random forest model reads indexedFeatures, so the sample needs the same
                // vector indexer fitted on the training data.
                accuracyDF = vectorIndexerModel.transform(accuracyDF);
                break;
            default:

                break;
        }

        accuracyDF = cvmodel.transform(accuracyDF);
        if (stringIndexerModel != null) {
            accuracyDF = indexToLabel(accuracyDF, stringIndexerModel);
        }
        // Accuracy is (1 − MSE) × 100 passed through the CoreUtils decimal format and parsed back:
        // an MSE of 0.125 gives 87.5, and an MSE above 1 gives a negative figure.
        Double MSE = getError(accuracyDF);
        // calculate accuracy
        Double accuracy = Double.valueOf((CoreUtils.getTwoDecimalFormat().format((1.0 - MSE) * 100)));
        /*-----------------------------------------------------*/

        /*------------Mapping Test Data to Predictions------------*/
        predictions.registerTempTable("predictTable");
        // Column names come from the query frame, whose trailing features column (and, for random
        // forest, indexedFeatures too) is left out when counting value columns.
        columns = test.columns();
        text = "";
        int size = -1;
        switch (cvParams.getAlgorithm()) {
            case RANDOM_FOREST_CLASSIFICATION:
                // Three query values give C0, C1, C2, features, indexedFeatures, so size is 5 − 2
                // = 3 and text becomes "C0,C1,C2,prediction ".
                size = columns.length-2;
                for (int i=0; i< size; i++) {
                    if (i < size-1) {
                        text +=("C" + i +",");
                    } else {
                        text +=("C" + i + ",prediction ");
                    }
                }
                break;

            default:
                // Three query values give C0, C1, C2, features, so size is 4 − 1 = 3; the trailing
                // space in text keeps prediction apart from the following from keyword.
                size = columns.length-1;
                for (int i = 0; i < size; i++) {
                    if (i < size - 1) {
                        text += ("C" + i + ",");
                    } else {
                        text += ("C" + i + ",prediction ");
                    }
                }
                break;
        }

        // The selected frame lists the query values in order followed by prediction, which the
        // loop below relies on by position.
        DataFrame result = sqlContext.sql("SELECT " + text + "from predictTable");
        HashMap<String, Double> predictionMap = new HashMap<>();
        // Each row becomes a key of its values in braces with the prediction as value: (1.0, 2.5,
        // 0.0) gives "{1.0, 2.5}" → 0.0; identical query rows share one key, so the later row's
        // prediction replaces the earlier one.
        for (Row r : result.select("*").collect()) {
            text = "{";
            for (int i=0; i<r.length()-1; i++) {
                if (i < r.length()-2)
                    text = text+r.get(i).toString() + ", ";
                else
                    text = text+r.get(i).toString();
            }
            text = text+"}";
            // The prediction column is a double in every branch, including random forest after
            // indexToLabel casts it, which the cast to Double depends on.
            predictionMap.put(text,(Double) r.get(r.length()-1));
        }
        
        HashMap<String, String> bestParams = new HashMap<>();

        // parent() is the estimator copy that produced the best model, so its param map holds the
        // winning grid values along with every other param's set or default value.
        ParamMap paramMap = cvmodel.bestModel().parent().extractParamMap();

        String params = paramMap.toString();
        // ParamMap text has one "parent-name: value" entry per param between braces, separated by
        // commas, so stripping the braces and splitting on commas gives one entry each.
        params = params.replace("{","").replace("}","");
        String[] paramEntries = params.split(",");
        for (String s : paramEntries) {
            // Splitting at the first hyphen drops the owner uid and splitting the rest at colons
            // gives name and value: "logreg_x-regParam: 0.1" yields regParam → 0.1; values are
            // expected to contain no comma or colon.
            String[] res = s.split("-", 2);
            String[] best = res[1].split(":");
            bestParams.put(best[0].trim(), best[1].trim());
        }
        /*----------------------------------------------------------*/

        /*--------Creating Final Result-------*/
        QueryResult cvResult = new QueryResult();
        // The result is attached to the query rather than returned, so callers read predictions,
        // best params and accuracy from the query after createModel returns.
        cvResult.setPredictionMap(predictionMap);
        cvResult.setBestParams(bestParams);
        cvResult.setAccuracy(accuracy);
        query.setQueryResult(cvResult);
        /*-----------------------------------*/
    }

    /**
     * Reads a query file as headerless CSV with inferred types; the column names come from the
     * reader, and the later SELECT expects them to be C0, C1 and so on.
     */
    private DataFrame convertIntoDataFrame(String trainingDataPath, JavaSparkContext jsc, SQLContext sqlcontext , String delimiter){

        return sqlcontext.read().format("com.databricks.spark.csv").option("inferSchema", "true").option("header","false").
                option("delimiter",delimiter).load(trainingDataPath);
    }

    /**
     * Parallelizes the query lines, parses each into Doubles with ConvertToDFImpl and names the
     * columns C0, C1 and so on as non-nullable doubles.
     */
    private DataFrame convertIntoDataFrame(List<String> queryFeatures, JavaSparkContext jsc, SQLContext sqlcontext, String delimiter){

        // parallelize the data
        JavaRDD<String> stringRDD = jsc.parallelize(queryFeatures);

        // convert the data to Row format
        JavaRDD<Row> rawData = stringRDD.map(new ConvertToDFImpl(delimiter));

        // The column count comes from the first row only, which runs a Spark job; every other line
        // must split into the same number of fields, and an empty list makes first() throw.
        StructField[] structField = new StructField[rawData.first().size()];

        for (int i = 0; i < structField.length; i++)
        {
            structField[i] = DataTypes.createStructField("C"+i, DataTypes.DoubleType, false);
        }

        StructType schema =  DataTypes.createStructType(structField);
        // Apply the schema to the RDD.
        return sqlcontext.createDataFrame(rawData, schema);
    }

    //convert javaRDD<string> into dataframe
    private DataFrame convertIntoDataFrame(JavaRDD<String> stringRDD, JavaSparkContext jsc, SQLContext sqlcontext , String delimiter){
        // convert the data to Row format
        JavaRDD<Row> rawData = stringRDD.map(new ConvertToDFImpl(delimiter));

        // Same schema rule as the list overload: the column count comes from the first parsed line
        // and the names are C0, C1 and so on, so the input RDD must not be empty.
        StructField[] structField = new StructField[rawData.first().size()];

        for (int i = 0; i < structField.length; i++)
        {
            structField[i] = DataTypes.createStructField("C"+i, DataTypes.DoubleType, false);
        }

        StructType schema =  DataTypes.createStructType(structField);
        // Apply the schema to the RDD.
        return sqlcontext.createDataFrame(rawData, schema);
    }

    private DataFrame transform(DataFrame data) {
        // Every column, in order, goes into the features vector: C0, C1, C2 give a 3-element
        // vector, which the random forest vector indexer later reads.
        VectorAssembler assembler = new VectorAssembler().setInputCols(data.columns()).setOutputCol("features");
        data = assembler.transform(data);

        return data;
    }

    /**
     * Replaces each predicted label index with the label it stands for in the label indexer.
     */
    private DataFrame indexToLabel(DataFrame data, StringIndexerModel labelIndexer) {
        // IndexToString turns index predictions into label strings; the labels come from indexing
        // the numeric label column, so they read like "1.0", and the cast restores 1.0 in the
        // prediction column that later code reads.
        data = new IndexToString().setInputCol("prediction").setOutputCol("predictedLabel")
                .setLabels(labelIndexer.labels()).transform(data);
        return data.withColumn("prediction", data.col("predictedLabel").cast(DataTypes.DoubleType));
    }

    /**
     * Method to calculate mean squared error
     * @param data - Data in DataFrame
     * @return Error of prediction
     */
    private Double getError(DataFrame data) {
        // Map predictionAndLabels to RDD
        JavaPairRDD<Double,Double> predictionAndLabel = data.toJavaRDD().mapToPair(new ConvertToJavaPairRddImpl());
        // Mean Squared Error
        double MSE = new JavaDoubleRDD(predictionAndLabel.map((Function<Tuple2<Double, Double>, Object>) pair ->
                Math.pow(pair._1() - pair._2(), 2.0)).rdd()).mean();
        // Mean of (C0 − prediction)² over all rows: pairs (1, 0) and (0, 0) give (1 + 0) / 2 =
        // 0.5.
        return MSE;
    }
}
