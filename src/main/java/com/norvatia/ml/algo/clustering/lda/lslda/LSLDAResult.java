package com.norvatia.ml.algo.clustering.lda.lslda;

public class LSLDAResult {
}
