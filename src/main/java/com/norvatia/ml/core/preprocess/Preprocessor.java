/*
 * Assembles a Spark ML pipeline through chained calls. Each stage method reads the current
 * inputCol, writes its own output column and makes that output the next inputCol, so stages
 * connect in call order; it also records a stage name in preprocessList. doProcess turns the
 * recorded names into the configured stage objects, fits the pipeline to the input and transforms
 * it. setInputCol must come before the first stage.
 */
package com.norvatia.ml.core.preprocess;

import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.ml.Pipeline;
import org.apache.spark.ml.PipelineModel;
import org.apache.spark.ml.PipelineStage;
import org.apache.spark.ml.feature.CountVectorizer;
import org.apache.spark.ml.feature.CountVectorizerModel;
import org.apache.spark.ml.feature.HashingTF;
import org.apache.spark.ml.feature.IDF;
import org.apache.spark.ml.feature.NGram;
import org.apache.spark.ml.feature.RegexTokenizer;
import org.apache.spark.ml.feature.StopWordsRemover;
import org.apache.spark.ml.feature.VectorAssembler;
import org.apache.spark.sql.DataFrame;

public class Preprocessor implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds stage names in call order. Each stage type keeps only one configured object, so
	 * calling the same stage method twice makes both entries use the last configuration.
	 */
	List<String> preprocessList = new ArrayList<String>();
	private String inputCol = null;
	private RegexTokenizer tokenizer;
	private StopWordsRemover stopWordRemover;
	private CountVectorizerModel countVectorize;
	private VectorAssembler assembler;
	private NGram ngram;
	private HashingTF hashingTF;
	private IDF idf;

	public Preprocessor setInputCol(final String inputCol) {
		this.inputCol = inputCol;

		return this;
	}

	/**
	 * Create pipeline for Tokenizer
	 */
	public Preprocessor tokenize(final String outputCol) {
		return tokenize(outputCol, 1);
	}

	/**
	 * Create pipeline for Tokenizer
	 */
	public Preprocessor tokenize(final String outputCol, int minTokenLenght) {
		// Splits on whitespace runs, and tokens shorter than minTokenLenght are dropped.
		tokenizer = new RegexTokenizer().setInputCol(inputCol).setOutputCol(
				outputCol);
		tokenizer.setPattern("\\s+");
		tokenizer.setMinTokenLength(minTokenLenght);
		inputCol = outputCol;
		preprocessList.add("tokenizer");

		return this;
	}

	public String[] defaultStopwords() {
		return new StopWordsRemover().getStopWords();
	}

	/**
	 * Create pipeline for StopWordRemover
	 */
	public Preprocessor removeStopWord(String outputCol) throws MLException {

		return removeStopWord(outputCol, null, null);
	}

	/**
	 * Create pipeline for StopWordRemover
	 */
	public Preprocessor removeStopWord(String outputCol,
			List<String> includeStopwords, List<String> excludeStopwords)
			throws MLException {

		// Matching ignores case. Without a non-empty include list, Spark's default English stop
		// words stay in place.
		stopWordRemover = new StopWordsRemover().setCaseSensitive(false)
				.setInputCol(inputCol).setOutputCol(outputCol);

		JavaRDD<String> stopwords = loadStopwords(includeStopwords,
				excludeStopwords);

		if (stopwords != null && !stopwords.isEmpty()) {
			String[] stopwordList = stopwords.collect().toArray(new String[0]);
			stopWordRemover.setStopWords(stopwordList);
		}

		inputCol = outputCol;
		preprocessList.add("remover");

		return this;
	}

	/**
	 * The exclude list applies only when an include list is given: include ["a","the","an"] with
	 * exclude ["the"] gives "a" and "an". Returns null when the include list is null or empty.
	 */
	private JavaRDD<String> loadStopwords(List<String> includeStopwords,
			List<String> excludeStopwords) throws MLException {
		JavaRDD<String> stopwords = null;
		if (includeStopwords != null && !includeStopwords.isEmpty()) {
			JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();
			stopwords = jsc.parallelize(includeStopwords);

			if (excludeStopwords != null && !excludeStopwords.isEmpty()) {
				stopwords = stopwords.subtract(jsc
						.parallelize(excludeStopwords));
			}
		}

		return stopwords;
	}

	/**
	 * Create pipeline for CountVectorizeModel
	 */
	public Preprocessor countVectorize(final String outputCol,
			DataFrame dataframe) {
		return countVectorize(outputCol, dataframe, 1, 1);
	}

	/**
	 * Create pipeline for CountVectorizeModel
	 */
	public Preprocessor countVectorize(final String outputCol,
			DataFrame dataframe, int minDF, int minTF) {
		// Unlike the other stages, this one is fitted now, so the given DataFrame must already
		// hold inputCol; the fitted model then enters the pipeline as it is.
		countVectorize = new CountVectorizer().setInputCol(inputCol)
				.setOutputCol(outputCol).setMinDF(minDF).setMinTF(minTF)
				.fit(dataframe);
		inputCol = outputCol;
		preprocessList.add("countVector");
		return this;
	}

	/**
	 * return vocabulary array
	 */
	public String[] getVocabulary() {
		// Vocabulary position i matches index i of the count vectors; countVectorize must run
		// first, or countVectorize is null here and the call throws NullPointerException.
		return countVectorize.vocabulary();
	}

	/**
	 * return vocabulary String
	 */
	public String getVocabulary(int index) {
		return countVectorize.vocabulary()[index];
	}

	/**
	 * Create pipeline for VectorAssembler Tool
	 */
	public Preprocessor vectorAssembler(String[] inputCol, String outputCol) {
		// Takes its own input columns and leaves inputCol unchanged, so a stage added after it
		// still reads the previous stage's output.
		assembler = new VectorAssembler();
		assembler.setInputCols(inputCol);
		assembler.setOutputCol(outputCol);
		preprocessList.add("vectorAssembler");
		return this;
	}

	/**
	 * Create ngram transformer
	 */
	public Preprocessor ngramTransformer(final String outputCol) {
		return ngramTransformer(outputCol, 2);
	}

	/**
	 * Create ngram transformer
	 */
	public Preprocessor ngramTransformer(final String outputCol, int gramSize) {
		// With the default size of 2, the tokens ["a","b","c"] become ["a b","b c"].
		ngram = new NGram().setInputCol(inputCol).setOutputCol(outputCol);
		ngram.setN(gramSize);
		inputCol = outputCol;

		preprocessList.add("ngram");
		return this;

	}

	/**
	 * Create Pipeline for TF Tool
	 */
	public Preprocessor hashingTF(String outputCol) {
		hashingTF = new HashingTF().setInputCol(inputCol).setOutputCol(
				outputCol);
		inputCol = outputCol;
		preprocessList.add("tf");
		return this;
	}

	/**
	 * Create Pipeline for IDF Tool
	 */
	public Preprocessor idf(String outputCol) {
		return idf(outputCol, 2);
	}

	/**
	 * Create Pipeline for IDF Tool
	 */
	public Preprocessor idf(String outputCol, int minDocFreq) {
		// Terms present in fewer than minDocFreq documents get an IDF of zero; the default of 2
		// zeroes words that occur in only one document.
		idf = new IDF().setInputCol(inputCol).setOutputCol(outputCol)
				.setMinDocFreq(minDocFreq);
		inputCol = outputCol;
		preprocessList.add("idf");
		return this;
	}

	/**
	 * Start the pipeline process
	 */
	public DataFrame doProcess(DataFrame input) {

		List<PipelineStage> stages = new ArrayList<PipelineStage>();

		// Names are resolved in recorded order, so the pipeline mirrors the order of the builder
		// calls.
		for (String stageName : preprocessList) {
			if (stageName.equals("tokenizer")) {
				stages.add(tokenizer);
				continue;
			}

			if (stageName.equals("remover")) {
				stages.add(stopWordRemover);
				continue;
			}

			if (stageName.equals("countVector")) {
				stages.add(countVectorize);
				continue;
			}
			if (stageName.equals("tf")) {
				stages.add(hashingTF);
				continue;
			}
			if (stageName.equals("idf")) {
				stages.add(idf);
				continue;
			}
			if (stageName.equals("ngram")) {
				stages.add(ngram);
				continue;
			}
			if (stageName.equals("vectorAssembler")) {
				stages.add(assembler);
				continue;
			}
		}

		// The list is cleared but the stage objects and inputCol remain, so a second doProcess
		// without new stage calls builds a pipeline with no stages.
		preprocessList.clear();

		final Pipeline pipeline = new Pipeline().setStages(stages
				.toArray(new PipelineStage[stages.size()]));

		// Fitting trains IDF on this same input before the transform; the other transformers and
		// the already fitted count model pass through unchanged.
		final PipelineModel pipelineModel = pipeline.fit(input);

		DataFrame output = pipelineModel.transform(input);

		return output;
	}

	public String getLemma(String word) {
		return Lemmatizer.getInstance().getLemma(word);
	}
}
