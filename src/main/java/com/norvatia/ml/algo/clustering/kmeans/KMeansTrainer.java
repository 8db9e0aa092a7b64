package com.norvatia.ml.algo.clustering.kmeans;

public class KMeansTrainer {
}
