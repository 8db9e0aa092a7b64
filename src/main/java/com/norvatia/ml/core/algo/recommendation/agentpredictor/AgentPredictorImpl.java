/*
 * Trains and queries an agent recommender that scores how strongly each agent is tied to each
 * keyword. Training turns labelled JSON records into keyword lists tagged with their category,
 * counts each keyword per agent, min-max scales the counts to ratings, and stores them in a dense
 * agent-by-keyword matrix; a Spark ALS model is also fitted on the same ratings. Querying loads
 * both models from the model path and extracts the same category-tagged keywords from each query
 * record. It then ranks agents by the sum of their keyword ratings, using the ALS prediction
 * wherever the matrix holds no rating. The vocabularies, the rating matrix and the ALS model live
 * in instance fields that createModel or runModel fill before predict reads them, so predict
 * depends on one of those two having run first.
 */
package com.norvatia.ml.core.algo.recommendation.agentpredictor;

import com.norvatia.ml.algo.recommendation.agentpredictor.APQuery;
import com.norvatia.ml.algo.recommendation.agentpredictor.APTrainer;
import com.norvatia.ml.algo.recommendation.agentpredictor.AgentPredictor;
import com.norvatia.ml.algo.recommendation.agentpredictor.AlgorithmParameters;
import com.norvatia.ml.algo.recommendation.agentpredictor.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.core.algo.classification.doc2vec.Paralleliser;
import com.norvatia.ml.core.nlp.EmailContentCleanerImpl;
import com.norvatia.ml.core.nlp.TextFeatureExtractor;
import com.norvatia.ml.core.statistics.stratifiedsampling.StratifiedSampling;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.ml.feature.CountVectorizer;
import org.apache.spark.ml.feature.CountVectorizerModel;
import org.apache.spark.ml.feature.RegexTokenizer;
import org.apache.spark.mllib.linalg.SparseVector;
import org.apache.spark.mllib.recommendation.ALS;
import org.apache.spark.mllib.recommendation.MatrixFactorizationModel;
import org.apache.spark.mllib.recommendation.Rating;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.json.JSONException;
import org.json.JSONObject;

import scala.Option;

/**
 * Instance state is not reset between calls: runModel overwrites the model fields with what it
 * loads, and createModel overwrites them with what it trains.
 */
public class AgentPredictorImpl extends TextFeatureExtractor implements AgentPredictor {

    private final static Logger LOGGER = Logger.getLogger(AgentPredictorImpl.class.getName());

    /**
     * ALS factorisation of the ratings, consulted only for agent/keyword cells that hold no stored
     * rating.
     */
    private MatrixFactorizationModel apModel;
    /**
     * Bundle of the agent vocabulary, keyword vocabulary and rating matrix, written to disk by
     * createModel and obtained again through AgentRecommendorModel in runModel.
     */
    private AgentRatingModel arModel;
    /**
     * Agent vocabulary; position i names the agent of row i in ratingMatrix and of user id i in
     * apModel.
     */
    private String[] agent;
    /**
     * Vocabulary of category-tagged keywords; position j is column j of ratingMatrix and product
     * id j in apModel.
     */
    private String[] keywords;
    /**
     * Scaled ratings indexed [agent][keyword]; a cell stays null when no rating row filled it.
     */
    private Double[][] ratingMatrix;
    /**
     * List view of keywords used for contains and indexOf, so each lookup scans the whole
     * vocabulary.
     */
    private List<String> entireKeywordList;
    private List<String> entireAgentList;
    /**
     * Name of the label column that holds the agent of each training record.
     */
    private String outputCol;
    private String filePath;
    private boolean doCleaning = true;
    private boolean doTesting = true;
    /**
     * Agents to drop from each query's prediction list; replaced from the query parameters on
     * every runModel call.
     */
    private List<String> excludeList = new ArrayList<>();
    private String modelDataPath;
    private ModelDetails parentModelDetails; // to handle retraining
    /**
     * Data directory of the parent model; when set, that data is appended to the new training data
     * before the split.
     */
    private String parentDataPath;
    /**
     * When true, doPreprocess hands the records to Paralleliser together with coreCount instead of
     * calling getResultDataFrame.
     */
    private boolean enableParallelism;
    private int coreCount;

    /**
     * Selects the CoreUtils Windows helpers instead of Spark's own parquet and model writers.
     */
    boolean isWindows = Utils.isWindows();

