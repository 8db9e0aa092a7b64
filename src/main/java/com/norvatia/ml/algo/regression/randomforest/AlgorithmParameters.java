/*
 * Mutable settings bean with chained setters. Every field has a default, so a new instance works
 * without further setup.
 */
package com.norvatia.ml.algo.regression.randomforest;

import java.io.Serializable;

/**
 * Random forest regression settings (Spark's defaults for a regressor).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Variance is the impurity measure used by regression trees.
	 */
	private String impurity = "variance";
	/**
	 * Each tree grows at most 5 levels, giving up to 32 leaves.
	 */
	private Integer maxDepth = 5;
	/**
	 * Each continuous feature is split into at most this many bins when candidate splits are
	 * searched.
	 */
	private Integer maxBins = 32;
	/**
	 * Number of trees whose outputs are averaged into one prediction.
	 */
	private Integer numTrees = 20;
	/**
	 * A fixed seed makes repeated training on the same data build the same forest.
	 */
	private Integer seed = 12345;
	/**
	 * With auto, the library picks how many features each split considers from the tree count and
	 * the task.
	 */
	private String featureSubsetStrategy = "auto";

	public String getImpurity() {
		return impurity;
	}

	public AlgorithmParameters setImpurity(String impurity) {
		this.impurity = impurity;
		return this;
	}

	public Integer getMaxDepth() {
		return maxDepth;
	}

	public AlgorithmParameters setMaxDepth(Integer maxDepth) {
		this.maxDepth = maxDepth;
		return this;
	}

	public Integer getMaxBins() {
		return maxBins;
	}

	public AlgorithmParameters setMaxBins(Integer maxBins) {
		this.maxBins = maxBins;
		return this;
	}

	public Integer getNumTrees() {
		return numTrees;
	}

	public AlgorithmParameters setNumTrees(Integer numTrees) {
		this.numTrees = numTrees;
		return this;
	}

	public Integer getSeed() {
		return seed;
	}

	public AlgorithmParameters setSeed(Integer seed) {
		this.seed = seed;
		return this;
	}

	public String getFeatureSubsetStrategy() {
		return featureSubsetStrategy;
	}

	public AlgorithmParameters setFeatureSubsetStrategy(String featureSubsetStrategy) {
		this.featureSubsetStrategy = featureSubsetStrategy;
		return this;
	}
}
