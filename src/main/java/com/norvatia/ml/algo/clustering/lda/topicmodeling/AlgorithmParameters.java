/*
 * Holds the topic modeling settings behind setters that return this; nothing here checks values,
 * so zero or negative counts and null lists are stored as given.
 */
package com.norvatia.ml.algo.clustering.lda.topicmodeling;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of LDA topic modeling. The defaults are Spark's LDA defaults (10 topics, 20
 * iterations); unifiedData reads every line of the training files as one document, otherwise each
 * file is one document.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private int topicCount = 10;
	private int maxIterations = 20;
	private int describeCount = 10;
	/**
	 * Both stop word lists default to null and are kept by reference; TMModelDetails copies such
	 * lists into ArrayLists when they are set there.
	 */
	private List<String> includeStopwords;
	private List<String> excludeStopwords;
	private boolean unifiedData = false;
	private boolean bigram = false;
	private boolean printStatus = false;

	public int getTopicCount() {
		return topicCount;
	}

	public AlgorithmParameters setTopicCount(int topicCount) {
		this.topicCount = topicCount;
		return this;
	}

	public int getMaxIterations() {
		return maxIterations;
	}

	public AlgorithmParameters setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
		return this;
	}

	public int getDescribeCount() {
		return describeCount;
	}

	public AlgorithmParameters setDescribeCount(int describeCount) {
		this.describeCount = describeCount;
		return this;
	}

	public List<String> getIncludeStopwords() {
		return includeStopwords;
	}

	public AlgorithmParameters setIncludeStopwords(List<String> includeStopwords) {
		this.includeStopwords = includeStopwords;
		return this;
	}

	public List<String> getExcludeStopwords() {
		return excludeStopwords;
	}

	public AlgorithmParameters setExcludeStopwords(List<String> excludeStopwords) {
		this.excludeStopwords = excludeStopwords;
		return this;
	}

	public boolean isUnifiedData() {
		return unifiedData;
	}

	public AlgorithmParameters setUnifiedData(boolean unifiedData) {
		this.unifiedData = unifiedData;
		return this;
	}

	/**
	 * The getter is named doBigram rather than isBigram, while TMModelDetails exposes its flag as
	 * isBigram and setBigramStatus.
	 */
	public boolean doBigram() {
		return bigram;
	}

	public AlgorithmParameters setBigram(boolean bigram) {
		this.bigram = bigram;
		return this;
	}

	public boolean getPrintStatus() {
		return printStatus;
	}

	public AlgorithmParameters setPrintStatus(boolean printStatus) {
		this.printStatus = printStatus;
		return this;
	}
}
