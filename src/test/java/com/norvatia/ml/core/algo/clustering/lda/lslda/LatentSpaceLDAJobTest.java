/*
 * Trains latent-space LDA with two topics and three describing words per topic on a
 * twelve-document corpus of two unrelated themes. It checks that the topics split by theme and
 * that queries return the right keywords and topic probabilities. Models are saved as files under
 * the model path or, when MLConf has a ZFS storage handler, under that mount instead. The @After
 * hook clears the handler so each test starts with file storage. The train and assertQueried
 * helpers hold the shared checks, and the last two tests cover an in-memory model and the word
 * embedder's save and reload.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.algo.clustering.lda.lslda.AlgorithmParameters;
import com.norvatia.ml.algo.clustering.lda.lslda.LSLDAResult;
import com.norvatia.ml.algo.clustering.lda.lslda.LSLQuery;
import com.norvatia.ml.algo.clustering.lda.lslda.LSLTrainer;
import com.norvatia.ml.algo.clustering.lda.lslda.QueryResult;
import com.norvatia.ml.algo.clustering.lda.lslda.TopicDetails;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.conf.MLConf;
import com.norvatia.ml.storage.ZFSStorageHandler;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LatentSpaceLDAJobTest {

	/**
	 * Four words per theme; each corpus sentence uses three of them.
	 */
	private static final List<String> COMPUTING = Arrays.asList("server", "disk", "network", "database");
	private static final List<String> BAKING = Arrays.asList("flour", "butter", "sugar", "oven");

	/**
	 * Mount folder for the ZFS storage test, removed after each test.
	 */
	@Rule
	public TemporaryFolder zfsMount = new TemporaryFolder();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void resetStorage() {
		// The handler is set on MLConf itself, so without this reset it would outlive the test and
		// its temporary mount.
		MLConf.setZFSStorageHandler(null);
	}

	@Test
	public void trainsAndQueriesThroughModelFiles() throws Exception {
		DataProcessor dp = train();
		String modelPath = dp.getModelDetails().getModelPath();
		// With file storage, both the model file and the topic weightage file sit under the model
		// path.
		assertTrue(new File(modelPath, Utils.Filename.LSLDA_MODEL_FILE.getName()).exists());
		assertTrue(new File(modelPath, Utils.Filename.TOPIC_WEIGHTAGE_FILE.getName()).exists());
		assertQueried(dp);

		// the model file gives back the topics of each of the twelve training documents
		LatentSpaceLDAImpl loaded = new LatentSpaceLDAImpl();
		loaded.loadLSLModel(new ModelLoader(new File(modelPath, Utils.Filename.LSLDA_MODEL_FILE.getName()).getPath()));
		// Twelve documents: six sentences for each theme.
		assertEquals(12, loaded.getTrainerDocumentsTopic().size());
	}

	@Test
	public void trainsAndQueriesThroughZFSStorage() throws Exception {
		MLConf.setZFSStorageHandler(new ZFSStorageHandler(zfsMount.getRoot().getPath()));
		DataProcessor dp = train();
		String modelID = dp.getModelDetails().getModelID();
		// With ZFS storage the model goes under the mount, in a folder named by the model id, and
		// no model file is written under the model path.
		assertTrue(new File(zfsMount.getRoot(), modelID + File.separator + ZFSStorageHandler.MODEL_FILE).exists());
		assertFalse(new File(dp.getModelDetails().getModelPath(), Utils.Filename.LSLDA_MODEL_FILE.getName()).exists());
		assertQueried(dp);
	}

	@Test
	public void queriesOnTheInstanceThatTrainedAndNullWithoutModel() throws Exception {
		LatentSpaceLDAImpl lslda = new LatentSpaceLDAImpl();
		// Before createModel there is no model, and the query returns null rather than throwing.
		assertNull(lslda.queryDocumentTopics("the server and the network and the disk"));
		// The model is created directly from a trainer, with neither TrainerFactory nor a saved
		// model, and the same instance then answers the query.
		lslda.createModel(new LSLTrainer<String>(new TrainerParameters(new DataProcessor.TrainerBuilder(
				Algorithm.LSLDA).setListData(corpus()).build())
				.setAlgorithmParams(new AlgorithmParameters().setTopicCount(2).setDescribeCount(3))));
		// The keywords are the three computing words the query contains.
		assertEquals(new HashSet<String>(COMPUTING.subList(0, 3)), new HashSet<String>(
				lslda.queryDocumentTopics("the server and the network and the disk").getKeywords()));
	}

	/**
	 * A word embedder made from a data file preprocesses and trains, and one made from the model
	 * path alone loads what it saved.
	 */
	@Test
	public void wordEmbedderTrainsFromAFileAndLoadsByModelPath() throws Exception {
		String dataPath = new File(tmp.getRoot(), "corpus.txt").getPath();
		Utils.writeListAsFile(corpus(), dataPath);
		String modelPath = new File(tmp.getRoot(), "word2vec").getPath();
		// The last argument sets the vector size to 8, which is checked on reload below.
		WordEmbedder embedder = new WordEmbedder(dataPath, modelPath, 8);
		// One processed entry per corpus line.
		assertEquals(12, embedder.getProcessedData().size());
		// After train(true), an embedder built from modelPath alone can load the model.
		embedder.train(true);
		assertEquals(8, new WordEmbedder(modelPath).getWord2VecModel().transform("server").size());
	}

	private static List<String> corpus() {
		List<String> corpus = new ArrayList<String>();
		for (List<String> theme : Arrays.asList(COMPUTING, BAKING)) {
			for (int i = 0; i < 6; i++) {
				// "the server and the disk and the network and the server", and so on, said twice
				String sentence = String.format("the %s and the %s and the %s and the %1$s",
						theme.get(i % 4), theme.get((i + 1) % 4), theme.get((i + 2) % 4));
				// Joining the sentence to itself doubles every word count without adding any new
				// word.
				corpus.add(sentence + " and " + sentence);
			}
		}
		return corpus;
	}

	private DataProcessor train() throws Exception {
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.LSLDA).setListData(corpus()).build();
		LSLTrainer<?> trainer = (LSLTrainer<?>) TrainerFactory.getTrainer(new TrainerParameters(dp)
				.setAlgorithmParams(new AlgorithmParameters().setTopicCount(2).setDescribeCount(3)));
		trainer.train();

		// each topic's three top words come from one theme, and the two topics from different ones
		Map<Integer, Map<String, Double>> topics = trainer.getTrainerResult().getTopicWeightageMap();
		assertEquals(2, topics.size());
		assertEquals(3, topics.get(1).size());
		// Exactly one of the two topics lies wholly within COMPUTING, and the check below does the
		// same for BAKING.
		assertNotEquals(COMPUTING.containsAll(topics.get(1).keySet()),
				COMPUTING.containsAll(topics.get(2).keySet()));
		assertNotEquals(BAKING.containsAll(topics.get(1).keySet()),
				BAKING.containsAll(topics.get(2).keySet()));
		return dp;
	}

	/**
	 * Queries a document of each theme: each gets its key words and both topics, most probable
	 * first (in percent, summing to 100), with the topic's words and those of the document among
	 * them.
	 */
	private void assertQueried(DataProcessor dp) throws Exception {
		QueryResult result = ((LSLQuery) QueryFactory.getQuery(new QueryParameters(
				dp.getModelDetails().getModelID()).setQueryList(Arrays.asList(
				"the server and the network and the disk", "the butter and the sugar and the flour",
				"The cat sat on the old mat."))))
				.getQueryResult();
		// Topic details hold the two trained topics, keyed by topic id, with their word lists.
		assertEquals(2, result.getTopicDetails().size());
		// a document with no trained word gets no topics, and the others still do
		assertNull(result.getPredictionMap().get(3));
		// Prediction map keys are 1-based query positions.
		for (int q = 1; q <= 2; q++) {
			LSLDAResult doc = result.getPredictionMap().get(q);
			List<String> theme = q == 1 ? COMPUTING : BAKING;
			// The expected keywords are the first three theme words: server, disk and network for
			// q = 1, and flour, butter and sugar for q = 2.
			assertEquals(new HashSet<String>(theme.subList(0, 3)), new HashSet<String>(doc.getKeywords()));
			List<TopicDetails> topics = new ArrayList<TopicDetails>(doc.getTopics().values());
			assertEquals(2, topics.size());
			assertEquals(100.0, topics.get(0).getProbability() + topics.get(1).getProbability(), 1e-6);
			assertTrue(topics.get(0).getProbability() >= topics.get(1).getProbability());
			for (TopicDetails topic : topics) {
				List<String> words = result.getTopicDetails().get(topic.getTopicId());
				assertEquals(new HashSet<String>(words), new HashSet<String>(topic.getTopicWords()));
				Set<String> matching = new HashSet<String>(words);
				// The matching words are the topic's words that are also keywords of the document.
				matching.retainAll(doc.getKeywords());
				assertEquals(matching, new HashSet<String>(topic.getMatchingWords()));
			}
		}
	}
}
