package com.norvatia.ml.algo.regression.gradientboost;

public class AlgorithmParameters {
}
