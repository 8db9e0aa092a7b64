package com.norvatia.ml.algo.crossvalidation;

public interface CrossValidation {
}
