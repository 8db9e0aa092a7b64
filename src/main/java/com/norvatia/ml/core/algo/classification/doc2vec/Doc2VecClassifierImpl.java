/*
 * Trains and applies a text classifier that maps a document to a category through its extracted
 * keywords. Training (createModel) turns JSON records into id, category and keyword-list rows and
 * stores them. It then builds lookup tables of keyword indexes, fits a Word2Vec model on the
 * keywords, and builds a second Word2VecModel holding one vector per distinct id and category
 * pair, keyed "id##category". Querying (runModel) reloads those tables and models, first tries an
 * exact keyword-set match and otherwise ranks the nearest training documents. The lookup maps,
 * models, dimension and exclude list are instance state, so loadTrainerParams or loadQueryParams
 * must run before predict.
 */
package com.norvatia.ml.core.algo.classification.doc2vec;

import com.norvatia.ml.algo.classification.doc2vec.AlgorithmParameters;
import com.norvatia.ml.algo.classification.doc2vec.Doc2VecClassifier;
import com.norvatia.ml.algo.classification.doc2vec.Doc2VecClassifierResult;
import com.norvatia.ml.algo.classification.doc2vec.Doc2VecQuery;
import com.norvatia.ml.algo.classification.doc2vec.Doc2VecTrainer;
import com.norvatia.ml.algo.classification.doc2vec.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.core.nlp.EmailContentCleanerImpl;
import com.norvatia.ml.core.nlp.TextFeatureExtractor;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.feature.Word2Vec;
import org.apache.spark.mllib.feature.Word2VecModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.json.JSONException;
import org.json.JSONObject;

import scala.Tuple2;

public class Doc2VecClassifierImpl extends TextFeatureExtractor implements Doc2VecClassifier, Serializable {

    private static final Logger LOGGER = Logger.getLogger(Doc2VecClassifierImpl.class.getName());

    private static final int LOGCOUNT = 1000;

    /**
     * Vector size: comes from the algorithm parameters when training, and from the length of a
     * loaded word vector when querying.
     */
    private int dimension;
    private boolean doCleaning;
    /**
     * Categories that predict must not return. It stays the empty list from the constructor during
     * training, so test-split predictions exclude nothing.
     */
    private List<String> excludeList;
    private String outputCol;
    private ModelDetails modelDetails;
    private Doc2VecModelDetails doc2vecModelDetails;
    private boolean enableParallelism;
    private int coreCount;
    /**
     * Chooses how every artifact is persisted: Java object files through CoreUtils on Windows,
     * Spark parquet and model save/load elsewhere.
     */
    boolean isWindows = Utils.isWindows();
    
    private String doc2vecModelDetailsPath;
    private String word2VecPath;
    private String doc2vecPath;
    private String modelPath;
    
    private Word2VecModel word2vecModel;
    private Word2VecModel doc2vecModel;
    
    /**
     * Maps each vocabulary word to its position as a string, e.g. a vocabulary [late, bill] gives
     * late to "0" and bill to "1".
     */
    private Map<String, String> stringToIndexMap;
    /**
     * Maps a training row's joined keyword-index string to that row's category; predict uses it
     * for exact matches.
     */
    private Map<String, String> templateKeywordMap;
    /**
     * Maps a training id to the same joined index string; addExplanation splits these on commas.
     */
    private Map<String, String> idKeywordsMap;
 
    private String trainingDataPath;
    private String modelDataPath;
    private String parentDataPath;
    
    private boolean doTesting = true;
    /**
     * Training share handed to the stratified sampler; with the default 0.8, about 80% of the rows
     * train and 20% test.
     */
    private double splitFraction = 0.8;

    
    /**
     * Column names come from value(), the lower-cased constant name, e.g. ALLKEYWORDS gives
     * "allkeywords". UNKNOWN is the label written for queries that get no prediction.
     */
    protected enum Field {
    	ID,
        SUBJECT, 
        DESCRIPTION,
        SENTENCE,
        ALLKEYWORDS,
        COUNTVEC,
        UNKNOWN;
        
