/*
 * Holds one mail's scored key phrases in a final field; the map is kept as passed, so its
 * iteration order is the ranking the extractor built.
 */
package com.norvatia.ml.algo.clustering.lda.keywordextraction;

import java.io.Serializable;
import java.util.Map;

/**
 * The key phrases of a mail with their scores, in the order the extractor ranked them (subject
 * nouns first, with score 0.0).
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Double> keywords;

	public QueryResult(Map<String, Double> keywords) {
		this.keywords = keywords;
	}

	public Map<String, Double> getKeywords() {
		return keywords;
	}
}
