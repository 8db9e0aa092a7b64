package com.norvatia.ml.algo.wordprediction;

public interface WordPrediction {
}