    /**
     * Column names for the JSON data and derived frames; each constant maps to its lower-case name
     * (ALLKEYWORDS gives allkeywords), which must match the literal names in the schemas built
     * below.
     */
    private enum Field {

        ID, CATEGORY, SUBJECT, DESCRIPTION, SENTENCE, ALLKEYWORDS, COUNTVEC, UNKNOWN, TECHNICIAN;

        @Override
        public String toString() {
            return this.name().toLowerCase();
        }

        protected String value() {
            return this.name().toLowerCase();
        }
    }

    /**
     * Method to train the model. It takes the parameters from the APTrainer to
     * prepare and train the model, optionally tests it, and persists the model
     * data to disk.
     *
     * @param apTrainer
     * @throws MLException
     */
    @Override
    public void createModel(APTrainer apTrainer) throws MLException {

        LOGGER.info("Model Creation initiated...");

        // Per agent, how often each category-tagged keyword occurs across that agent's training
        // records.
        Map<String, Map<String, Integer>> agentMap = new HashMap<>();

        // Per keyword, the smallest and largest count any agent has for it; only agents that used
        // the keyword take part, so a zero count never becomes the minimum.
        HashMap<String, Integer> minMap = new HashMap<>();
        HashMap<String, Integer> maxMap = new HashMap<>();

        //Get required params to instantiate data processor
        this.filePath = apTrainer.getTrainerParams().getDataProcessorObject().getDataPath();
        this.doCleaning = apTrainer.getAlgorithmParams().isCleanData();
        this.doTesting = apTrainer.getAlgorithmParams().isTestModel();
        this.outputCol = apTrainer.getAlgorithmParams().getOutputCol();
        this.modelDataPath = apTrainer.getDataPath();

        this.parentModelDetails = apTrainer.getTrainerParams().getDataProcessorObject().getParentModelDetails();
        if (this.parentModelDetails != null) {
            parentDataPath = this.parentModelDetails.getModelPath() + File.separator + Utils.Filename.DATA_DIR.getName();
            LOGGER.info("Parent model loaded successfully..");
        }

        AlgorithmParameters apParams = apTrainer.getAlgorithmParams();
        if (apParams == null) {
            LOGGER.info("Algorithm Parameters are null");
        }
        final int agentCount = apParams.getAgentCount();
        // Fraction handed to the split; with testing off 1.0 is passed, so all records are meant
        // for training.
        double splitFraction = .9;
        if (!doTesting) {
            splitFraction = 1.0;
        }

        // Preprocessing yields label, id, keyword list and category per record; this column order
        // is what row.getString(0) and row.getList(2) in the counting loop rely on.
        DataFrame processedDf = doPreprocess().select(outputCol, Field.ID.value(), Field.ALLKEYWORDS.value(), Field.CATEGORY.value())
                .coalesce(1);
        // Tags every keyword with its record's category, so the same word under two categories
        // becomes two vocabulary entries, e.g. printer in category hw becomes printer_hw.
        processedDf = appendCategory(processedDf).select(outputCol, Field.ID.value(), Field.ALLKEYWORDS.value());

        // unionAll matches columns by position, so the parent data has to carry label, id and
        // keyword list in this order.
        if (parentDataPath != null) {
            DataFrame parentDf = CoreUtils.loadParentModel(parentDataPath);
            processedDf = processedDf.unionAll(parentDf);
        }

        // The combined data is written to modelDataPath and read back, so the frame that is cached
        // and split comes from the stored copy.
        DataFrame keywordDf;
        if (isWindows) {
            CoreUtils.writeDfinWindows(processedDf, modelDataPath);
            keywordDf = CoreUtils.readDfFromWindows(modelDataPath);
            LOGGER.info("cleaned data saved in windows os ");
        } else {
            processedDf.write().mode("overwrite").parquet(modelDataPath);
            keywordDf = SparkUtils.getInstance().getSQLContext().read().parquet(modelDataPath);
            LOGGER.info("cleaned data saved in linux os ");
        }
        keywordDf.cache();

        //Split data into training and testing
        StratifiedSampling.StratifiedSampleResult splitedDFs = StratifiedSampling.getSampleExact(keywordDf, splitFraction, outputCol);
        DataFrame trainingDf = splitedDFs.getTrainingDf();

        // A keyword repeated within one record adds one per occurrence, e.g. [disk_hw, disk_hw]
        // adds 2 to disk_hw for that record's agent.
        for (Row row : trainingDf.collect()) {

            Map<String, Integer> tempMap = new LinkedHashMap<>();

            String technician = row.getString(0);
            String[] splits = row.getList(2).toArray(new String[0]);

            // Reuses the agent's existing map so counts accumulate over all of that agent's
            // records.
            if (agentMap.containsKey(technician)) {
                tempMap = agentMap.get(technician);
            }
            for (int i = 0; i < splits.length; i++) {
                int count = 0;
                if (tempMap.containsKey(splits[i])) {
                    count = tempMap.get(splits[i]);
                }
                count++;
                tempMap.put(splits[i], count);
            }
            agentMap.put(technician, tempMap);
        }

        // Both bounds per keyword must be known over all agents before any rating can be computed.
        for (Map.Entry<String, Map<String, Integer>> entry : agentMap.entrySet()) {
            for (Map.Entry<String, Integer> keyEntry : entry.getValue().entrySet()) {
                if (minMap.containsKey(keyEntry.getKey())) {
                    int minval = minMap.get(keyEntry.getKey());
                    if (keyEntry.getValue() < minval) {
                        minMap.put(keyEntry.getKey(), keyEntry.getValue());
                    }
                } else {
                    minMap.put(keyEntry.getKey(), keyEntry.getValue());
                }
                if (maxMap.containsKey(keyEntry.getKey())) {
                    int maxval = maxMap.get(keyEntry.getKey());
                    if (keyEntry.getValue() > maxval) {
                        maxMap.put(keyEntry.getKey(), keyEntry.getValue());
                    }
                } else {
                    maxMap.put(keyEntry.getKey(), keyEntry.getValue());
                }
            }
        }

        LOGGER.info("Computing Min Max Scaler... ");
        double numerator = -1, denominator = -1, result = -1;
        double rating = -1;

        List<Row> output = new ArrayList<>();

        for (Map.Entry<String, Map<String, Integer>> entry : agentMap.entrySet()) {
            Map<String, Integer> innerhash = entry.getValue();

            for (Map.Entry<String, Integer> keyEntry : innerhash.entrySet()) {

                String agentname = entry.getKey();
                String keyword = keyEntry.getKey();

                // Min-max scaling to 0..10 per keyword: with min 2 and max 6, an agent with count
                // 4 gets (4-2)/(6-2)*10 = 5.
                numerator = 1.0 * (keyEntry.getValue() - minMap.get(keyword));
                denominator = 1.0 * (maxMap.get(keyword) - minMap.get(keyword));

                // When every agent that used the keyword has the same count, including a keyword
                // used by just one agent, the midpoint 5 is used.
                if (denominator != 0) {
                    result = (numerator / denominator) * 10;
                } else {
                    result = 5;
                }
                // Shifts ratings up by one so the lowest count still rates 1, while the top count
                // stays at 10: counts 2, 4 and 6 above give 1, 6 and 10, and the equal-count case
                // gives 6; results between 9 and 10 become values between 10 and 11.
                rating = (result == 10) ? 10 : result + 1;
                output.add(RowFactory.create(agentname, keyword, rating));
            }
        }

        StructType schema = new StructType(new StructField[]{
            new StructField("agent", DataTypes.StringType, false, Metadata.empty()),
            new StructField("keyword", DataTypes.StringType, false, Metadata.empty()),
            new StructField("rating", DataTypes.DoubleType, false, Metadata.empty())});

        JavaSparkContext sc = SparkUtils.getInstance().getSparkContext();
        DataFrame df = SparkUtils.getInstance().getSQLContext().createDataFrame(sc.parallelize(output), schema).toDF();

        // Agent names are split on commas into tokens; since each rating row is one document, an
        // agent's frequency for the vocabulary is the number of keywords it rated.
        DataFrame agenttokenizedDF = getTokenizedDF(df, df.columns()[0], "agent_cv");
        // Only the 256 most frequent agents and 65536 most frequent keywords enter the
        // vocabularies; ratings of the others are left out below. Vocabulary position is the index
        // used in the rating matrix and in the ALS model.
        CountVectorizerModel agent_vectorizer = getCountVectorModel(agenttokenizedDF, "agent_cv", "agent_vector", 256);
        DataFrame agentVectorDF = agent_vectorizer.transform(agenttokenizedDF);

        // Keywords go through the same tokenizer and get their own vocabulary, where a keyword's
        // frequency is the number of agents that rated it.
        DataFrame tokenizedDF = getTokenizedDF(agentVectorDF, "keyword", "kwtokens");
        CountVectorizerModel keyword_vectorizer = getCountVectorModel(tokenizedDF, "kwtokens", "kwvector", 1 << 16);
        DataFrame convertedDF = keyword_vectorizer.transform(tokenizedDF);

        convertedDF = convertedDF.select("agent_vector", "kwvector", "rating");

        // Needs at least one rating row: the first row's vector sizes, which are the two
        // vocabulary sizes, set the matrix dimensions.
        List<Row> allRows = convertedDF.collectAsList();
        Row row0 = allRows.get(0);
        SparseVector agentvector0 = (SparseVector) row0.get(0);
        SparseVector keywordvector0 = (SparseVector) row0.get(1);
        List<Rating> outputrows = new ArrayList<>();
        // Cells start null; a null cell later marks a pair with no rating and sends the lookup to
        // the ALS model.
        Double[][] agentKwMatrix = new Double[agentvector0.size()][keywordvector0.size()];

        for (Row row : allRows) {
            SparseVector agentvector = (SparseVector) row.get(0);
            SparseVector keywordvector = (SparseVector) row.get(1);
            // Rows whose agent or keyword fell outside the vocabulary have empty vectors and are
            // skipped, so they get neither a matrix cell nor an ALS rating.
            if (agentvector.indices().length == 0 || keywordvector.indices().length == 0) {
                continue;
            }
            // Only the lowest vocabulary index is taken, so a name that tokenizes into several
            // comma-separated pieces is identified by just one of them.
            int agentval = agentvector.indices()[0];
            int kwval = keywordvector.indices()[0];
            agentKwMatrix[agentval][kwval] = row.getDouble(2);
            outputrows.add(new Rating(agentval, kwval, row.getDouble(2)));
        }

        JavaRDD<Rating> ratingRDD = sc.parallelize(outputrows);
        // Both models go under the new model's model directory, with file names from
        // AgentRecommendorModel constants.
        String arPath = apTrainer.getModelDetails().getModelPath() + File.separator
                + Utils.Filename.MODEL_DIR.getName() + File.separator + AgentRecommendorModel.MATRIX_MODEL;
        String apPath = apTrainer.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName() + File.separator + AgentRecommendorModel.SPARK_MODEL;
        arModel = new AgentRatingModel(agent_vectorizer.vocabulary(), keyword_vectorizer.vocabulary(), agentKwMatrix);
        // Explicit ALS with rank 15, 15 iterations and regularisation 0.01, with agent index as
        // user and keyword index as product.
        apModel = ALS.train(ratingRDD.rdd(), 15, 15, 0.01);

        // Fields are set from the fresh vocabularies so that predict, called through getError,
        // uses the model just trained.
        agent = agent_vectorizer.vocabulary();
        keywords = keyword_vectorizer.vocabulary();
        ratingMatrix = agentKwMatrix;
        entireKeywordList = Arrays.asList(keywords);

        //Query on test data
        if (doTesting) {
            LOGGER.info("accuracy calc started..");

            DataFrame testingDf = splitedDFs.getTestingDf();
            // Test keywords already carry the category suffix, since they come from the same
            // tagged frame as the training rows.
            Double testErr = getError(testingDf.select(outputCol, Field.ALLKEYWORDS.value()), agentCount);

            ModelDetails modelDetails = apTrainer.getModelDetails();
            // Accuracy is the share of test rows whose true agent is in the top agentCount
            // predictions: 3 misses in 20 give an error of 0.15 and 85.0; an empty test set gives
            // NaN and no accuracy is stored.
            Double modelAccuracy = (1.00 - testErr) * 100.0;
            if (!modelAccuracy.isNaN()) {
                modelDetails.setAccuracy(modelAccuracy);
                LOGGER.info("accuracy is " + modelAccuracy);
            } else {
                LOGGER.severe("accuracy detection failed due to NaN problem");
            }

        }

        LOGGER.info("Model Creation sucessful...\nPersisting the Model...");

        //Persist the model
        CoreUtils.writeObjectIntoDisk(arModel, arPath);

        // On Windows the ALS model is written as a serialised object; elsewhere it goes through
        // Spark's own save.
        if (isWindows) {
            CoreUtils.writeObjectIntoDisk(apModel, apPath);
        } else {
            apModel.save(sc.sc(), apPath);
        }

    }

