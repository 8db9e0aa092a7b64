/*
 * Prepares the inputs of latent-space LDA. Documents, given as word lists or read from a text
 * file, become lists of integer ids, and word2index and index2word are filled in step so that ids
 * run 0, 1, 2 and on. The embedding readers size their matrices by word2index and put each word's
 * vector in the row of its id, so they must run after the corpus has been numbered. Query
 * documents are mapped through the finished word2index without adding words, and the two sorters
 * return LinkedHashMaps whose iteration order is the ranking.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import com.norvatia.ml.algo.clustering.lda.lslda.TopicDetails;
import com.norvatia.ml.util.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.mllib.feature.Word2VecModel;

import scala.collection.JavaConverters;

/**
 * Corpus and word vector reading for latent-space LDA: turns documents into lists of word indices
 * (numbering words in order of first appearance), builds the embedding matrix row by word index,
 * and orders topic maps by value.
 */
public class LSLDAUtils {

	private LSLDAUtils() {
	}

	/**
	 * Numbers the words of the corpus and adds one list of word indices per document to
	 * documentCollection, and, at the same positions, how often that word occurs in its document
	 * to occIndexCount. Empty documents stay, so document i is corpus entry i.
	 */
	public static void readCorpusFiles(List<? extends List<String>> corpus,
			List<List<Integer>> documentCollection, List<List<Integer>> occIndexCount,
			Map<String, Integer> word2index, Map<Integer, String> index2word) {
		for (List<String> document : corpus) {
			List<Integer> wordIds = new ArrayList<Integer>();
			Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
			for (String word : document) {
				Integer index = word2index.get(word);
				if (index == null) {
					// The next id is the current size of word2index, so both maps must start empty
					// or consistent with each other, and reusing them across calls continues the
					// numbering. Example: documents [a, b, a] and [b, c] give ids [0, 1, 0] and
					// [1, 2], with occurrences [2, 1, 2] and [1, 1].
					index = word2index.size();
					word2index.put(word, index);
					index2word.put(index, word);
				}
				wordIds.add(index);
				counts.merge(index, 1, Integer::sum);
			}
			// A second pass is needed because a word's count is known only after the whole
			// document is read; every position of a repeated word gets the same total.
			List<Integer> occurrences = new ArrayList<Integer>(wordIds.size());
			for (Integer index : wordIds) {
				occurrences.add(counts.get(index));
			}
			documentCollection.add(wordIds);
			occIndexCount.add(occurrences);
		}
	}

	/**
	 * Reads a corpus file with one document per line, words separated by white space, drops the
	 * words of the stop word file (one a line; none when the path is null or missing) and numbers
	 * the rest as {@link #readCorpusFiles(List, List, List, Map, Map)} does.
	 */
	public static void readCorpusFiles(String stopWordsFilePath, String pathToCorpus,
			List<List<Integer>> documentCollection, List<List<Integer>> occIndexCount,
			Map<String, Integer> word2index, Map<Integer, String> index2word) {
		// Stop words are matched against words after they are lowercased.
		List<String> stopwords = (stopWordsFilePath != null && Utils.isExist(stopWordsFilePath))
				? Utils.loadUniqueStopwords(stopWordsFilePath) : Collections.<String> emptyList();
		List<List<String>> corpus = new ArrayList<List<String>>();
		try (BufferedReader reader = new BufferedReader(new FileReader(pathToCorpus))) {
			String line;
			while ((line = reader.readLine()) != null) {
				List<String> document = new ArrayList<String>();
				// A blank line splits to one empty string, which is skipped, so the line still
				// adds an empty document and line i stays document i.
				for (String word : line.trim().toLowerCase().split("\\s+")) {
					if (!word.isEmpty() && !stopwords.contains(word)) {
						document.add(word);
					}
				}
				corpus.add(document);
			}
		} catch (IOException e) {
			// A missing or unreadable corpus is rethrown unchecked, with its path.
			throw new UncheckedIOException("Unable to read corpus " + pathToCorpus, e);
		}
		readCorpusFiles(corpus, documentCollection, occIndexCount, word2index, index2word);
	}

