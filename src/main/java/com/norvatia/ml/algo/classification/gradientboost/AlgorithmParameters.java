/*
 * Holds the boosted-trees settings as mutable fields with chaining setters.
 */
package com.norvatia.ml.algo.classification.gradientboost;

import java.io.Serializable;

/**
 * Gradient boosted trees classification settings (binary), with Spark's defaults. Impurity "gini", else entropy.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private int numClasses = 2;
	private String impurity = "gini";
	/**
	 * Depth 3 keeps each tree shallow. The ensemble gains capacity through the number of
	 * iterations, each adding a tree, rather than through depth.
	 */
	private int maxDepth = 3;
	private int maxBins = 32;
	private int numIterations = 100;

	public int getNumClasses() {
		return numClasses;
	}

	public AlgorithmParameters setNumClasses(int numClasses) {
		this.numClasses = numClasses;
		return this;
	}

	public String getImpurity() {
		return impurity;
	}

	public AlgorithmParameters setImpurity(String impurity) {
		this.impurity = impurity;
		return this;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public AlgorithmParameters setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
		return this;
	}

	public int getMaxBins() {
		return maxBins;
	}

	public AlgorithmParameters setMaxBins(int maxBins) {
		this.maxBins = maxBins;
		return this;
	}

	public int getNumIterations() {
		return numIterations;
	}

	public AlgorithmParameters setNumIterations(int numIterations) {
		this.numIterations = numIterations;
		return this;
	}
}
