package com.norvatia.ml.algo.classification.naivebayes;

public interface NaiveBayesClassification {
}
