package com.norvatia.ml.algo.clustering.kmeans;

public interface KMeansAlgorithm {
}
