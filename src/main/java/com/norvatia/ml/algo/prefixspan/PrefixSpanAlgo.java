package com.norvatia.ml.algo.prefixspan;

public interface PrefixSpanAlgo {
}
