/*
 * Each constant carries the lowercase string used for it: exact for ExactValue and approx for
 * ApproxValue.
 */
package com.norvatia.ml.api.data;

/**
 * Stratified sampling: exactly the fraction of each stratum, or about it.
 */
public enum SampleBy {
	ExactValue("exact"), ApproxValue("approx");

	private final String sampleByValue;

	SampleBy(String sampleByValue) {
		this.sampleByValue = sampleByValue;
	}

	public String getSampleByValue() {
		return sampleByValue;
	}
}
