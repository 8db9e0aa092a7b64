package com.norvatia.ml.algo.regression.gradientboost;

public interface GradientBoostRegression {
}
