/*
 * Builds a name-finder training set from sentences whose person names are marked with START and
 * END tags, trains it through the trainer factory, and queries the saved model by ID, first with a
 * single string and then with a list. Found names come back lower-cased, in a set under their
 * entity type. A second test checks that training on sentences with no marked name throws
 * MLException.
 */
package com.norvatia.ml.core.algo.namedentityrecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.algo.namedentityrecognition.AlgorithmParameters;
import com.norvatia.ml.algo.namedentityrecognition.NERQuery;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.MLException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Trains a name finder from annotated sentences and finds the names in new text.
 */
public class NERJobTest {

	@Test
	public void trainsThenFindsNamesInStringAndList() throws Exception {
		List<String> rows = new ArrayList<>();
		String[] names = { "John Smith", "Mary Jones", "Peter Brown", "Anna White" };
		// Each name appears in three sentence patterns, giving twelve annotated sentences whose
		// tokens are separated by spaces, with the full stop as a token of its own.
		for (String name : names) {
			rows.add("Yesterday <START:person>" + name + "<END> called the support desk .");
			rows.add("The ticket was closed by <START:person>" + name + "<END> today .");
			rows.add("Please forward the invoice to <START:person>" + name + "<END> .");
		}
		DataProcessor dp = new DataProcessor.TrainerBuilder(Algorithm.NAMED_ENTITY_RECOGNITION).setListData(rows).build();
		Trainer trainer = TrainerFactory.getTrainer(
				new TrainerParameters(dp).setAlgorithmParams(new AlgorithmParameters().setCutOff(1)));
		trainer.train();
		String modelID = trainer.getModelDetails().getModelID();

		// Here the full stop is joined to the last word, unlike in the training rows, and the name
		// must still be found.
		NERQuery query = (NERQuery) QueryFactory.getQuery(
				new QueryParameters(modelID).setQueryString("Yesterday Mary Jones called the support desk."));
		// The "person" set must hold only the lower-cased name, with no other span.
		assertEquals("[mary jones]", query.getQueryResult().getNamedEntities().get("person").toString());

		query = (NERQuery) QueryFactory.getQuery(new QueryParameters(modelID).setQueryList(
				Arrays.asList("The ticket was closed by John Smith today.", "Please forward the invoice to Anna White.")));
		Set<String> found = query.getQueryResult().getNamedEntities().get("person");
		// containsAll lets extra spans sit in the set, and on failure the message shows everything
		// that was found.
		assertTrue(found.toString(), found.containsAll(Arrays.asList("john smith", "anna white")));
	}

	/** Sentences with no name marked give OpenNLP nothing to train on. */
	@Test(expected = MLException.class)
	public void failedTrainingIsReported() throws Exception {
		TrainerFactory.getTrainer(new TrainerParameters(new DataProcessor.TrainerBuilder(
				Algorithm.NAMED_ENTITY_RECOGNITION).setListData(Arrays.asList(
				"Yesterday John called the support desk .", "The ticket was closed today .")).build()))
				.train();
	}
}
