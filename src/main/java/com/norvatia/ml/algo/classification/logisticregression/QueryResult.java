package com.norvatia.ml.algo.classification.logisticregression;

public class QueryResult {
}
