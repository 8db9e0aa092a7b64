/*
 * Trains naive Bayes approval models on six labelled replies, three per class, and queries them by
 * model id. The replies are fed as an in-memory list, as a temporary file, or as quoted CSV rows.
 * The shared train helper asserts 100 percent accuracy before returning the id, so a failed
 * training shows up there rather than in the query asserts. Each query row maps to an NBResult
 * with a label, a status and per-label probabilities.
 */
package com.norvatia.ml.core.algo.classification.naivebayes;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.classification.naivebayes.AlgorithmParameters;
import com.norvatia.ml.algo.classification.naivebayes.NBResult;
import com.norvatia.ml.algo.classification.naivebayes.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

public class NaiveBayesJobTest {

	/**
	 * The label comes before the first comma and the reply text after it; 1 approves, 0 rejects.
	 */
	private static final List<String> REPLIES = Arrays.asList("1,approved", "1,go ahead",
			"1,yes approved please go ahead", "0,rejected", "0,sorry rejected",
			"0,the request is rejected by the manager");

	/**
	 * Passes a freshly constructed AlgorithmParameters rather than null.
	 */
	private static String train(DataProcessor.TrainerBuilder builder) throws Exception {
		Trainer trainer = TrainerFactory.getTrainer(
				new TrainerParameters(builder.build()).setAlgorithmParams(new AlgorithmParameters()));
		trainer.train();
		// Accuracy is a percentage, so a perfect model reads 100.0, not 1.0.
		assertEquals(100.0, trainer.getModelDetails().getAccuracy(), 1e-9);
		return trainer.getModelDetails().getModelID();
	}

	@Test
	public void trainsOnLabelledRepliesAndPredictsLabelProbabilitiesAndStatus() throws Exception {
		String modelID = train(new DataProcessor.TrainerBuilder(Algorithm.NAIVE_BAYES_CLASSIFICATION)
				.setListData(REPLIES));

		QueryParameters params = new QueryParameters(modelID)
				.setQueryList(Arrays.asList("Approved, go ahead", "I rejected it"));
		QueryResult result = (QueryResult) QueryFactory.getQuery(params).getQueryResult();
		LinkedHashMap<String, NBResult> predictions = result.getPredictionMap();

		NBResult approved = predictions.get("Approved, go ahead");
		assertEquals(1.0, approved.getLabel(), 0);
		assertEquals(1.0, approved.getStatus(), 0);
		NBResult rejected = predictions.get("I rejected it");
		assertEquals(0.0, rejected.getLabel(), 0);
		assertEquals(0.0, rejected.getStatus(), 0);
		// the label probabilities are percentages that add up to 100
		LinkedHashMap<Double, Double> probabilities = approved.getProbabilityMap();
		// The sum may be off from 100 by up to one point.
		assertEquals(100.0, probabilities.get(0.0) + probabilities.get(1.0), 1.0);
		assertEquals(true, probabilities.get(1.0) > probabilities.get(0.0));
	}

	@Test
	public void modelTrainedFromAFileIsQueried() throws Exception {
		File file = Files.createTempFile("replies", ".csv").toFile();
		// Files.write puts each reply on its own line, giving the same rows as the list variant.
		Files.write(file.toPath(), REPLIES);
		String modelID = train(new DataProcessor.TrainerBuilder(Algorithm.NAIVE_BAYES_CLASSIFICATION)
				.setDataPath(file.getPath()));
		QueryResult result = (QueryResult) QueryFactory
				.getQuery(new QueryParameters(modelID).setQueryList(Arrays.asList("Approved, go ahead")))
				.getQueryResult();
		assertEquals(1.0, result.getPredictionMap().get("Approved, go ahead").getLabel(), 0);
	}

	@Test
	public void quotedSentencesKeepTheirCommas() throws Exception {
		String modelID = train(new DataProcessor.TrainerBuilder(Algorithm.NAIVE_BAYES_CLASSIFICATION)
				.setListData(Arrays.asList("1,\"ok, approved\"", "1,\"ok, go ahead\"",
						"1,\"ok, yes approved please go ahead\"", "0,\"ok, rejected\"", "0,\"ok, sorry rejected\"",
						"0,\"ok, the request is rejected by the manager\"")));
		QueryResult result = (QueryResult) QueryFactory
				.getQuery(new QueryParameters(modelID).setQueryList(Arrays.asList("Approved, go ahead", "I rejected it")))
				.getQueryResult();
		assertEquals(1.0, result.getPredictionMap().get("Approved, go ahead").getLabel(), 0);
		assertEquals(0.0, result.getPredictionMap().get("I rejected it").getLabel(), 0);
	}
}
