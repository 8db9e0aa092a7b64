package com.norvatia.ml.algo.classification.logisticregression;

public interface LogisticRegressionClassification {
}
