package com.norvatia.ml.algo.regression.isotonic;

public interface IsotonicReg {
}
