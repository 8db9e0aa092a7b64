/*
 * Serializable holder with a chained setter; the map starts null.
 */
package com.norvatia.ml.algo.prefixspan;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The frequent sequences with their counts.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each key is a list of item sets, and each item set is a list of item strings. A key list
	 * must not be changed after insertion, because its hash would change and the entry could no
	 * longer be found.
	 */
	private LinkedHashMap<List<List<String>>, Long> freqSequenceMap;

	public LinkedHashMap<List<List<String>>, Long> getFreqSequenceMap() {
		return freqSequenceMap;
	}

	public QueryResult setFreqSequenceMap(LinkedHashMap<List<List<String>>, Long> freqSequenceMap) {
		this.freqSequenceMap = freqSequenceMap;
		return this;
	}
}