    /**
     * Returns the fraction of test rows whose actual agent (column 0) is missing from predict's
     * list for that row's keywords (column 1); a row whose list is only the no-prior-knowledge
     * notice counts as a miss.
     */
    private Double getError(DataFrame testingDf, int agentCount) {

        int unEqual = 0;
        String actualTechnician;
        List<String> result;
        for (Row r : testingDf.collect()) {
            actualTechnician = r.getString(0);
            result = predict(r.getList(1), agentCount);
            if (result == null) {
                unEqual++;
            } else if (!result.contains(actualTechnician)) {
                unEqual++;
            }
        }
        // An empty frame gives 0/0 as doubles, which is NaN.
        return 1.0 * unEqual / testingDf.count();
    }

    /**
     * Fits a vocabulary of at most vocabSize terms, ordered by term frequency across the frame;
     * minDF 1 admits any term that occurs in at least one row.
     */
    public static CountVectorizerModel getCountVectorModel(DataFrame dataFrame, String inputcol, String outputCol, int vocabSize) {
        return new CountVectorizer().setInputCol(inputcol).setOutputCol(outputCol).setMinDF(1).setVocabSize(vocabSize).fit(dataFrame);
    }

    /**
     * Splits a string column into an array column; RegexTokenizer treats the pattern as the
     * separator by default, so commas divide the tokens.
     */
    public static DataFrame getTokenizedDF(DataFrame dataFrame, String inputCol, String outputCol) {
        RegexTokenizer tokenizer = new RegexTokenizer().setPattern(",").setInputCol(inputCol).setOutputCol(outputCol);
        return tokenizer.transform(dataFrame);
    }

