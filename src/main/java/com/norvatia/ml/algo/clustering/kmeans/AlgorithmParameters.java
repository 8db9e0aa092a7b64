/*
 * Holds the two k-means settings as nullable Integers whose setters return this, so calls can be
 * chained.
 */
package com.norvatia.ml.algo.clustering.kmeans;

import java.io.Serializable;

/**
 * K-means settings: the number of clusters and the maximum number of iterations (Spark's defaults).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer numClusters = 2;
	private Integer numIterations = 20;

	public Integer getNumClusters() {
		return numClusters;
	}

	/**
	 * No check is made here, so null, zero or negative values are stored as given.
	 */
	public AlgorithmParameters setNumClusters(Integer numClusters) {
		this.numClusters = numClusters;
		return this;
	}

	public Integer getNumIterations() {
		return numIterations;
	}

	public AlgorithmParameters setNumIterations(Integer numIterations) {
		this.numIterations = numIterations;
		return this;
	}
}
