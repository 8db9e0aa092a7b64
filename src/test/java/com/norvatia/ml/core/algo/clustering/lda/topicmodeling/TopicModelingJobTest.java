/*
 * Trains online LDA through the trainer factory on twelve short documents, six per theme, then
 * queries the saved model by its ID with one sentence per theme. In the result, query positions 1
 * and 2 map to the topics assigned to each sentence and back to the sentence text, and each topic
 * number maps to its top words. The test passes when the two sentences land in different topics
 * whose top words come only from their own theme.
 */
package com.norvatia.ml.core.algo.clustering.lda.topicmodeling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.algo.clustering.lda.topicmodeling.AlgorithmParameters;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.QueryResult;
import com.norvatia.ml.algo.clustering.lda.topicmodeling.TMQuery;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.TrainerParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TopicModelingJobTest {

	/**
	 * The two word lists share no word, so a topic's top words can be checked against one theme
	 * alone.
	 */
	private static final List<String> COMPUTING = Arrays.asList("server", "network", "database",
			"backup", "disk");
	private static final List<String> BAKING = Arrays.asList("flour", "oven", "butter", "sugar",
			"dough");

	@Test
	public void queryGetsTheTopicOfItsTheme() throws Exception {
		List<String> documents = new ArrayList<String>();
		// Documents alternate between the themes, and each value of i moves the starting word, so
		// the twelve documents differ in word order and in which two words repeat.
		for (int i = 0; i < 6; i++) {
			documents.add(theme(COMPUTING, i));
			documents.add(theme(BAKING, i));
		}
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.TOPIC_MODELING)
				.setListData(documents).build();
		// Online LDA starts from random topics. With two topics a start now and then puts both
		// themes into one of them for good; with twenty, each theme gets a topic of its own in all
		// but about one start in ten thousand.
		TrainerFactory.getTrainer(new TrainerParameters(dp).setAlgorithmParams(
				new AlgorithmParameters().setTopicCount(20).setMaxIterations(30).setUnifiedData(true)))
				.train();

		QueryResult result = ((TMQuery) QueryFactory.getQuery(new QueryParameters(
				dp.getModelDetails().getModelID()).setQueryList(Arrays.asList(
				"the database server lost its network disk backup",
				"mix the flour sugar and butter into a dough for the oven")))).getQueryResult();

		List<Integer> computing = result.getPredictionMap().get(1);
		List<Integer> baking = result.getPredictionMap().get(2);
		assertEquals(1, computing.size());
		assertEquals(1, baking.size());
		assertNotEquals(computing, baking);
		// containsAll fails if any top word of the topic belongs to the other theme or is one of
		// the words every document begins with, such as "we".
		assertTrue(COMPUTING.containsAll(result.getTopicDetails().get(computing.get(0))));
		assertTrue(BAKING.containsAll(result.getTopicDetails().get(baking.get(0))));
		// The corpus map keeps the original query text under the same position key as the
		// predictions.
		assertEquals("mix the flour sugar and butter into a dough for the oven",
				result.getCorpusMap().get(2));
	}

	/** A document naming the theme's words, two of them twice, starting at a different one. */
	private static String theme(List<String> words, int shift) {
		// With five words the loop runs seven times, so shift 1 gives network database backup disk
		// server network database, repeating the two words after the start.
		StringBuilder sb = new StringBuilder("we talked about");
		for (int i = 0; i < words.size() + 2; i++) {
			sb.append(' ').append(words.get((i + shift) % words.size()));
		}
		return sb.toString();
	}
}
