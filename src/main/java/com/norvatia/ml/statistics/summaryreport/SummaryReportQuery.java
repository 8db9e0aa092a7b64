/*
 * Describes a summary report job over a list of rows or a file path. runQuery passes the query to
 * SummaryReportImpl, and getQueryResult returns the stored result as this package's QueryResult.
 */
package com.norvatia.ml.statistics.summaryreport;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.core.statistics.summaryreport.SummaryReportImpl;
import com.norvatia.ml.util.MLException;
import java.util.List;

/**
 * Summarises comma-separated numeric rows, given as a list or as a file path (the other null).
 */
public class SummaryReportQuery extends Query {

	private static final long serialVersionUID = 1L;

	private final List<String> inputData;
	private final String dataPath;

	/**
	 * Both arguments are stored as given; this constructor does not check which one is null.
	 */
	public SummaryReportQuery(List<String> inputData, String dataPath) {
		this.inputData = inputData;
		this.dataPath = dataPath;
	}

	public List<String> getInputData() {
		return inputData;
	}

	public String getDataPath() {
		return dataPath;
	}

	@Override
	public void runQuery() throws MLException {
		new SummaryReportImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
