/*
 * Trains and queries an LDA topic model over text corpora with Spark. createModel loads the
 * training documents, cleans them, sets the inherited LDA settings, trains a LocalLDAModel, and
 * writes both the model and a TMModelDetails record (word/index maps, stopword lists, bigram flag)
 * under the model path. runModel reads these two artifacts back from the same paths, rebuilds the
 * documents with the saved settings, and assigns topics to each query text. createModel must
 * therefore have run against a model path before runModel can use it.
 */
package com.norvatia.ml.core.algo.clustering.lda.topicmodeling;

import com.norvatia.ml.algo.clustering.lda.topicmodeling.AlgorithmParameters;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.QueryResult;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.TMModelDetails;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.TMQuery;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.TMTrainer;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.TopicModeling;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.DataFetcher;
import com.norvatia.ml.core.algo.clustering.lda.LDACore;
import com.norvatia.ml.core.preprocess.Preprocessor;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.clustering.LocalLDAModel;
import org.apache.spark.mllib.linalg.SparseVector;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

import scala.Tuple2;

public class TopicModelingImpl extends LDACore implements TopicModeling, Serializable {

	private static final long serialVersionUID = 1L;
	final static Logger LOGGER = Logger.getLogger(TopicModelingImpl.class
			.toString());

	/**
	 * Builds the corpus as one string per document. In the non-unified branch, each CSV file under
	 * the data path becomes one whole document, lowercased. The training settings are then copied
	 * into the inherited fields, and the model and its details are saved.
	 */
	public void createModel(TMTrainer trainer) throws MLException {

		AlgorithmParameters tmParams = trainer.getAlgorithmParams();

		// A trainer without algorithm parameters falls back to the defaults of a fresh
		// AlgorithmParameters.
		if (tmParams == null) {
			tmParams = new AlgorithmParameters();
		}

		JavaRDD<String> corpus = null;
		JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();

		boolean zsupport = false;

		if (zsupport) {
			String className = getClassName();

			DataFetcher dataFetcher = (DataFetcher) createNewInstance(className);
			corpus = jsc.parallelize(dataFetcher.fetchList());

		} else {

			boolean isUnifiedData = tmParams.isUnifiedData();
			String localTrainingDataPath = null;
			JavaPairRDD<String, String> data = null;

			if (isUnifiedData) {
				corpus = CoreUtils.loadMutilpleFilesIntoSameRDD(trainer
						.getDataPath());
			} else {
				localTrainingDataPath = trainer.getDataPath() + File.separator
						+ "*.csv";
				data = jsc.wholeTextFiles(localTrainingDataPath);

				corpus = data
						.map(new Function<Tuple2<String, String>, String>() {
							@Override
							public String call(Tuple2<String, String> rawData) {
								return rawData._2().toLowerCase();
							}
						});
			}
		}

		// Blank or whitespace-only documents are dropped. Every other character that is not a
		// letter or separator becomes a space, so "Disk-full 42%" turns into "disk full    ".
		// Training text is not trimmed here, unlike the query path.
		JavaRDD<Row> corpusRDD = corpus
				.filter(new Function<String, Boolean>() {

					@Override
					public Boolean call(String data) {
						if (data.trim().equals("")) {
							return false;
						} else {
							return true;
						}
					}

				}).map(new Function<String, Row>() {

					@Override
					public Row call(String data) {
						data = data.toLowerCase().replaceAll("[^\\p{L}\\p{Z}]",
								" ");
						return RowFactory.create(data);
					}

				});
		// Cached because the cleaned corpus is reused by the training pipeline.
		corpusRDD.cache();

		// These inherited fields are assigned before trainLDA runs, so training uses this
		// trainer's settings and not values left over from an earlier call.
		maxIterations = tmParams.getMaxIterations();
		topicCount = tmParams.getTopicCount();
		includeStopwords = tmParams.getIncludeStopwords();
		excludeStopwords = tmParams.getExcludeStopwords();

		preprocessor = new Preprocessor();
		int describeCount = tmParams.getDescribeCount();

		bigram = tmParams.doBigram();

		LocalLDAModel localLDA = trainLDA(corpusRDD);

		// The vocabulary is read from the preprocessor after trainLDA has run on it. zipWithIndex
		// numbers the words in vocabulary order, so for ["error","login"] error maps to 0 and
		// login to 1. These numbers are what the term indices from describeTopics are looked up
		// against.
		JavaRDD<String> uniqueRDD = jsc.parallelize(Arrays.asList(preprocessor
				.getVocabulary()));

		// Map word IDs (from the LDA result) to actual words
		stringToLongMap = uniqueRDD.zipWithIndex()
				.collectAsMap();
		Map<Long, String> longToStringMap = uniqueRDD
				.zipWithIndex()
				.mapToPair(new PairFunction<Tuple2<String, Long>, Long, String>() {
					@Override
					public Tuple2<Long, String> call(Tuple2<String, Long> data) {
						return data.swap();
					}
				}).collectAsMap();

		TMModelDetails tmModelDetails = new TMModelDetails(stringToLongMap,
				longToStringMap);

		tmModelDetails.setIncludeStopwords(includeStopwords);
		tmModelDetails.setExcludeStopwords(excludeStopwords);
		tmModelDetails.setBigramStatus(bigram);

		// Top term indices and their weights for each topic
		Tuple2<int[], double[]>[] topicIndices = localLDA
				.describeTopics(describeCount);

		// When enabled, logs each topic's top describeCount words, numbering topics from 1.
		if (tmParams.getPrintStatus()) {
			int topicNo = 1;
			for (Tuple2<int[], double[]> f : topicIndices) {
				String topicName = "topic";
				LOGGER.info(topicName.toUpperCase() + " " + topicNo);
				for (int i = 0; i < f._1().length; i++) {
					LOGGER.info(longToStringMap.get((long) f._1()[i]));
				}
				LOGGER.info("\n");
				topicNo++;
			}
		}

		String modelPath = trainer.getModelDetails().getModelPath()
				+ File.separator + Utils.Filename.MODEL_DIR.getName();

		String ldaModelDetailsPath = trainer.getModelDetails().getModelPath()
				+ File.separator + Utils.Filename.ALGORITHM_DETAILS.getName();

		// The details are written before the model, to the sibling path that runModel reads with
		// readObjectFromDisk.
		CoreUtils.writeObjectIntoDisk(tmModelDetails, ldaModelDetailsPath);

		// On Windows the model is stored with Java serialization instead of Spark's save. runModel
		// mirrors this choice, so a model must be read on the same kind of platform that wrote it.
		if (Utils.isWindows()) {
			CoreUtils.writeObjectIntoDisk(localLDA, modelPath);
		} else {
			localLDA.save(jsc.sc(), modelPath);
		}

	}