        @Override
        public String toString() {
            return name().toLowerCase();
        }

        protected String value() {
            return name().toLowerCase();
        }
    }

    public Doc2VecClassifierImpl() {
        excludeList = new ArrayList<>();
    }

    
    /**
     * Copies the algorithm settings, using defaults when the trainer has none, and derives every
     * output path under the model path. parentDataPath stays null unless a parent model is set,
     * and that decides whether createModel merges parent data.
     */
    private void loadTrainerParams(Doc2VecTrainer trainer) throws MLException {

        AlgorithmParameters doc2vecParams = trainer.getAlgorithmParams();

        if (doc2vecParams == null) {
            doc2vecParams = new AlgorithmParameters();
        }

        dimension = doc2vecParams.getDimension();
        outputCol = doc2vecParams.getOutputCol();
        doCleaning = doc2vecParams.isCleanData();
        doTesting = doc2vecParams.isTestModel();
        // Without testing nothing is held out, so the whole data set is requested for training.
        if (!doTesting){
        	this.splitFraction = 1.0;
        }
        enableParallelism = doc2vecParams.isEnableParallelism();
        coreCount = doc2vecParams.getCoreCount();
        modelDetails = trainer.getModelDetails();
        modelPath = modelDetails.getModelPath();
        doc2vecModelDetailsPath = modelPath + File.separator + Utils.Filename.ALGORITHM_DETAILS.getName();
        word2VecPath = modelPath + File.separator + Utils.Filename.MODEL_DIR.getName() + File.separator + Utils.Filename.WORD2VEC_MODEL_DIR.getName();
        doc2vecPath = modelPath + File.separator + Utils.Filename.MODEL_DIR.getName() + File.separator + Utils.Filename.DOC2VEC_MODEL_DIR.getName();

        trainingDataPath = trainer.getTrainerParams().getTrainingDataPath();
        modelDataPath = trainer.getDataPath();
        ModelDetails parentModel = trainer.getTrainerParams().getDataProcessorObject().getParentModelDetails();
        
        if (parentModel != null){
        	parentDataPath = parentModel.getModelPath() + File.separator + Utils.Filename.DATA_DIR.getName();
        	LOGGER.info("Parent model loaded successfully..");
        	
        }
        	
    }

