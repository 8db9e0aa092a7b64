package com.norvatia.ml.algo.postagger;

public class PosQuery<T> {
}
