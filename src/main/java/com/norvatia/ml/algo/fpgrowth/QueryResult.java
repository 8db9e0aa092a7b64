/*
 * Serializable holder with chained setters; both maps start null.
 */
package com.norvatia.ml.algo.fpgrowth;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The frequent item sets with their counts, and the association rules with their confidence.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps the order in which the miner put the item sets when the map is iterated.
	 */
	private LinkedHashMap<String, Double> freqItemMap;
	/**
	 * Maps each rule's text to its confidence, a value from 0 to 1.
	 */
	private LinkedHashMap<String, Double> associationRules;

	public LinkedHashMap<String, Double> getFreqItemMap() {
		return freqItemMap;
	}

	public QueryResult setFreqItemMap(LinkedHashMap<String, Double> freqItemMap) {
		this.freqItemMap = freqItemMap;
		return this;
	}

	public LinkedHashMap<String, Double> getAssociationRules() {
		return associationRules;
	}

	public QueryResult setAssociationRules(LinkedHashMap<String, Double> associationRules) {
		this.associationRules = associationRules;
		return this;
	}
}
