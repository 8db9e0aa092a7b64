package com.norvatia.ml.algo.classification.naivebayes;

public class NBResult {
}