    /**
     * Method that takes the model details and a JSON query, runs it against
     * the trained model and stores the predicted agents, the rated keywords
     * and the cleaned data per record id in the query result. Missing id and
     * description fields of a string query get default values.
     *
     * @param apQuery
     * @throws MLException
     */
    @Override
    public void runModel(APQuery apQuery) throws MLException {
        LOGGER.info("Initiated Model Query...");

        apQuery.getQueryParams().getModelDetails().getModelPath();
        QueryParameters queryParams = apQuery.getQueryParams();

        List<String> queryAsList = new ArrayList<String>();

        // Builds one JSON string per query record from a file, a single string or a list; any
        // other query type leaves the list empty.
        if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {
            queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());
        } else if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
            try {
                JSONObject stringJson = new JSONObject(queryParams.getQueryString());
                // A single-string query gets id 1 and the text null as description when those
                // fields are absent or JSON null, so the later selects find both columns.
                if (stringJson.isNull(Field.ID.value())) {
                    stringJson.put(Field.ID.value(), 1);
                }
                if (stringJson.isNull(Field.DESCRIPTION.value())) {
                    stringJson.put(Field.DESCRIPTION.value(), "null");
                }
                queryAsList.add(stringJson.toString());
            } catch (JSONException ex) {
                throw new MLException("json data loading failed in agent prediction");
            }
        } else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
            queryAsList = queryParams.getQueryList();
        }

        boolean doCleaning = queryParams.isCleanData();
        int agentCount = queryParams.getAgentCount();
        excludeList = queryParams.getExcludeList();

        JavaRDD<String> stringRDD = SparkUtils.getInstance().getSparkContext().parallelize(queryAsList);
        // description is renamed to sentence, the name the cleaner input and the row selection
        // below use.
        DataFrame dataFrame = SparkUtils.getInstance().getSQLContext().read().json(stringRDD).withColumnRenamed(Field.DESCRIPTION.value(), Field.SENTENCE.value());
        CoreUtils.dataFrameChecksum(dataFrame);

        // Spark's JSON reader adds a _corrupt_record column when a line fails to parse, so its
        // presence rejects the whole query.
        Option<Object> colIndex = dataFrame.schema().getFieldIndex("_corrupt_record");
        if (colIndex.nonEmpty()) {
            LOGGER.severe("Query json data is corrupted, not in proper format");
            throw new MLException("Query json data is corrupted, not in proper format");
        }

        //Clean the data is needed
        List<String> cleanedContentList = new ArrayList<>();
        // The cleaner's strings are paired with rowList by index in the loop below, so they must
        // follow the row order.
        if (doCleaning) {
            EmailContentCleanerImpl ecc = new EmailContentCleanerImpl();
            cleanedContentList = ecc.runModel(dataFrame.select(Field.SUBJECT.value(), Field.SENTENCE.value()));
        }

        List<Row> rowList = dataFrame.select(Field.ID.value(), Field.SUBJECT.value(), Field.SENTENCE.value(), Field.CATEGORY.value()).collectAsList();

        // Loads both persisted models from the query's model path, replacing whatever the fields
        // held.
        AgentRecommendorModel agentRecommendor = new AgentRecommendorModel(apQuery.getQueryParams().getModelDetails().getModelPath());

        apModel = agentRecommendor.getSparkModel();
        arModel = agentRecommendor.getAgentRatingModel();

        agent = arModel.getAgent();
        keywords = arModel.getKeyword();
        ratingMatrix = arModel.getRatingMatrix();

        entireKeywordList = Arrays.asList(keywords);

        //Extract all the keywords
        LinkedHashMap<String, List<String>> agentKeywordMap = new LinkedHashMap<>();
        Map<String, List<Map.Entry<String, Double>>> keywordMap = new HashMap<>();
        Map<String, String> cleanedDataMap = new LinkedHashMap<>();

        // Per record: extract keywords, tag them with the category as in training, predict agents,
        // then rate the keywords for the top agent.
        for (int index = 0; index < dataFrame.count(); index++) {
            Row row = rowList.get(index);
            String ID = String.valueOf(row.get(0));
            String subject = row.getString(1);
            String cleanedContent = row.getString(2);
            String category = row.getString(3);

            // With cleaning on, the cleaned text replaces the raw sentence and is also returned
            // per id.
            if (doCleaning) {
                cleanedContent = cleanedContentList.get(index);
                cleanedDataMap.put(ID, cleanedContent);
            }

            List<String> kwords = extractTokens(subject, cleanedContent);
            List<String> kwList = new ArrayList<>();
            for (String keyword : kwords) {
                // Same suffixing as appendCategory, so query keywords can match the trained
                // vocabulary; a null category yields the suffix _null.
                keyword = keyword + "_" + category;
                kwList.add(keyword);
            }
            List<String> agentNames = new ArrayList<String>();
            // Unknown remains when Utils.hasValue rejects the keyword list and predict is not
            // called.
            agentNames.add("Unknown");

            //Get all the data for the respective keywords
            if (Utils.hasValue(kwList)) {
                agentNames = predict(kwList, agentCount);
            }

            // Excluded agents are removed after prediction, so a record can end up with fewer than
            // agentCount names, or none.
            agentNames.removeAll(excludeList);
            agentKeywordMap.put(ID, agentNames);

            entireAgentList = Arrays.asList(agent);

            HashMap<String, Double> kwRating = new HashMap<>();
            List<Map.Entry<String, Double>> sortedKwList = new ArrayList<>();

            // Keyword ratings are computed only for the first remaining agent, and not when the
            // list is empty, is Unknown, or is predict's no-prior-knowledge notice.
            if (!(agentNames.isEmpty() || agentNames.get(0).equalsIgnoreCase("unknown") || agentNames.get(0).equalsIgnoreCase("Algorithm has no prior knowledge about the Queried Keywords..."))) {
                // Position in the agent vocabulary, which is the agent's row in ratingMatrix and
                // its user id in the ALS model.
                final int finalAgentIndex = entireAgentList.indexOf(agentNames.get(0));
                
                for (String eachKeyWord : kwList) {
                    if (entireKeywordList.contains(eachKeyWord)) {
                        final int keywordIndex = entireKeywordList.indexOf(eachKeyWord);
                        Double rating = ratingMatrix[finalAgentIndex][keywordIndex];
                        if (!Utils.hasValue(rating)) {
                            rating = apModel.predict(finalAgentIndex, keywordIndex);
                        }
                        // The key keeps the text before the first underscore, e.g. disk_hw becomes
                        // disk; a repeated keyword keeps the last rating written.
                        kwRating.put(keywords[keywordIndex].split("_")[0], rating);
                    }
                }
                sortedKwList = kwRating.entrySet().stream().collect(Collectors.toList());
                // Highest rating first, equal ratings in ascending key order, e.g. {net=6, disk=6,
                // cpu=10} sorts to cpu, disk, net.
                sortedKwList.sort((Map.Entry<String, Double> e1, Map.Entry<String, Double> e2) -> { // descending order
                    int valueOrder = e2.getValue().compareTo(e1.getValue());
                    int keyOrder = e1.getKey().compareTo(e2.getKey());
                    if (valueOrder < 0 || (valueOrder == 0 && keyOrder < 1)) {
                        return -1;
                    }
                    return 1;
                });
            }

            // Records with no rated keywords still get an entry, an empty list.
            keywordMap.put(ID, sortedKwList);
        }

        // All three maps are keyed by record id as a string, so a repeated id in one query
        // overwrites the earlier record.
        QueryResult qr = new QueryResult();
        qr.setPredictionMap(agentKeywordMap);
        qr.setKeywordMap(keywordMap);
        qr.setCleanedDataMap(cleanedDataMap);
        apQuery.setQueryResult(qr);

    }

    /**
     * Each agent's score is the sum of its ratings for the query keywords found in the vocabulary,
     * with an ALS prediction for any empty matrix cell; returns the best agentsneeded names, at
     * least one. E.g. with ratings 6 for k1 and 3 for k2, the query [k1, k2, k1, x] scores 15 for
     * that agent, since repeats count each time and the unknown x adds nothing.
     */
    private List<String> predict(List<String> kwlist, int agentsneeded) {
        List<String> agentNames = new ArrayList<>();

        agentNames.add("Algorithm has no prior knowledge about the Queried Keywords...");
        // With no query keyword in the vocabulary every agent would score 0, so the notice stays.
        if (kwlist.stream().noneMatch(entireKeywordList::contains)) {
            return agentNames;
        }

        HashMap<Integer, Double> agentRating = new HashMap<>();
        // Every agent in the vocabulary is scored; for an agent with none of the keywords stored,
        // the score comes entirely from ALS.
        for (int agentInex = 0; agentInex < agent.length; agentInex++) {
            double totalRating = 0.0;
            for (String eachKeyWord : kwlist) {
                if (entireKeywordList.contains(eachKeyWord)) {
                    final int keywordIndex = entireKeywordList.indexOf(eachKeyWord);
                    Double rating = ratingMatrix[agentInex][keywordIndex];
                    if (!Utils.hasValue(rating)) {
                        rating = apModel.predict(agentInex, keywordIndex);
                    }
                    totalRating += rating;
                }
            }
            agentRating.put(agentInex, totalRating);
        }

        //sort by rating
        LinkedHashMap<Integer, Double> sortedMap = agentRating.entrySet().stream()
                .sorted(Collections.reverseOrder(Map.Entry.comparingByValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e2, LinkedHashMap::new));

        Iterator<Map.Entry<Integer, Double>> entries = sortedMap.entrySet().iterator();
        Map.Entry<Integer, Double> entry = entries.next();

        // The top agent replaces the notice in slot 0.
        agentNames.set(0, agent[entry.getKey()]);

        int icount = 1;
        // Adds further agents in score order until agentsneeded names are held or agents run out;
        // an agentsneeded of 1 or less still returns one name.
        while (entries.hasNext() && icount < agentsneeded) {
            entry = entries.next();
            agentNames.add(agent[entry.getKey()]);
            icount++;
        }

        return agentNames;
    }

    /**
     * Reads the training JSON from filePath, renames description to sentence and runs the
     * CoreUtils checks on the data and label column, then returns label, id, keyword list and
     * category per record.
     */
    private DataFrame doPreprocess() throws MLException {

        DataFrame dataFrame = SparkUtils.getInstance().getSQLContext().read().json(filePath).withColumnRenamed(Field.DESCRIPTION.value(), Field.SENTENCE.value());
        CoreUtils.dataFrameChecksum(dataFrame);
        CoreUtils.outputColChecksum(dataFrame, outputCol);
        LOGGER.info("training record size::" + dataFrame.count());
        if (enableParallelism) {
            LOGGER.info("Preprocessing started in parrallel mode with corecount : " + coreCount);
            Paralleliser paralleliser = new Paralleliser(doCleaning, coreCount);
            return paralleliser.getResultDataFrame(dataFrame);
        } else {
            LOGGER.info("Preprocessing started in normal mode");
            return getResultDataFrame(dataFrame);
        }
    }

    /**
     * Builds one row per record: label and id as strings, the keywords extracted from subject and
     * the sentence (cleaned when cleaning is on), and the category.
     */
    private DataFrame getResultDataFrame(DataFrame dataFrame) throws MLException {
        //Clean the data is needed
        List<String> cleanedContentList = new ArrayList<String>();
        if (doCleaning) {
            EmailContentCleanerImpl ecc = new EmailContentCleanerImpl();
            cleanedContentList = ecc.runModel(dataFrame.select(Field.SUBJECT.value(), Field.SENTENCE.value()));
        }

        List<Row> inputDataList = dataFrame.select(Field.ID.value(), outputCol, Field.SUBJECT.value(), Field.SENTENCE.value(), Field.CATEGORY.value()).collectAsList();
        Row row;
        List<Row> dataList = new ArrayList<>();
        for (int i = 0; i < dataFrame.count(); i++) {
            row = inputDataList.get(i);
            String ID = String.valueOf(row.get(0));
            // toString turns any label type into a string to fit the StringType label column.
            String technician = row.get(1).toString();
            String subject = row.getString(2);
            String cleanedContent = row.getString(3);
            String category = row.getString(4);
            if (doCleaning) {
                cleanedContent = cleanedContentList.get(i);
            }
            List<String> allKeywords = new ArrayList<>();
            // A failed extraction is logged and the record keeps an empty keyword list, so
            // training goes on.
            try {
                allKeywords = extractTokens(subject, cleanedContent);
            } catch (Exception e) {
                LOGGER.severe("Failed during keyword extraction: " + ID);
            }
            dataList.add(RowFactory.create(technician, ID, allKeywords, category));
        }
        SparkUtils sparkIns = SparkUtils.getInstance();
        JavaRDD<Row> dataRDD = sparkIns.getSparkContext().parallelize(dataList);

        // Field order must match the RowFactory.create order above.
        StructType schema = new StructType(new StructField[]{
            new StructField(outputCol, DataTypes.StringType, false, Metadata.empty()),
            new StructField("id", DataTypes.StringType, false, Metadata.empty()),
            new StructField("allkeywords", DataTypes.createArrayType(DataTypes.StringType), false, Metadata.empty()),
            new StructField("category", DataTypes.StringType, false, Metadata.empty())
        });

        return sparkIns.getSQLContext().createDataFrame(dataRDD, schema);

    }

    /**
     * Rebuilds each record as label, id and keyword list, with every keyword suffixed by an
     * underscore and the record's category; the category column itself is dropped.
     */
    private DataFrame appendCategory(DataFrame dataFrame) throws MLException {

        List<Row> inputDataList = dataFrame.select(Field.ID.value(), outputCol, Field.ALLKEYWORDS.value(), Field.CATEGORY.value()).collectAsList();
        Row row;
        List<Row> dataList = new ArrayList<>();
        for (int i = 0; i < dataFrame.count(); i++) {
            row = inputDataList.get(i);
            String ID = String.valueOf(row.get(0));
            String technician = row.get(1).toString();
            String[] splits = row.getList(2).toArray(new String[0]);
            String category = row.getString(3);
            List<String> allKeywords = new ArrayList<>();
            // An empty keyword list stays empty, so such a record adds no counts in training.
            for (String keyword : splits) {
                keyword = keyword + "_" + category;
                allKeywords.add(keyword);
            }
            dataList.add(RowFactory.create(technician, ID, allKeywords));
        }
        SparkUtils sparkIns = SparkUtils.getInstance();
        JavaRDD<Row> dataRDD = sparkIns.getSparkContext().parallelize(dataList);

        StructType schema = new StructType(new StructField[]{
            new StructField(outputCol, DataTypes.StringType, false, Metadata.empty()),
            new StructField("id", DataTypes.StringType, false, Metadata.empty()),
            new StructField("allkeywords", DataTypes.createArrayType(DataTypes.StringType), false, Metadata.empty()),});

        return sparkIns.getSQLContext().createDataFrame(dataRDD, schema);

    }

}
