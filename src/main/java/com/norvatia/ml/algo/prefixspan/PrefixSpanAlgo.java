/*
 * PrefixSpanQuery.runQuery calls createModel on a new PrefixSpanImpl, passing itself.
 */
package com.norvatia.ml.algo.prefixspan;

import com.norvatia.ml.util.MLException;

/**
 * Mines PrefixSpan frequent sequences.
 */
public interface PrefixSpanAlgo {

	void createModel(PrefixSpanQuery query) throws MLException;
}
