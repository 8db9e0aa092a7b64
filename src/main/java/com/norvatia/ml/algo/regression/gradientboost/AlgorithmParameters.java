/*
 * Mutable settings bean with chained setters and defaults, read through
 * GBRTrainer.getAlgorithmParams.
 */
package com.norvatia.ml.algo.regression.gradientboost;

import java.io.Serializable;

/**
 * Gradient boosted regression settings (the defaults of Spark's regression BoostingStrategy).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Number of trees added in sequence, each fitted to the error left by the earlier ones.
	 */
	private Integer numIterations = 100;
	/**
	 * A depth of 3 allows at most 8 leaves per tree (2 to the power 3).
	 */
	private Integer maxDepth = 3;
	/**
	 * Each continuous feature is split into at most this many bins when candidate splits are
	 * searched.
	 */
	private Integer maxBins = 32;
	/**
	 * Variance is the impurity measure used by regression trees.
	 */
	private String impurity = "variance";

	public Integer getNumIterations() {
		return numIterations;
	}

	public AlgorithmParameters setNumIterations(Integer numIterations) {
		this.numIterations = numIterations;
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

	public String getImpurity() {
		return impurity;
	}

	public AlgorithmParameters setImpurity(String impurity) {
		this.impurity = impurity;
		return this;
	}
}
