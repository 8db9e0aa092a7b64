/*
 * Each constant carries the lowercase method name, e.g. SPEARMAN.getCorrelationType() gives
 * spearman, the same form AlgorithmParameters stores.
 */
package com.norvatia.ml.api.data;

/**
 * The correlation methods that Spark's Statistics.corr takes.
 */
public enum CorrelationType {
	PEARSON("pearson"), SPEARMAN("spearman");

	private final String correlationType;

	CorrelationType(String correlationType) {
		this.correlationType = correlationType;
	}

	public String getCorrelationType() {
		return correlationType;
	}
}
