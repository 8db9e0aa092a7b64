/*
 * Holds the random forest settings as mutable fields whose setters return this. A caller can chain
 * setNumTrees(50).setMaxDepth(8) before handing the object to the trainer parameters.
 */
package com.norvatia.ml.algo.classification.randomforest;

import java.io.Serializable;

/**
 * Random forest classification settings, with Spark's defaults. The number of classes is only used when the label column was not counted from the data.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private int numClasses = 2;
	private String impurity = "gini";
	private int maxDepth = 5;
	private int maxBins = 32;
	private int numTrees = 20;
	/**
	 * auto leaves the number of features tried at each split to the trainer's own rule.
	 */
	private String featureSubsetStrategy = "auto";
	private int seed = 12345;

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

	public int getNumTrees() {
		return numTrees;
	}

	public AlgorithmParameters setNumTrees(int numTrees) {
		this.numTrees = numTrees;
		return this;
	}

	public String getFeatureSubsetStrategy() {
		return featureSubsetStrategy;
	}

	public AlgorithmParameters setFeatureSubsetStrategy(String featureSubsetStrategy) {
		this.featureSubsetStrategy = featureSubsetStrategy;
		return this;
	}

	public int getSeed() {
		return seed;
	}

	public AlgorithmParameters setSeed(int seed) {
		this.seed = seed;
		return this;
	}
}
