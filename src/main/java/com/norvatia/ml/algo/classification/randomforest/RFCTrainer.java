package com.norvatia.ml.algo.classification.randomforest;

public class RFCTrainer {
}
