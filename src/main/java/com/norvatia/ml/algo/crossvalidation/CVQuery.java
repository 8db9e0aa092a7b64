package com.norvatia.ml.algo.crossvalidation;

public class CVQuery {
}