    @Override
    public void createModel(Doc2VecTrainer trainer) throws MLException {
    	
    	// The order matters: the stored data feeds the precheck tables, the split and both models,
    	// and the tables are written to disk before any model is fitted.
    	SparkUtils sparkIns = SparkUtils.getInstance();
    	
    	loadTrainerParams(trainer);
        DataFrame keywordDf;
        
        // Only id, the output column and the keyword list are kept, so parent data must have the
        // same three columns for unionAll to line up. Cached by the count below, since the parallel
        // path reads the training file lazily from the data folder that the write below replaces.
        DataFrame processedDf = doPreprocess().select(Field.ID.value(), outputCol, Field.ALLKEYWORDS.value()).coalesce(1).cache();
        
        // unionAll matches columns by position, so parent data is expected in the same id, output
        // column, keywords order.
        if (parentDataPath!=null){
        	DataFrame parentDf = CoreUtils.loadParentModel(parentDataPath);
        	processedDf = processedDf.unionAll(parentDf);
        	LOGGER.info("Parent model loaded successfully..");
        }
        
        LOGGER.info("Total training record size::" + processedDf.count());
        
        // Writing and reading back means every later step works from the stored copy, which is
        // also the data a future child model loads as its parent.
        if (isWindows) {
			CoreUtils.writeDfinWindows(processedDf, modelDataPath);
			keywordDf = CoreUtils.readDfFromWindows(modelDataPath);
			LOGGER.info("cleaned data saved in windows os ");
		} else {
			processedDf.write().mode("overwrite").parquet(modelDataPath);
	        keywordDf = sparkIns.getSQLContext().read().parquet(modelDataPath);
			LOGGER.info("cleaned data saved in linux os ");
		}
        
        keywordDf.cache();
        
        LOGGER.info("Precheck map started..");
        // Builds and saves the exact-match tables from all rows, including those the split later
        // puts into the test set.
        doc2vecModelDetails = constructPrecheckMap(keywordDf);
        CoreUtils.writeObjectIntoDisk(doc2vecModelDetails, doc2vecModelDetailsPath);
     
        
        // Splits per output category, so each category keeps roughly the same training share.
        StratifiedSampling.StratifiedSampleResult splitedDFs = StratifiedSampling.getSampleExact(keywordDf, splitFraction, outputCol);
        
        DataFrame trainingDf = splitedDFs.getTrainingDf();
        trainingDf.select(Field.ALLKEYWORDS.value());
        
        @SuppressWarnings("serial")
		JavaRDD<Iterable<String>> dataIter = trainingDf.select(Field.ALLKEYWORDS.value()).toJavaRDD().map(new Function<Row, Iterable<String>>() {
			
			public Iterable<String> call(Row row) throws Exception {
				return row.getList(0);
			}
		});    

        // A minimum count of 1 keeps every training keyword in the vocabulary, so each one gets a
        // vector.
        Word2Vec word2vec = new Word2Vec().setVectorSize(dimension).setMinCount(1);
        word2vecModel = word2vec.fit(dataIter);
        
        Map<String, float[]> javaMap = new HashMap<>();
        Row[] rowList = trainingDf.select(Field.ID.value(), outputCol, Field.ALLKEYWORDS.value()).collect();
        
        for (Row r: rowList){
        	// Key example: id 42 with category billing gives "42##billing", so a neighbour's key
        	// carries both its id and its category.
        	String key = r.getAs(0).toString() + "##" + r.getString(1);
        	
        	// The document vector is built from the word model and the row's keywords, then stored
        	// as floats because Word2VecModel holds float arrays.
        	double[] avgVec = Doc2VecUtils.calcAvgVec(word2vecModel, r.getList(2), dimension);
        	float[] value = Doc2VecUtils.doubleToFloatConv(avgVec);
        	javaMap.put(key, value);
        }
        
        scala.collection.immutable.Map<String, float[]> scalaMap = CoreUtils.toScalaMap(javaMap);
        
        // Wrapping the document vectors in a Word2VecModel lets findSynonyms search training
        // documents instead of words.
        doc2vecModel = new Word2VecModel(scalaMap);
       
        if (isWindows){
            LOGGER.info("Doc2vec model saved in windows os ");
        	CoreUtils.writeObjectIntoDisk(word2vecModel, word2VecPath);
        	CoreUtils.writeObjectIntoDisk(doc2vecModel, doc2vecPath);
		}
        
        else {
            LOGGER.info("Doc2vec model saved in linux os ");
			word2vecModel.save(SparkUtils.getInstance().getSparkContext().sc(), word2VecPath);
			doc2vecModel.save(SparkUtils.getInstance().getSparkContext().sc(), doc2vecPath);

		}
   
        if (doTesting) {
            LOGGER.info("accuracy calc started..");
            LOGGER.info("Training data count :" + splitedDFs.getTrainingDf().count());
            LOGGER.info("Testing data count :" + splitedDFs.getTestingDf().count());

            DataFrame testingDf = splitedDFs.getTestingDf();

            // Only category and keywords are passed, matching the column positions 0 and 1 that
            // getError reads.
            Double testErr = this.getError(testingDf.select(outputCol, Field.ALLKEYWORDS.value()));
            // Example: 5 wrong out of 50 gives an error of 0.1 and an accuracy of 90.0. An empty
            // test set gives 0/0 = NaN, which the check below catches.
            Double modelAccuracy = (1 - testErr) * 100;

            if (!modelAccuracy.isNaN()) {
                modelDetails.setAccuracy(modelAccuracy);
                LOGGER.info("accuracy is " + modelAccuracy);
            } else {
                LOGGER.severe("accuracy detection failed due to NaN problem");
            }
        }
    }



