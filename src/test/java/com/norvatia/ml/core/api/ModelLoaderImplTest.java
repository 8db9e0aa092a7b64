/*
 * Checks that the model loader reads trained models from disk into the shared LRU cache. A naive
 * Bayes model trained here and the email zone classifier are copied under fresh ids, loaded, and
 * read back from the cache by id. A second load shows that the cached object is kept. A k-means
 * model must be refused with MLException and leave nothing in the cache.
 */
package com.norvatia.ml.core.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvatia.ml.algo.classification.naivebayes.AlgorithmParameters;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.cache.LRUCacheAccessor;
import com.norvatia.ml.core.algo.classification.emailzoner.AnnotatedMails;
import com.norvatia.ml.util.MLException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.spark.mllib.classification.NaiveBayesModel;
import org.apache.spark.mllib.classification.SVMModel;
import org.junit.Test;

public class ModelLoaderImplTest {

	/**
	 * A copy of a trained model under a new id, so that the cache does not hold it yet.
	 */
	private static ModelDetails copyOf(String modelID, Algorithm algorithm) throws IOException {
		// The new ModelDetails gives the target folder through getModelPath(), while
		// getModelPath(modelID) resolves the folder of the model being copied.
		ModelDetails copy = new ModelDetails(UUID.randomUUID().toString(), algorithm);
		Path source = new File(copy.getModelPath(modelID)).toPath();
		Path target = new File(copy.getModelPath()).toPath();
		// Files.walk yields a folder before its contents, so Files.copy creates each directory
		// before the files under it are copied; try-with-resources closes the stream.
		try (Stream<Path> files = Files.walk(source)) {
			// Looping over the stream's iterator, rather than calling forEach, lets the
			// IOException of Files.copy leave the method.
			for (Path file : (Iterable<Path>) files::iterator) {
				// relativize keeps each file at the same relative path under the new model folder.
				Files.copy(file, target.resolve(source.relativize(file)));
			}
		}
		return copy;
	}

	@Test
	public void loadsNaiveBayesAndZoneModelsIntoTheCacheOnce() throws Exception {
		DataProcessor data = new DataProcessor.TrainerBuilder(Algorithm.NAIVE_BAYES_CLASSIFICATION)
				.setListData(Arrays.asList("1,approved", "0,rejected")).build();
		Trainer trainer = TrainerFactory.getTrainer(
				new TrainerParameters(data).setAlgorithmParams(new AlgorithmParameters()));
		trainer.train();
		ModelDetails naiveBayes = copyOf(trainer.getModelDetails().getModelID(),
				Algorithm.NAIVE_BAYES_CLASSIFICATION);
		ModelDetails zoner = copyOf(AnnotatedMails.zoneClassifierID(), Algorithm.EMAIL_ZONE_CLASSIFIER);
		LRUCacheAccessor cache = LRUCacheAccessor.getInstance();
		// The fresh id is checked absent first, so the later hits can only come from loadModel.
		assertFalse(cache.contains(naiveBayes.getModelID()));

		ModelLoaderImpl loader = new ModelLoaderImpl();
		loader.loadModel(naiveBayes);
		loader.loadModel(zoner);
		NaiveBayesModel loaded = (NaiveBayesModel) cache.get(naiveBayes.getModelID());
		// The training labels 1 and 0 come back sorted as 0 then 1.
		assertArrayEquals(new double[] { 0, 1 }, loaded.labels(), 0);
		assertTrue(cache.get(zoner.getModelID()) instanceof SVMModel);
		// After the zone classifier is loaded, the cache also holds an entry under "preprocess".
		assertTrue(cache.contains("preprocess"));

		// a second call is a cache hit: the cached model stays the same object
		loader.loadModel(naiveBayes);
		assertSame(loaded, cache.get(naiveBayes.getModelID()));

		// No files exist for this id; the test only requires the MLException and a cache without
		// the id.
		ModelDetails kMeans = new ModelDetails(UUID.randomUUID().toString(), Algorithm.KMEANS);
		try {
			loader.loadModel(kMeans);
			fail("k-means models are not loaded");
		} catch (MLException e) {
			assertFalse(cache.contains(kMeans.getModelID()));
		}
	}
}
