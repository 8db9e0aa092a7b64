/*
 * Holds the naive Bayes settings as mutable fields with chaining setters.
 */
package com.norvatia.ml.algo.classification.naivebayes;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of naive Bayes text classification: the smoothing lambda (Spark's default 1.0), whether
 * 20% of each label is held out to measure accuracy, the shortest token kept and the stop words to
 * remove (null: Spark's English list).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lambda = 1.0;
	private boolean testModel = false;
	/**
	 * A minimum of 1 keeps every non-empty token.
	 */
	private int minTokenLength = 1;
	/**
	 * Stays null until set. The list is stored by reference, not copied.
	 */
	private List<String> stopWords;

	public double getLambda() {
		return lambda;
	}

	public AlgorithmParameters setLambda(double lambda) {
		this.lambda = lambda;
		return this;
	}

	public boolean isTestModel() {
		return testModel;
	}

	public AlgorithmParameters setTestModel(boolean testModel) {
		this.testModel = testModel;
		return this;
	}

	public int getMinTokenLength() {
		return minTokenLength;
	}

	public AlgorithmParameters setMinTokenLength(int minTokenLength) {
		this.minTokenLength = minTokenLength;
		return this;
	}

	public List<String> getStopWords() {
		return stopWords;
	}

	public AlgorithmParameters setStopWords(List<String> stopWords) {
		this.stopWords = stopWords;
		return this;
	}
}
