package com.norvatia.ml.algo.namedentityrecognition;

public class AlgorithmParameters {
}