    /**
     * Count-vectorizes the keyword column only to get a vocabulary. It then encodes each row's
     * keywords as a joined string of vocabulary indexes and records that string per id and per
     * category.
     */
    private Doc2VecModelDetails constructPrecheckMap(DataFrame keywordDf) {
		
    	Preprocessor preprocessor = new Preprocessor();
    	DataFrame countVec = preprocessor.setInputCol(Field.ALLKEYWORDS.value()).countVectorize(Field.COUNTVEC.value(), keywordDf).doProcess(keywordDf);
    	String[] vocabs = preprocessor.getVocabulary();

    	stringToIndexMap = IntStream.range(0, vocabs.length)
    			                    .boxed()
                                    .collect(Collectors.toMap(i -> vocabs[i], i-> String.valueOf(i)));
    	templateKeywordMap = new HashMap<>();
        idKeywordsMap = new HashMap<>();
        
        countVec.select(Field.ALLKEYWORDS.value(), outputCol, Field.ID.value()).collectAsList().forEach(row ->{
        	List<String> keywords = row.getList(0);
        	
        	// Rows with no keywords or an empty joined string go into neither map. When several
        	// rows share a joined string, the last row collected sets its category.
        	if (!keywords.isEmpty()){
        		String keyword = Doc2VecUtils.joinKeywords(keywords, stringToIndexMap);
        		
        		if(Utils.hasValue(keyword)){
        			String category = row.getString(1);
        			String id = row.getAs(2).toString();
        			
        			idKeywordsMap.put(id, keyword);
        			templateKeywordMap.put(keyword, category);
        			
        		}
        	}
        });
        
        return new Doc2VecModelDetails(stringToIndexMap, templateKeywordMap, idKeywordsMap);
	}

	/**
	 * Runs each test row through the same predict path as queries. A null result (no keywords, no
	 * usable index string, or an excluded exact match) counts as wrong.
	 */
	private Double getError(DataFrame testingDf) throws MLException {
		
        int unEqual = 0;

        for (Row r : testingDf.collect()) {

            String actualCategory = r.getString(0);
            Doc2VecClassifierResult result = this.predict(r.getList(1));
            
            if (result ==null) 
            	unEqual++;
            else if (!result.getPredictedCategory().equals(actualCategory))
        		unEqual++;
        }

        return (1.0 * unEqual) / (testingDf.count());
    }
    
    /**
     * Reads the training JSON and renames description to sentence, so training and querying read
     * one column name. It checks the frame and output column, then extracts keywords either
     * through Paralleliser or in this process.
     */
    private DataFrame doPreprocess() throws MLException {
    	
        DataFrame dataFrame = SparkUtils.getInstance().getSQLContext().read().json(this.trainingDataPath).withColumnRenamed(Field.DESCRIPTION.value(), Field.SENTENCE.value());
        CoreUtils.dataFrameChecksum(dataFrame);
        CoreUtils.outputColChecksum(dataFrame, outputCol);
        LOGGER.info("training record size::" + dataFrame.count());
        
        if (enableParallelism) {
        	LOGGER.info("Preprocessing started in parrallel mode with corecount : " + coreCount );
            Paralleliser paralleliser = new Paralleliser(this.doCleaning, this.coreCount);
            return paralleliser.getResultDataFrame(dataFrame);
        } 
        LOGGER.info("Preprocessing started in normal mode");
        return getResultDataFrame(dataFrame);

    }

