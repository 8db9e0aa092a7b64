package com.norvatia.ml.algo.regression.randomforest;

public interface RandomForestRegression {
}
