/*
 * Holds the keyword extraction settings behind chaining setters; update replaces the extra stop
 * word list with the merged one, so until it runs includeStopwords holds only the extra words.
 */
package com.norvatia.ml.algo.clustering.lda.keywordextraction;

import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Settings of keyword extraction: extra stop words, the percentage of best-scored candidate
 * phrases kept (100 keeps all) and the most keywords returned.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null by default, in which case update leaves just the stop words from the file.
	 */
	private List<String> includeStopwords;
	private double keywordThreshold = 30;
	private int keywordCount = 5;

	public List<String> getIncludeStopwords() {
		return includeStopwords;
	}

	public AlgorithmParameters setIncludeStopwords(List<String> includeStopwords) {
		this.includeStopwords = includeStopwords;
		return this;
	}

	public double getKeywordThreshold() {
		return keywordThreshold;
	}

	public AlgorithmParameters setKeywordThreshold(double keywordThreshold) {
		this.keywordThreshold = keywordThreshold;
		return this;
	}

	public int getKeywordCount() {
		return keywordCount;
	}

	public AlgorithmParameters setKeywordCount(int keywordCount) {
		this.keywordCount = keywordCount;
		return this;
	}
	/**
	 * Makes the stop word list the RAKE stop words followed by the extra ones set here, each once.
	 */
	public AlgorithmParameters update() {
		// The LinkedHashSet keeps the file's order and drops repeats: file words [a, the] with
		// extras [" The ", "Foo"] give [a, the, foo].
		LinkedHashSet<String> stopwords = new LinkedHashSet<String>(
				Utils.loadUniqueStopwords(MLFiles.getRakeStopwordPath()));
		if (includeStopwords != null) {
			for (String stopword : includeStopwords) {
				// Only the extras are trimmed and lowercased, so a differently cased copy of a
				// file word is not added twice; a null entry throws NullPointerException here.
				stopwords.add(stopword.trim().toLowerCase());
			}
		}
		includeStopwords = new ArrayList<String>(stopwords);
		return this;
	}
}
