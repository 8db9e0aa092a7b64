/*
 * Carries one set of keyword extraction settings in a final field, stored by reference and never
 * replaced, for a KeywordExtractor to read in createModel.
 */
package com.norvatia.ml.algo.clustering.lda.keywordextraction;

import java.io.Serializable;

/**
 * Hands the keyword extraction settings to a KeywordExtractor's createModel.
 */
public class KEExecutor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AlgorithmParameters algorithmParams;

	/**
	 * @param algorithmParams the settings, or null for the defaults
	 */
	public KEExecutor(AlgorithmParameters algorithmParams) {
		this.algorithmParams = algorithmParams;
	}

	/**
	 * May return null, since the constructor accepts it.
	 */
	public AlgorithmParameters getAlgorithmParams() {
		return algorithmParams;
	}
}
