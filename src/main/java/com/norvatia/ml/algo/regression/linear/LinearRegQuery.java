package com.norvatia.ml.algo.regression.linear;

public class LinearRegQuery {
}
