package com.norvatia.ml.algo.regression.linear;

public interface LinearReg {
}
