package com.norvatia.ml.algo.clustering.lda.keywordextraction;

public class AlgorithmParameters {
}