    /**
     * Collects every row to the driver, extracts keywords per row and rebuilds a three-column
     * frame of id, category and keyword list.
     */
    private DataFrame getResultDataFrame(DataFrame dataFrame) throws MLException {

        List<String> cleanedContentList = new ArrayList<>();

        if (this.doCleaning) {
            EmailContentCleanerImpl ecc = new EmailContentCleanerImpl();
            // The cleaner's list is later read by row position, so its order must follow the
            // frame's row order.
            cleanedContentList = ecc.runModel(dataFrame.select(Field.SUBJECT.value(), Field.SENTENCE.value(), Field.ID.value()));
        }
  
        List<Row> inputDataList = dataFrame.select(Field.ID.value(), outputCol, Field.SUBJECT.value(), Field.SENTENCE.value()).collectAsList();
        List<Row> dataList = new ArrayList<>();

        for (int recordNo = 1; recordNo <= dataFrame.count(); recordNo++) {

            Row row = inputDataList.get(recordNo - 1);
            
            String id = String.valueOf(row.get(0));
            String category = row.getString(1);
            String subject = row.getString(2);
            String cleanedContent = row.getString(3);

            if (this.doCleaning) {
                cleanedContent = cleanedContentList.get(recordNo - 1);
            }
            List<String> allKeywords = new ArrayList<>();
           // If extraction fails, the id is logged and the row is still kept, with an empty keyword
           // list.
           try {
            
            // When extraction fails, the id is logged and the row is still kept, with an empty
            // keyword list.
            allKeywords = this.extractTokens(subject, cleanedContent);
            
            }
            catch(Exception e){
            	LOGGER.severe("Failed during keyword extraction : " + id);
            }
           	
            dataList.add(RowFactory.create(id, category, allKeywords));
            
            // Logs progress every LOGCOUNT rows, i.e. after 1000, 2000 and so on.
            if (recordNo % LOGCOUNT == 0) {
            	LOGGER.info("keyword extraction over for " + recordNo + " records..");	
            }
        }

        SparkUtils sparkIns = SparkUtils.getInstance();
        JavaRDD<Row> dataRDD = sparkIns.getSparkContext().parallelize(dataList);
        
        // This is the three-column layout that createModel selects and that parent data must
        // share.
        StructType schema = new StructType(new StructField[]{
            new StructField(Field.ID.value(), DataTypes.StringType, false, Metadata.empty()),
        	new StructField(outputCol, DataTypes.StringType, false, Metadata.empty()),
            new StructField(Field.ALLKEYWORDS.value(), DataTypes.createArrayType(DataTypes.StringType), false, Metadata.empty())
            
        });

        return sparkIns.getSQLContext().createDataFrame(dataRDD, schema);
    }

    /**
     * Restores the lookup maps that createModel saved to the algorithm details file; it must run
     * before predict.
     */
    private QueryParameters loadQueryParams(Doc2VecQuery query) {

        QueryParameters queryParams = query.getQueryParams();
        
        modelDetails = queryParams.getModelDetails(); 
        doCleaning = queryParams.isCleanData();
        excludeList = queryParams.getExcludeList();
       
        modelPath = modelDetails.getModelPath();
        doc2vecModelDetailsPath = modelPath + File.separator + Utils.Filename.ALGORITHM_DETAILS.getName();
        doc2vecModelDetails = (Doc2VecModelDetails) CoreUtils.readObjectFromDisk(doc2vecModelDetailsPath);
        stringToIndexMap = doc2vecModelDetails.getStringToIndexMap();
        templateKeywordMap = doc2vecModelDetails.getTemplateKeywordMap();
        idKeywordsMap = doc2vecModelDetails.getIdKeywordsMap();

        return queryParams;
    }
    
