package com.norvatia.ml.algo.postagger;

public interface PosTagger {
}
