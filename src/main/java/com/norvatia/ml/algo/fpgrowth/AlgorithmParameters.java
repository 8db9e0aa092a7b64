package com.norvatia.ml.algo.fpgrowth;

public class AlgorithmParameters {
}
