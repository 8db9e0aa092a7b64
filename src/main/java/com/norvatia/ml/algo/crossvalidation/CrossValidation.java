/*
 * CVQuery.runQuery calls createModel on a new CrossValidationImpl, passing itself as the query.
 */
package com.norvatia.ml.algo.crossvalidation;

import com.norvatia.ml.util.MLException;

/**
 * Cross-validation: fits the best model of a parameter grid on the data and predicts the query.
 */
public interface CrossValidation {

	void createModel(CVQuery query) throws MLException;
}
