/*
 * Contract for putting a trained model, named by its details, into the model cache.
 */
package com.norvatia.ml.api;

import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.util.MLException;

/**
 * Loads a trained model into the model cache ahead of its queries.
 */
public interface ModelLoader {

	void loadModel(ModelDetails modelDetails) throws MLException;
}
