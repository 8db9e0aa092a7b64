/*
 * Trains or loads a Spark MLlib Word2Vec model over a corpus whose vocabulary is pruned first. The
 * corpus comes from a text file path or an in-memory list. Each document is reduced to RAKE
 * keywords, stripped of non-letter characters, lowercased, tokenized and count-vectorized.
 * Per-word term and document frequencies decide which words are kept; every other vocabulary word
 * joins the default and user stopwords and is removed from the tokens. train sets the Spark
 * context, preprocesses, then fits the model, and getWord2VecModel reads the saved model from
 * modelPath only when none is held in memory.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import com.norvatia.ml.algo.clustering.lda.lslda.AlgorithmParameters;
import com.norvatia.ml.algo.clustering.lda.lslda.LSLTrainer;
import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.core.algo.clustering.lda.keywordextraction.Rake;
import com.norvatia.ml.core.preprocess.Preprocessor;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.collections.IteratorUtils;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.feature.Word2Vec;
import org.apache.spark.mllib.feature.Word2VecModel;
import org.apache.spark.mllib.linalg.SparseVector;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

import scala.Tuple2;

public class WordEmbedder {

	private JavaSparkContext jsc;
	/**
	 * Vector size given to Word2Vec; the model-path and trainer constructors leave it at 256.
	 */
	private int dimension = 256;
	private String dataPath;
	private List<String> dataList;
	/**
	 * The trainer constructor leaves this unset when the trainer has no model details.
	 */
	private Optional<String> modelPath;
	private Word2VecModel model;
	private AlgorithmParameters lslParams;
	/**
	 * Null until preprocess runs; getProcessedData reuses a set value, while train always
	 * recomputes it.
	 */
	private JavaRDD<Iterable<String>> preprocessedData = null;

	private static final Logger LOGGER = Logger.getLogger(WordEmbedder.class.getName());

	/*
	 * Necessary constructor to train and save the model
	 * 
	 * @param dataPath
	 * 
	 * @param modelPath
	 * 
	 * @param dimension
	 */

	public WordEmbedder(String dataPath, String modelPath, int dimension) {
		this.dataPath = dataPath;
		// Optional.of throws NullPointerException for a null path.
		this.modelPath = Optional.of(modelPath);
		this.dimension = dimension;
	}

	/*
	 * Constructor to load the model
	 * 
	 * @param modelPath
	 */
	public WordEmbedder(String modelPath) {
		this.modelPath = Optional.of(modelPath);
	}

	public WordEmbedder(LSLTrainer<?> trainer) {
		this.dataPath = trainer.getTrainerParams().getDataProcessorObject().getDataPath();
		this.dataList = trainer.getTrainerParams().getDataProcessorObject().getListData();
		// The model is stored in the model directory under the trainer's model path.
		if (Optional.ofNullable(trainer.getModelDetails()).isPresent())
			this.modelPath = Optional.of(
					trainer.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName());
		this.lslParams = trainer.getAlgorithmParams();
	}

	private void preprocess() throws MLException {
		// Without algorithm parameters (data-path constructor, or a trainer without them) the
		// defaults apply.
		if (lslParams == null) {
			lslParams = new AlgorithmParameters();
		}
		SQLContext sqlContext = SparkUtils.getInstance().getSQLContext();
		JavaRDD<String> corpus = null;
		// A data path takes precedence when both a path and a list are present.
		if (dataPath != null)
			corpus = jsc.textFile(dataPath);
		else if (dataList != null)
			corpus = jsc.parallelize(dataList);
		else
			throw new MLException("Insufficient data to train word embedder");
		Rake rakeInstance = new Rake();
		String rakePath = MLFiles.getRakeStopwordPath();
		rakeInstance.buildStopWordRegex(Utils.loadUniqueStopwords(rakePath));
		// Keyword extraction runs on the driver over the collected corpus, giving one keyword
		// string per document, and the result is distributed again below.
		List<String> lemmaList = corpus.collect().stream().map(data -> rakeInstance.extractAllKeywordsIntoString(data))
				.collect(Collectors.toList());
		JavaRDD<String> lemmaCorpus = jsc.parallelize(lemmaList);
		JavaRDD<Row> rawData = lemmaCorpus.map((Function<String, Row> & Serializable) text -> {
			// Every character that is neither a letter nor a separator becomes a space, so
			// "Data-driven 2x!" becomes "data driven  x ".
			String data = text.replaceAll("[^\\p{L}\\p{Z}]", " ").toLowerCase();
			return RowFactory.create(new Object[] { data });
		});
		Preprocessor preprocessor = new Preprocessor();
		StructType schema = new StructType(new StructField[] { new StructField("rawData", DataTypes.StringType, false,
				Metadata.empty()) });
		DataFrame sentenceDataFrame = sqlContext.createDataFrame(rawData, schema);
		DataFrame tokens = preprocessor.setInputCol("rawData").tokenize("tokens").doProcess(sentenceDataFrame);
		DataFrame tfDF = preprocessor.setInputCol("tokens").countVectorize("tf", tokens).doProcess(tokens);
		List<VocabDetails> details = getVocabDetails(tfDF, "tf", preprocessor.getVocabulary());
		JavaRDD<String> importantVocabs = jsc.parallelize(details).filter((Function<VocabDetails, Boolean> & Serializable) (
				item) -> {
			VocabDetails vocab = item;
			Integer tf = vocab.getTf();
			Long df = vocab.getDf();
			int length = vocab.getLength();
			// A word is kept only if it has 3 to 15 characters, total count of at least 4, and
			// appears in at least 3 documents.
			if (length < 3 || length > 15) // check length of the word
				return false;

			if (tf < 4 || df < 3) // check the term and document frequency
				return false;
			// When getVocabImp equals 1.00 the bar is raised: length, tf and df must all exceed 5.
			// For example, a word of length 5 with tf 10 and df 8 is dropped.
			int isProbEqual = new BigDecimal("1.00").setScale(2, RoundingMode.HALF_EVEN)
					.compareTo(item.getVocabImp());
			if (isProbEqual == 0) {
				if (length <= 5 || tf <= 5 || df <= 5)
					return false;
			}
			return true;
		}).map((Function<VocabDetails, String> & Serializable) (item) -> {
			return item.getVocab();
		});
		JavaRDD<String> totalVocabs = jsc.parallelize(Arrays.asList(preprocessor.getVocabulary()));
		JavaRDD<String> defaultStopword = jsc.parallelize(Arrays.asList(preprocessor.defaultStopwords()));
		JavaRDD<String> userStopwords = null;
		if (lslParams.getIncludeStopwords() != null) {
			userStopwords = jsc.parallelize(lslParams.getIncludeStopwords());
		} else {
			userStopwords = jsc.emptyRDD();
		}
		// Every vocabulary word that failed the filter becomes a stopword.
		JavaRDD<String> dynamicStopwords = totalVocabs.subtract(importantVocabs);
		JavaRDD<String> finalStopwords = null;
		// User stopwords are added only when the list is non-empty; otherwise the empty RDD built
		// above goes unused.
		if (lslParams.getIncludeStopwords() != null && !lslParams.getIncludeStopwords().isEmpty()) {
			finalStopwords = defaultStopword.union(userStopwords).union(dynamicStopwords);
		} else {
			finalStopwords = defaultStopword.union(dynamicStopwords);
		}
		// Stopwords are removed from the token column, not from the count vectors, and the
		// collected list is passed to the driver-side remover.
		DataFrame swRemoved = preprocessor.setInputCol("tokens").removeStopWord("sw", finalStopwords.collect(),
				lslParams.getExcludeStopwords()).doProcess(tokens);
		// Each row's filtered token list becomes one sentence for Word2Vec.
		preprocessedData = swRemoved.select("sw").toJavaRDD()
				.map((Function<Row, Iterable<String>> & Serializable) (item) -> {
					return item.getList(0);
				});
	}

	/**
	 * Builds one VocabDetails per vocabulary index seen in the count vectors, in descending
	 * document-frequency order. Words are matched to indices by their position in the vocabulary
	 * array, so that order must match the vector indices. For example, a word at index 7 with
	 * counts 2 and 3 in two documents gets tf 5 and df 2.
	 */
	private List<VocabDetails> getVocabDetails(DataFrame tfDF, String columnName, String[] vocabularies) {
		JavaRDD<String> uniqueRDD = jsc.parallelize(Arrays.asList(vocabularies));
		Map<Long, String> vocabMap = uniqueRDD.zipWithIndex().mapToPair((PairFunction<Tuple2<String, Long>, Long, String> & Serializable) (item) -> {
			return item.swap();
		}).collectAsMap();
		// tf
		JavaPairRDD<Long, Integer> dataPair = tfDF.select(columnName).toJavaRDD().flatMapToPair((PairFlatMapFunction<Row, Long, Integer> & Serializable) (item) -> {
			SparseVector vec = (SparseVector) item.getAs(0);
			List<Tuple2<Long, Integer>> results = new ArrayList<>();
			for (int i: vec.indices()) {
				// Only non-zero entries are listed, and each count is truncated to an int.
				results.add(new Tuple2<Long, Integer>((long) i, (int) vec.apply(i)));
			}
			return results;
		});
		// sum term frequency over all documents
		dataPair.cache();
		JavaPairRDD<Long, Integer> weights = dataPair.reduceByKey((Function2<Integer, Integer, Integer> & Serializable) (first,
				second) -> {
			return first + second;
		});
		Map<Long, Integer> tfCount = weights.collectAsMap();
		// document frequency
		Map<Long, Long> docCount = dataPair.keys().countByValue();
		Map<Long, Long> sortedCount = new LinkedHashMap<>();
		// The LinkedHashMap keeps the descending df order that the sort produces.
		docCount.entrySet().stream().sorted(Map.Entry.<Long, Long>comparingByValue().reversed())
				.forEachOrdered(x -> sortedCount.put(x.getKey(), x.getValue()));
		List<VocabDetails> details = new ArrayList<>();
		Set<Long> keySet = sortedCount.keySet();
		for (Long index : keySet) {
			// Arguments are word, summed term frequency, and document frequency.
			details.add(new VocabDetails(vocabMap.get(index), tfCount.get(index), sortedCount.get(index)));
		}
		return details;
	}

	private void trainWord2Vec(boolean saveModel) throws MLException {
		// A minimum count of 1 keeps every token that survived preprocessing.
		Word2Vec word2 = new Word2Vec().setVectorSize(dimension).setMinCount(1);
		model = word2.fit(preprocessedData);
		if (saveModel) {
			// On Windows the model is written as a serialized object, elsewhere with Spark's save,
			// and getWord2VecModel reads it back through the matching branch.
			if(Utils.isWindows())
				CoreUtils.writeObjectIntoDisk(model, modelPath.get());
			else
				model.save(jsc.sc(), modelPath.get());
			LOGGER.info("WordEmbedder model saved successfully  in " + modelPath.get());
		}
	}

	/**
	 * Loads the model lazily once and reuses it. The non-Windows path loads it with the
	 * application's Spark context.
	 */
	protected Word2VecModel getWord2VecModel() throws MLException {
		// After train the model is already held, so nothing is read from disk.
		if (model == null) {
			if(Utils.isWindows())
				model = (Word2VecModel) CoreUtils.readObjectFromDisk(modelPath.get());
			else
				model = Word2VecModel.load(SparkUtils.getInstance().getSparkContext().sc(), modelPath.get());
			LOGGER.info("WordEmbedder model loaded successfully from " + modelPath.get());
		}
		return model;
	}

	protected List<List<String>> getProcessedData() throws MLException {
		// jsc must be assigned before preprocess, as in train.
		jsc = SparkUtils.getInstance().getSparkContext();
		if (preprocessedData == null)
			preprocess();
		// All preprocessed documents are collected to the driver, and each Iterable is turned into
		// a List.
		List<List<String>> data = preprocessedData.collect().stream()
				.map(rddData -> (List<String>) IteratorUtils.toList(rddData.iterator()))
				.collect(Collectors.toList());
		return data;
	}
	
	protected void train(boolean saveModel) throws MLException {
		jsc = SparkUtils.getInstance().getSparkContext();
		// Preprocessing reruns on each call, replacing any earlier preprocessedData.
		preprocess();
		LOGGER.info("WordEmbedder model preprocess completed successfully");
		trainWord2Vec(saveModel);
		LOGGER.info("WordEmbedder model training completed successfully");
	}
}
