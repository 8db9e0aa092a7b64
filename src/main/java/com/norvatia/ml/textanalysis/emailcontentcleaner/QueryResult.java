/*
 * Pairs each input DataPoint with its ECCResult through a shared Integer key, so the second point
 * is dataMap.get(2) and its result is resultMap.get(2). The setters return this and store the
 * caller's maps.
 */
package com.norvatia.ml.textanalysis.emailcontentcleaner;

import com.norvatia.ml.api.datapoint.DataPoint;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The cleaned data points and their results, both keyed by the point's position in the input, from
 * 1.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<Integer, DataPoint> dataMap;
	private HashMap<Integer, ECCResult> resultMap;

	public HashMap<Integer, DataPoint> getDataMap() {
		return dataMap;
	}

	public QueryResult setDataMap(HashMap<Integer, DataPoint> dataMap) {
		this.dataMap = dataMap;
		return this;
	}

	public HashMap<Integer, ECCResult> getResultMap() {
		return resultMap;
	}

	public QueryResult setResultMap(HashMap<Integer, ECCResult> resultMap) {
		this.resultMap = resultMap;
		return this;
	}
}
