/*
 * Base of all queries: subclasses implement runQuery to call their algorithm, which stores its
 * output through setQueryResult, and getQueryResult runs the query lazily when nothing is stored.
 */
package com.norvatia.ml.api.query;

import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;

/**
 * One query of an algorithm. {@link #getQueryResult()} runs the query the first time it is asked
 * for a result, and returns what the algorithm set.
 */
public abstract class Query implements Serializable {

	private static final long serialVersionUID = 1L;

	private final QueryParameters queryParams;
	/**
	 * Null means the query has not run yet; if the algorithm leaves the result null, each
	 * getQueryResult call runs the query again.
	 */
	private Object queryResult;

	/**
	 * A query of a trained model.
	 */
	protected Query(QueryParameters queryParams) {
		this.queryParams = queryParams;
	}

	/**
	 * A query that needs no trained model.
	 */
	protected Query() {
		this(null);
	}

	public QueryParameters getQueryParams() {
		return queryParams;
	}

	/**
	 * The details of the model queried, or null for a query that needs none.
	 */
	public ModelDetails getModelDetails() {
		// Reads through the parameters, so it stays null until QueryFactory sets the loaded
		// details.
		return queryParams == null ? null : queryParams.getModelDetails();
	}

	public void setQueryResult(Object queryResult) {
		this.queryResult = queryResult;
	}

	public Object getQueryResult() throws MLException {
		if (queryResult == null) {
			runQuery();
		}
		return queryResult;
	}

	/**
	 * Runs the algorithm's runModel with this query.
	 */
	public abstract void runQuery() throws MLException;
}