	/**
	 * The embedding matrix: row i is the Word2Vec vector of the word numbered i; a word the model
	 * has no vector for keeps a row of zeros.
	 */
	public static double[][] readWordVectorFile(Word2VecModel model, Map<String, Integer> word2index) {
		Map<String, float[]> vectors = JavaConverters.mapAsJavaMapConverter(model.getVectors()).asJava();
		// The dimension is taken from one vector of the model and assumed shared by all; an empty
		// model gives rows of length zero.
		int dimension = vectors.isEmpty() ? 0 : vectors.values().iterator().next().length;
		// Rows are indexed by id, so ids must run from 0 to word2index.size() - 1, as
		// readCorpusFiles makes them. Float values are widened to double.
		double[][] embeddings = new double[word2index.size()][dimension];
		for (Map.Entry<String, Integer> entry : word2index.entrySet()) {
			float[] vector = vectors.get(entry.getKey());
			if (vector != null) {
				for (int i = 0; i < dimension; i++) {
					embeddings[entry.getValue()][i] = vector[i];
				}
			}
		}
		return embeddings;
	}

	/**
	 * Reads a word vector text file, one "word v1 v2 ... vd" a line (a leading "count dimension"
	 * line is skipped), into a matrix of size rows where row i is the vector of the word numbered
	 * i. Words not in word2index are skipped, words without a vector keep zeros. Null when the file
	 * holds no vector.
	 */
	public static double[][] readWordVectorFile(String pathToVectorFile, int size,
			Map<String, Integer> word2index) {
		double[][] embeddings = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(pathToVectorFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split("\\s+");
				// Lines of at most two tokens are skipped: this drops the header and blank lines,
				// and also any line holding a word with a single value.
				if (parts.length <= 2) {
					continue;
				}
				if (embeddings == null) {
					// The first vector line fixes the width. A later line with more values throws
					// ArrayIndexOutOfBoundsException, as does an id at or above size, and a
					// non-numeric value throws NumberFormatException.
					embeddings = new double[size][parts.length - 1];
				}
				Integer index = word2index.get(parts[0]);
				if (index == null) {
					continue;
				}
				for (int i = 1; i < parts.length; i++) {
					embeddings[index][i - 1] = Double.parseDouble(parts[i]);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Unable to read word vectors " + pathToVectorFile, e);
		}
		return embeddings;
	}

	/**
	 * Turns each query document into the indices of its words known to the model, unknown words
	 * dropped; a document left without words is not added.
	 */
	public static void readQueryCorpusFiles(List<? extends List<String>> corpus,
			List<List<Integer>> documents, Map<String, Integer> word2index) {
		for (List<String> document : corpus) {
			List<Integer> wordIds = new ArrayList<Integer>();
			for (String word : document) {
				Integer index = word2index.get(word);
				if (index != null) {
					wordIds.add(index);
				}
			}
			// Empty results are left out, so output position i need not be corpus document i.
			if (!wordIds.isEmpty()) {
				documents.add(wordIds);
			}
		}
	}

	/**
	 * The same entries, highest value first; equal values keep their input order.
	 */
	public static Map<Integer, Double> sortByValueDescending(Map<Integer, Double> map) {
		Map<Integer, Double> sorted = new LinkedHashMap<Integer, Double>();
		// Example: {1: 0.2, 2: 0.7, 3: 0.2}, iterated in that order, becomes 2, 1, 3. A null value
		// throws NullPointerException.
		map.entrySet().stream().sorted(Map.Entry.<Integer, Double> comparingByValue().reversed())
				.forEachOrdered(entry -> sorted.put(entry.getKey(), entry.getValue()));
		return sorted;
	}

	/**
	 * The same topics, most probable first; equal probabilities keep their input order.
	 */
	public static Map<Integer, TopicDetails> sortByTopicProbability(
			Map<Integer, TopicDetails> topics) {
		List<Map.Entry<Integer, TopicDetails>> entries = new ArrayList<Map.Entry<Integer, TopicDetails>>(
				topics.entrySet());
		// The arguments are swapped to get descending order. Double.compare ranks NaN above every
		// number, so a NaN probability sorts first.
		entries.sort((a, b) -> Double.compare(b.getValue().getProbability(),
				a.getValue().getProbability()));
		Map<Integer, TopicDetails> sorted = new LinkedHashMap<Integer, TopicDetails>();
		for (Map.Entry<Integer, TopicDetails> entry : entries) {
			sorted.put(entry.getKey(), entry.getValue());
		}
		return sorted;
	}
}
