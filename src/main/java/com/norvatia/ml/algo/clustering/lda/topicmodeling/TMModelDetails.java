/*
 * The vocabulary maps are final and set only by the constructor, while the stop word lists and
 * bigram flag start as null and false and are filled in by setters afterwards.
 */
package com.norvatia.ml.algo.clustering.lda.topicmodeling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a topic model needs besides the Spark LDA model to be queried: the training vocabulary in
 * both directions (term to index, index to term) and the stop word and bigram settings. It is
 * written with Java serialization, so the stop word lists are kept as ArrayLists.
 */
public class TMModelDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both maps are stored as passed; nothing checks that they mirror each other, for example that
	 * "mail" mapped to 3 has 3 mapped back to "mail".
	 */
	private final Map<String, Long> stringToLongMap;
	private final Map<Long, String> longToStringMap;
	private ArrayList<String> includeStopwords;
	private ArrayList<String> excludeStopwords;
	private boolean bigram;

	public TMModelDetails(Map<String, Long> stringToLongMap, Map<Long, String> longToStringMap) {
		this.stringToLongMap = stringToLongMap;
		this.longToStringMap = longToStringMap;
	}

	public Map<String, Long> getStringToLongMap() {
		return stringToLongMap;
	}

	public Map<Long, String> getLongToStringMap() {
		return longToStringMap;
	}

	/**
	 * Returns the stored list itself, so edits made through it change these details.
	 */
	public List<String> getIncludeStopwords() {
		return includeStopwords;
	}

	public void setIncludeStopwords(List<String> includeStopwords) {
		// The copy also detaches the stored list from the caller's, so later edits to the caller's
		// list do not reach these details; null stays null.
		this.includeStopwords = includeStopwords == null ? null : new ArrayList<String>(includeStopwords);
	}

	public List<String> getExcludeStopwords() {
		return excludeStopwords;
	}

	public void setExcludeStopwords(List<String> excludeStopwords) {
		this.excludeStopwords = excludeStopwords == null ? null : new ArrayList<String>(excludeStopwords);
	}

	public boolean isBigram() {
		return bigram;
	}

	public void setBigramStatus(boolean bigram) {
		this.bigram = bigram;
	}
}
