/*
 * Contract for running a chi-square goodness-of-fit test on a ChiSquareQuery.
 */
package com.norvatia.ml.statistics.hypothesistesting;

import com.norvatia.ml.util.MLException;

/**
 * Pearson's chi-square goodness-of-fit test.
 */
public interface ChiSquareTesting {

	void runModel(ChiSquareQuery query) throws MLException;
}
