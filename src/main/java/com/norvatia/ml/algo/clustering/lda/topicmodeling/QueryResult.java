/*
 * Gathers a topic modeling query's output in three insertion-ordered maps set through chaining
 * setters; each is stored by reference and null until set.
 */
package com.norvatia.ml.algo.clustering.lda.topicmodeling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of a topic modeling query: the topics (numbered from 1) assigned to each query document,
 * the top words of each topic, and each query document's text, all keyed by query number from 1.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A document can map to several topic numbers, so the value is a list; for example 1 mapped to
	 * [2, 5] means the first query document was given topics 2 and 5.
	 */
	private LinkedHashMap<Integer, List<Integer>> predictionMap;
	private LinkedHashMap<Integer, ArrayList<String>> topicDetails;
	/**
	 * Uses the same query numbers as predictionMap, so a document's text and its topics are found
	 * under one key.
	 */
	private LinkedHashMap<Integer, String> corpusMap;

	public LinkedHashMap<Integer, List<Integer>> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(LinkedHashMap<Integer, List<Integer>> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}

	public LinkedHashMap<Integer, ArrayList<String>> getTopicDetails() {
		return topicDetails;
	}

	public QueryResult setTopicDetails(LinkedHashMap<Integer, ArrayList<String>> topicDetails) {
		this.topicDetails = topicDetails;
		return this;
	}

	public LinkedHashMap<Integer, String> getCorpusMap() {
		return corpusMap;
	}

	public QueryResult setCorpusMap(LinkedHashMap<Integer, String> corpusMap) {
		this.corpusMap = corpusMap;
		return this;
	}
}
