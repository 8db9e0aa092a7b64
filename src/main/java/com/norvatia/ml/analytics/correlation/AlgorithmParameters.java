/*
 * Mutable, chainable holder of correlation settings; CorrelationQuery falls back to these defaults
 * when it is given none.
 */
package com.norvatia.ml.analytics.correlation;

import java.io.Serializable;

/**
 * Correlation settings: the method (pearson or spearman) and the regular expression that splits a row.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given and not checked here against the strings of CorrelationType.
	 */
	private String correlationType = "pearson";
	private String delimiter = ",";

	public String getCorrelationType() {
		return correlationType;
	}

	public AlgorithmParameters setCorrelationType(String correlationType) {
		this.correlationType = correlationType;
		return this;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public AlgorithmParameters setDelimiter(String delimiter) {
		// No quoting is applied here, unlike in DataProcessor, so the caller passes the expression
		// itself.
		this.delimiter = delimiter;
		return this;
	}
}