	/**
	 * Removes per-document n-gram words from each text. It tokenizes with a regex, builds n-grams
	 * of ngramSize, and count-vectorizes them, then matches each original row to its count vector
	 * by position.
	 */
	private JavaRDD<Row> removeTicketLevelStopwords(JavaRDD<Row> corpusRDD,
			int ngramSize, Preprocessor preprocessor) throws MLException {
		SQLContext sqlContext = SparkUtils.getInstance().getSQLContext();
		JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();
		StructType schema = new StructType(
				new StructField[] { new StructField("data",
						DataTypes.StringType, false, Metadata.empty()) });

		DataFrame corpusDF = sqlContext.createDataFrame(corpusRDD, schema);
		DataFrame processedDF = preprocessor.setInputCol("data")
				.tokenize("regex").ngramTransformer("ngram", ngramSize)
				.doProcess(corpusDF);

		StructType ngramSchema = new StructType(
				new StructField[] { new StructField("ngram", DataTypes
						.createArrayType(DataTypes.StringType), false, Metadata
						.empty()) });

		DataFrame ngramDF = sqlContext.createDataFrame(processedDF.select(
				"ngram").javaRDD(), ngramSchema);

		DataFrame cvmDataFrame = preprocessor.setInputCol("ngram")
				.countVectorize("countVector", ngramDF, 1, 2).doProcess(ngramDF);

		// Both arrays are collected to the driver and paired by index, which relies on the two
		// DataFrames keeping the same row order.
		Row[] dataRows = corpusDF.select("data").collect();
		Row[] ngramRows = cvmDataFrame.select("countVector").collect();
		List<Row> list = new ArrayList<Row>();

		for (int r = 0; r < dataRows.length; r++) {
			String content = dataRows[r].getString(0);
			SparseVector ngramVec = (SparseVector) ngramRows[r].get(0);

			Set<String> ticketLevel = new LinkedHashSet<String>();

			// Every vocabulary entry with a nonzero count in this document is split into words,
			// and only words of four or more characters are kept. The LinkedHashSet drops repeats
			// and keeps first-seen order.
			for (int i = 0; i < ngramVec.size(); i++) {
				double count = ngramVec.apply(i);
				if (count != 0) {

					String vocab = preprocessor.getVocabulary(i);

					for (String word : vocab.split(" ")) {
						if (word.length() >= 4)
							ticketLevel.add(word);

					}

				}
			}

			// The kept words are joined into an alternation such as "disk|full" and deleted
			// wherever they occur, including inside longer words. With no kept words the pattern
			// is empty and the text is unchanged.
			String regexStr = StringUtils.join(ticketLevel.iterator(), "|");
			content = content.replaceAll(regexStr, "");

			list.add(RowFactory.create(content.trim()));
		}

		return jsc.parallelize(list);
	}

	private String getClassName() throws MLException {

		return null;
	}

