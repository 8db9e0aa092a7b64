/*
 * Describes a simple regression job whose rows come from an in-memory list or from a file. Each
 * constructor sets one source and leaves the other null, so a reader tells them apart by which
 * getter is non-null. runQuery passes the query to SimpleRegressionImpl.
 */
package com.norvatia.ml.statistics.simpleregression;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.core.statistics.simpleregression.SimpleRegressionImpl;
import com.norvatia.ml.util.MLException;

import java.util.List;

/**
 * Fits y = slope * x + intercept to rows of "y,x", given as a list or as a file.
 */
public class SimpleRegressionQuery extends Query {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the caller's list, not a copy.
	 */
	private final List<String> inputData;
	private final String dataPath;
	private final boolean isColumnNameSpecified;

	/**
	 * Rows given in memory; dataPath stays null.
	 */
	public SimpleRegressionQuery(List<String> inputData, boolean isColumnNameSpecified) {
		this.inputData = inputData;
		this.dataPath = null;
		this.isColumnNameSpecified = isColumnNameSpecified;
	}

	/**
	 * Rows read from the file at dataPath; inputData stays null.
	 */
	public SimpleRegressionQuery(String dataPath, boolean isColumnNameSpecified) {
		this.inputData = null;
		this.dataPath = dataPath;
		this.isColumnNameSpecified = isColumnNameSpecified;
	}

	public List<String> getInputData() {
		return inputData;
	}

	public String getDataPath() {
		return dataPath;
	}

	public boolean getIsColumnNameSpecified() {
		return isColumnNameSpecified;
	}

	@Override
	public void runQuery() throws MLException {
		new SimpleRegressionImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
