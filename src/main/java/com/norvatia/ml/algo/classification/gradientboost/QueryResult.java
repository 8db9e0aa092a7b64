package com.norvatia.ml.algo.classification.gradientboost;

public class QueryResult {
}
