package com.norvatia.ml.algo.fpgrowth;

public interface FPMining {
}
