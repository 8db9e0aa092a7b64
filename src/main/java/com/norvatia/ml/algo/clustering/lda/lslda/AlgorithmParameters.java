/*
 * Holds the latent-space LDA settings behind setters that return this; the stop word lists stay
 * null unless set, and nothing here checks ranges, so zero or negative counts are stored as given.
 */
package com.norvatia.ml.algo.clustering.lda.lslda;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of latent-space LDA: the number of topics, the number of words kept to describe each
 * topic, and stop words added to or removed from the defaults.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private int topicCount = 10;
	private int describeCount = 10;
	private List<String> includeStopwords;
	private List<String> excludeStopwords;

	public int getTopicCount() {
		return topicCount;
	}

	public AlgorithmParameters setTopicCount(int topicCount) {
		this.topicCount = topicCount;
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

	/**
	 * The list is stored by reference, so later changes made by the caller show up here; the same
	 * holds for the exclude list.
	 */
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
}
