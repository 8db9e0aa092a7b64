package com.norvatia.ml.algo.prefixspan;

public class QueryResult {
}
