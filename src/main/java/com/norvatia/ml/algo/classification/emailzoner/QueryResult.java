/*
 * Pairs two maps filled by the zone query. They share the same integer keys, so a mail's body and
 * its zones are looked up by one position.
 */
package com.norvatia.ml.algo.classification.emailzoner;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The body of each queried mail and its zones with their labels, both keyed by the mail's position
 * in the query.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<Integer, String> dataMap;
	/**
	 * Typed as LinkedHashMap so iteration follows insertion order.
	 */
	private LinkedHashMap<Integer, List<EmailZonerResult>> predictionMap;

	public LinkedHashMap<Integer, String> getDataMap() {
		return dataMap;
	}

	public QueryResult setDataMap(LinkedHashMap<Integer, String> dataMap) {
		this.dataMap = dataMap;
		return this;
	}

	public LinkedHashMap<Integer, List<EmailZonerResult>> getPredictionMap() {
		return predictionMap;
	}

	public QueryResult setPredictionMap(LinkedHashMap<Integer, List<EmailZonerResult>> predictionMap) {
		this.predictionMap = predictionMap;
		return this;
	}
}
