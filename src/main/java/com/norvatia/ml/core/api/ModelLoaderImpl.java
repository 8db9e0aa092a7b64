/*
 * Loads a trained model into the shared LRU cache under its model ID, returning early when that ID
 * is already cached. On Windows the model is read from disk through a core utility; elsewhere the
 * Spark loader is picked by algorithm, and any other algorithm raises MLException. After a model
 * is cached, the POS tagger and lemmatizer singletons are initialized once, tracked by a
 * "preprocess" cache key.
 */
package com.norvatia.ml.core.api;

import com.norvatia.ml.api.ModelLoader;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.cache.LRUCacheAccessor;
import com.norvatia.ml.core.algo.postagger.PosTaggerImpl;
import com.norvatia.ml.core.preprocess.Lemmatizer;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.logging.Logger;

import org.apache.spark.SparkContext;
import org.apache.spark.mllib.classification.NaiveBayesModel;
import org.apache.spark.mllib.classification.SVMModel;

public class ModelLoaderImpl implements ModelLoader {

	final static Logger LOGGER = Logger.getLogger(ModelLoaderImpl.class.toString());

	@Override
	public void loadModel(ModelDetails modelDetails) throws MLException {

		LRUCacheAccessor lruCache = LRUCacheAccessor.getInstance();

		String modelID = modelDetails.getModelID();

		if (lruCache.contains(modelID)) {
			return;
		}

		// The model sits in a fixed subdirectory under the model path, joined with the platform
		// separator.
		String modelPath = modelDetails.getModelPath() + File.separator
				+ Utils.Filename.MODEL_DIR.getName();

		Object model = null;

		if (Utils.isWindows()) {
			model = CoreUtils.readObjectFromDisk(modelPath);
		} else {
			Algorithm algorithm = modelDetails.getAlgorithm();
			SparkContext context = SparkUtils.getInstance().getSparkContext()
					.sc();
			switch (algorithm) {

			case EMAIL_ZONE_CLASSIFIER:
				model = SVMModel.load(context, modelPath);
				break;

			case NAIVE_BAYES_CLASSIFICATION:
                                model = NaiveBayesModel.load(context, modelPath);
                                break;

			default:

				throw new MLException(ModelLoaderImpl.class
						+ " : Given model is not loaded properly");

			}
		}

		// The default branch throws before this point, so an unsupported algorithm leaves nothing
		// cached.
		lruCache.put(modelID, model);

		if(!lruCache.contains("preprocess")) {
			loadPreprocessingModules();
			// The flag is set even if loading failed inside loadPreprocessingModules, so later
			// models do not retry it.
			lruCache.put("preprocess", true);
		}
	}

	private void loadPreprocessingModules() {
		// Load the POS tagger and the lemmatizer
		try {
			PosTaggerImpl.getInstance();
			Lemmatizer.getInstance();
			LOGGER.info("Preprocessing Modules loaded successfully");
		}catch (Exception e) {
			LOGGER.info("Preprocessing Modules not loaded successfully");
		}


	}

}
