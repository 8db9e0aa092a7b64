/*
 * Declares the training and query entry points. The wildcard accepts an EZCTrainer of any
 * parameter type.
 */
package com.norvatia.ml.algo.classification.emailzoner;

import com.norvatia.ml.util.MLException;

/**
 * Splits mails into zones and labels each zone with a linear SVM trained on mail features.
 */
public interface EmailZoneClassifier {

	void createModel(EZCTrainer<?> trainer) throws MLException;

	void runModel(EZCQuery query) throws MLException;
}
