package com.norvatia.ml.algo.classification.gradientboost;

public interface GradientBoostClassification {
}
