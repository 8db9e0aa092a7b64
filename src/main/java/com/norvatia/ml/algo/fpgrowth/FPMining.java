/*
 * FPQuery.runQuery calls createModel on a new FPMiningImpl, passing itself.
 */
package com.norvatia.ml.algo.fpgrowth;

import com.norvatia.ml.util.MLException;

/**
 * Mines FP-growth frequent item sets and association rules.
 */
public interface FPMining {

	void createModel(FPQuery query) throws MLException;
}
