/*
 * PosQuery.runQuery calls createModel on PosTaggerImpl.getInstance(), passing itself.
 */
package com.norvatia.ml.algo.postagger;

import com.norvatia.ml.util.MLException;

/**
 * Part-of-speech tagging of the lines of a query's data.
 */
public interface PosTagger {

	void createModel(PosQuery<?> query) throws MLException;
}
