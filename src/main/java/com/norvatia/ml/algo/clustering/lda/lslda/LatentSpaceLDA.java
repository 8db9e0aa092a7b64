package com.norvatia.ml.algo.clustering.lda.lslda;

public interface LatentSpaceLDA {
}
