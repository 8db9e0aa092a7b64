/*
 * Serializable holder with a chained setter; the map starts null.
 */
package com.norvatia.ml.algo.namedentityrecognition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * The names found, grouped by entity type.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by entity type. Using a Set means a name found several times is listed once.
	 */
	private HashMap<String, Set<String>> namedEntities;

	public HashMap<String, Set<String>> getNamedEntities() {
		return namedEntities;
	}

	public QueryResult setNamedEntities(HashMap<String, Set<String>> namedEntities) {
		this.namedEntities = namedEntities;
		return this;
	}
}