	@Override
	public void runModel(TMQuery query) throws MLException {

		QueryParameters queryParams = query.getQueryParams();
		String modelPath = query.getModelDetails().getModelPath()
				+ File.separator + Utils.Filename.MODEL_DIR.getName();
		JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();

		String ldaModelDetailsPath = query.getModelDetails().getModelPath()
				+ File.separator + Utils.Filename.ALGORITHM_DETAILS.getName();

		TMModelDetails tmModelDetails = (TMModelDetails) CoreUtils
				.readObjectFromDisk(ldaModelDetailsPath);

		QueryResult ldaResults = new QueryResult();
		JavaRDD<String> corpus = null;

		// Query types: 1 = single string, 2 = list, 3 = file
		if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
			corpus = jsc.parallelize(Arrays.asList(queryParams
					.getQueryString()));
		} else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
			corpus = jsc.parallelize(queryParams.getQueryList());
		} else if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {

			corpus = jsc.textFile(queryParams.getQueryFilePath());

		} else {
			return;
		}

		// Restores the vocabulary maps and stopword settings saved at training time, so query
		// documents are vectorized against the training vocabulary.
		stringToLongMap = tmModelDetails.getStringToLongMap();
		Map<Long, String> longToStringMap = tmModelDetails.getLongToStringMap();
		includeStopwords = tmModelDetails.getIncludeStopwords();
		excludeStopwords = tmModelDetails.getExcludeStopwords();

		JavaRDD<Row> corpusRDD = corpus.map(new Function<String, Row>() {

			@Override
			public Row call(String data) {
				// Applies the same character cleanup as training, but also trims. The texts
				// reported in corpusMap come from the uncleaned corpus.
				data = data.toLowerCase().replaceAll("[^\\p{L}\\p{Z}]", " ");
				return RowFactory.create(data.trim());
			}

		});

		bigram = tmModelDetails.isBigram();
		preprocessor = new Preprocessor();

		JavaPairRDD<Long, Vector> documents = runLDA(corpusRDD);

		LocalLDAModel loadModel;

		if (Utils.isWindows()) {
			loadModel = (LocalLDAModel) CoreUtils.readObjectFromDisk(modelPath);
		} else {
			loadModel = LocalLDAModel.load(jsc.sc(), modelPath);
		}

		JavaPairRDD<Long, Vector> results = loadModel
				.topicDistributions(documents);

		LinkedHashMap<Integer, ArrayList<String>> topicDetails = new LinkedHashMap<Integer, ArrayList<String>>();

		// Top term indices and their weights for each topic
		Tuple2<int[], double[]>[] topicIndices = loadModel.describeTopics(5);

		int topicNo = 1;

		for (Tuple2<int[], double[]> f : topicIndices) {
			ArrayList<String> topicWords = new ArrayList<String>();
			for (int i = 0; i < f._1().length; i++) {
				topicWords.add(longToStringMap.get((long) f._1()[i]));
			}
			topicDetails.put(topicNo, topicWords);
			topicNo++;
		}

		LinkedHashMap<Integer, List<Integer>> predictionMap = new LinkedHashMap<Integer, List<Integer>>();
		LinkedHashMap<Integer, String> corpusMap = new LinkedHashMap<Integer, String>();

		// Minimum topic probability for a topic to be assigned to a query
		double crit = 0.50D;
		// The original texts are collected so that each prediction can be paired with its input by
		// position. This assumes results.collect() returns documents in the same order as the
		// corpus.
		List<String> actualCorpus = corpus.collect();

		Integer queryNo = 1;

		// Each document's topic distribution is scanned, and every topic with probability of at
		// least 0.5 is recorded by its 1-based number. For [0.2, 0.6, 0.2] the list is [2]. For a
		// flat distribution such as [0.3, 0.3, 0.4] the list is empty.
		for (Tuple2<Long, Vector> s : results.collect()) {

			List<Integer> topics = new ArrayList<Integer>();

			int topicNum = 0;
			for (double topicProbability : s._2().toArray()) {
				if (topicProbability >= crit) {
					topics.add(topicNum + 1);
				}
				topicNum++;
			}

			predictionMap.put(queryNo, topics);
			corpusMap.put(queryNo, actualCorpus.get(queryNo - 1));
			queryNo++;

		}

		ldaResults.setPredictionMap(predictionMap);

		ldaResults.setTopicDetails(topicDetails);

		ldaResults.setCorpusMap(corpusMap);

		query.setQueryResult(ldaResults);

	}

	/**
	 * Instantiates a class by name through its no-argument constructor. Any failure, such as an
	 * unknown class or an inaccessible constructor, is rethrown as MLException with the class
	 * name.
	 */
	private Object createNewInstance(String className) throws MLException {
		try {
			Class<?> c = Class.forName(className);
			return c.newInstance();
		} catch (Exception exception) {
			throw new MLException(TopicModeling.class
					+ " : Object creation failed " + className);
		}
	}

}