	@Override
    public void runModel(Doc2VecQuery query) throws MLException {
    	
        QueryParameters queryParams = loadQueryParams(query);
        Doc2VecClassifierModel models = new Doc2VecClassifierModel(modelPath);
        word2vecModel = models.getWord2VecModel();
        doc2vecModel = models.getDoc2VecModel();
        // Query vectors are averaged at the size the models were trained with.
        dimension = word2vecModel.getVectors().head()._2().length;
        List<String> queryAsList = new ArrayList<>();
        
        // A query type matching none of the three cases leaves the list empty.
        if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {
        	queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());
        
        } else if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
        	 JSONObject stringJson;
			try {
				stringJson = new JSONObject(queryParams.getQueryString());
				 // Fills in a missing id (set to 1) and a missing description, so the later
				 // selects on those columns still find them.
				 if(stringJson.isNull(Field.ID.value())){
		        	 stringJson.put(Field.ID.value(), 1);
		         }
		         if(stringJson.isNull(Field.DESCRIPTION.value())){
		        	 stringJson.put(Field.DESCRIPTION.value(), "null");
		         }
		         queryAsList.add(stringJson.toString());
			} catch (JSONException ex) {
				throw new MLException("json data loading failed in doc2vec query ");
			}
        
        } else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
        	queryAsList = queryParams.getQueryList();
        }

        JavaRDD<String> stringRDD = SparkUtils.getInstance().getSparkContext().parallelize(queryAsList);
        DataFrame dataFrame = SparkUtils.getInstance().getSQLContext().read().json(stringRDD).withColumnRenamed(Field.DESCRIPTION.value(), Field.SENTENCE.value());
        CoreUtils.dataFrameChecksum(dataFrame);
        
        List<String> cleanedContentList = new ArrayList<>();

        if (this.doCleaning) {
            EmailContentCleanerImpl ecc = new EmailContentCleanerImpl();
            cleanedContentList = ecc.runModel(dataFrame.select(Field.SUBJECT.value(), Field.SENTENCE.value()));
        }

        List<Row> rowList = dataFrame.select(Field.ID.value(), Field.SUBJECT.value(), Field.SENTENCE.value()).collectAsList();

        QueryResult d2vResult = new QueryResult();
        
       /**
        * List of key=Id, values=validation Doc2vecClassifier result Object's
        */
        
        Map<String, Doc2VecClassifierResult> detailedResultMap = new LinkedHashMap<>();
        
        /**
         * Stores key=Id and values=predicted Category
         */
        Map<String, String> predictionMap = new LinkedHashMap<>();

        
        /**
         * Stores key=Id and values=cleaned data (clensed mail content)
         */
        Map<String, String> cleanedDataMap = new LinkedHashMap<>();
        
        // Results are keyed by id. A repeated id overwrites the earlier result but keeps its first
        // position in these insertion-ordered maps.
        for(int index=0; index< dataFrame.count();index++){
        	
        	Row row = rowList.get(index);
            String id = String.valueOf(row.get(0));
            String subject = row.getString(1);
            String cleanedContent = row.getString(2);
            if (this.doCleaning) {
            	cleanedContent = cleanedContentList.get(index);
            	cleanedDataMap.put(id, cleanedContent);
            }
            
            Doc2VecClassifierResult detailedResult = this.predict(subject, cleanedContent);
        
            // A null prediction is reported as "unknown", with a null detailed entry.
            if(detailedResult==null){
            	
            	detailedResultMap.put(id,null);
            	predictionMap.put(id, Field.UNKNOWN.value());
            }
            else{
            	
            	detailedResultMap.put(id,detailedResult);
            	predictionMap.put(id, detailedResult.getPredictedCategory());
            }
        }
        
        d2vResult.setPredictionMap(predictionMap);
        d2vResult.setDetailedResult(detailedResultMap);
        d2vResult.setCleanedDataMap(cleanedDataMap);
        query.setQueryResult(d2vResult);
    }
    
    /**
     * Query text goes through the same token extraction as training, so the keywords match the
     * trained vocabulary.
     */
    private Doc2VecClassifierResult predict(String subject, String content) {
    	
    	List<String> allKeywords = this.extractTokens(subject, content);
        return this.predict(allKeywords);
    }

	/**
	 * Returns null for an empty keyword list, for keywords that produce an empty joined index
	 * string, or for an exact match whose category is excluded. Otherwise it returns the
	 * exact-match category, or the vote among the nearest training documents.
	 */
	private Doc2VecClassifierResult predict(List<String> allKeywords) {
		
		if (!Utils.hasValue(allKeywords)) 
			return null;
		     
		String keyword = Doc2VecUtils.joinKeywords(allKeywords, stringToIndexMap);
		if (keyword.trim().isEmpty()) 
			return null;

		// An exact match of the joined index string returns the stored training category without
		// using either vector model.
		String category = templateKeywordMap.get(keyword);
		
		if (category !=null) 
		{
			// An excluded exact match returns null at once rather than falling back to the vector
			// search.
			if (excludeList.contains(category))
				return null;
			
			return new Doc2VecClassifierResult(category);
		}
		      
		double[] queryVec = Doc2VecUtils.calcAvgVec(word2vecModel, allKeywords, dimension);
		Vector w2v = Vectors.dense(queryVec);
		// Asks for the 10 training documents whose vectors are most cosine-similar to the query
		// vector; their keys carry id and category.
		Tuple2<String, Object>[] result = doc2vecModel.findSynonyms(w2v, 10);
		
		LinkedHashMap<String, Object> resultMap = Doc2VecUtils.convertIntoJavaTuple(result);
		Doc2VecClassifierResult doc2vecResult = new Doc2VecClassifierResult(resultMap, excludeList);
		// Index-to-keyword entries are built only for the query's own keywords, which limits the
		// explanation to words the query contains.
		Map<String, String> indexToKeywordMap = Doc2VecUtils.getIndexToKeywordMap(allKeywords, stringToIndexMap);
		
		addExplanation(doc2vecResult, indexToKeywordMap);
		return doc2vecResult;
	}

	/**
	 * Counts the neighbours that voted for the predicted category. Among the keywords of those
	 * neighbours' training rows, it keeps the ones the query also has, scored by how often they
	 * occur.
	 */
	private void addExplanation(Doc2VecClassifierResult doc2vecResult, Map<String, String> indexToKeywordMap) {
		
		List<String> explanationKeywords = new ArrayList<>();
		
		// A Supplier is used because a stream can be consumed only once, and this filtered stream
		// is needed twice.
		Supplier<Stream<Doc2VecClassifierResult.SynResult>> filteredResult = () -> doc2vecResult.getDetailedResult().stream().filter( res -> res.getCategory().equals(doc2vecResult.getPredictedCategory()));

		/**
		 * voterscount is the total vote count belongs to the predicted category  
		 */
		
		doc2vecResult.setVoterscount((int)filteredResult.get().count());
		
		// Neighbour ids with no idKeywordsMap entry, and indexes the query doesn't contain, are
		// dropped.
		filteredResult
		.get()	
		.map(res-> res.getId())
		.map(id -> idKeywordsMap.get(id))
		.filter(indexes -> indexes!=null)
		.map(indexes -> indexes.split(","))
		.flatMap(indexes -> Arrays.stream(indexes))
		.map(index -> indexToKeywordMap.get(index))
		.filter(keyword -> keyword!=null)
		.forEach(keyword -> explanationKeywords.add(keyword));
		
		// Counts each keyword's occurrences, e.g. [bill, refund, bill] gives bill=2 and refund=1.
		List<Map.Entry<String, Long>> keywordScoreList = explanationKeywords.stream().collect(Collectors.groupingBy(java.util.function.Function.identity(), Collectors.counting()))
         .entrySet()
         .stream()
         .collect(Collectors.toList());
		
		//sort the list in descending and if count is equal then in ascending order of the key
		keywordScoreList.sort((e1, e2) -> {
			// Example: counts {refund=3, bill=3, late=1} come out in the order bill, refund, late.
			int value = e2.getValue().compareTo(e1.getValue());
			int key = e1.getKey().compareTo(e2.getKey());
			
			if (value < 0 || (value == 0 && key < 1))
			  return -1;
			else
			  return 1;
		});
		
		doc2vecResult.setKeywordScoreList(keywordScoreList);
	}
}
