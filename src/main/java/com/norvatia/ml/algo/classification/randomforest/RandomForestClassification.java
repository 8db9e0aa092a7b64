package com.norvatia.ml.algo.classification.randomforest;

public interface RandomForestClassification {
}
