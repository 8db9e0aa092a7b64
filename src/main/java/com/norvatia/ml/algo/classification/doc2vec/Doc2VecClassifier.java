package com.norvatia.ml.algo.classification.doc2vec;

public interface Doc2VecClassifier {
}
