/*
 * Contract for restarting the Spark context, with failures reported as MLException.
 */
package com.norvatia.ml.util;

/**
 * Starts the shared Spark context anew.
 */
public interface SparkInitiator {

	void reinit() throws MLException;
}
