package com.norvatia.ml.algo.regression.randomforest;

public class AlgorithmParameters {
}
