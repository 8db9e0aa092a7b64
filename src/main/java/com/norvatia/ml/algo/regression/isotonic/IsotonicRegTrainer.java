package com.norvatia.ml.algo.regression.isotonic;

public class IsotonicRegTrainer {
}
