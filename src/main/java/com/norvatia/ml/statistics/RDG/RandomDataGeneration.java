/*
 * One operation: run the model for a RandomDataGenerationQuery.
 */
package com.norvatia.ml.statistics.RDG;

import com.norvatia.ml.util.MLException;

/**
 * Generates random values.
 */
public interface RandomDataGeneration {

	void runModel(RandomDataGenerationQuery query) throws MLException;
}
