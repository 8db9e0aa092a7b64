/*
 * Serializable holder with a chained setter; the map starts null.
 */
package com.norvatia.ml.algo.postagger;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Each tagged line mapped to its words and their part-of-speech tags.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps the lines in the order they were put in, and each list keeps the word
	 * order.
	 */
	private LinkedHashMap<String, List<PosData>> tags;

	public LinkedHashMap<String, List<PosData>> getTags() {
		return tags;
	}

	public QueryResult setTags(LinkedHashMap<String, List<PosData>> tags) {
		this.tags = tags;
		return this;
	}
}
