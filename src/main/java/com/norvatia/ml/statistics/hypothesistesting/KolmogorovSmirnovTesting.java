/*
 * Contract for running a Kolmogorov-Smirnov test described by a KolmogorovSmirnovQuery.
 */
package com.norvatia.ml.statistics.hypothesistesting;

import com.norvatia.ml.util.MLException;

/**
 * Kolmogorov-Smirnov test of a sample against a normal distribution.
 */
public interface KolmogorovSmirnovTesting {

	void runModel(KolmogorovSmirnovQuery query) throws MLException;
}
