/*
 * Stores results in a LinkedHashMap, so iteration follows insertion order. Because the keys are
 * the input texts, two identical inputs share one entry. The setter returns this.
 */
package com.norvatia.ml.textanalysis.sentencedetection;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Each input text mapped to the same text with a line break after each of its sentences.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> resultMap;

	public LinkedHashMap<String, String> getResultMap() {
		return resultMap;
	}

	public QueryResult setResultMap(LinkedHashMap<String, String> resultMap) {
		this.resultMap = resultMap;
		return this;
	}
}
