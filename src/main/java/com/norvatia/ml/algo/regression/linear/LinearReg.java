/*
 * LinearRegTrainer calls createModel and LinearRegQuery calls runModel, each on a new
 * LinearRegressionImpl.
 */
package com.norvatia.ml.algo.regression.linear;

import com.norvatia.ml.util.MLException;

/**
 * Trains a linear regression model and predicts with it.
 */
public interface LinearReg {

	void createModel(LinearRegTrainer trainer) throws MLException;

	void runModel(LinearRegQuery query) throws MLException;
}
