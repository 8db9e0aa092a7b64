package com.norvatia.ml.algo.classification.doc2vec;

public class AlgorithmParameters {
}
