/*
 * Queries zone classifiers from AnnotatedMails with one unseen mail given as a "subject,text"
 * string. It checks that each line comes back as its own zone, labelled 1 for the sender's own
 * sentences and 0 for the greeting, closing, name and quoted reply. The second test trains a fresh
 * model with a low maximum category and expects the same zones.
 */
package com.norvatia.ml.core.algo.classification.emailzoner;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.classification.emailzoner.AlgorithmParameters;
import com.norvatia.ml.algo.classification.emailzoner.EmailZonerResult;
import com.norvatia.ml.algo.classification.emailzoner.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.query.QueryParameters;

import java.util.List;

import org.junit.Test;

public class EmailZoneClassifierJobTest {

	/**
	 * The text before the first comma is the subject; the rest, including its own commas, is the
	 * body.
	 */
	private static final String MAIL = "Printer,Hi Tom,\nThe printer on the second floor is jammed since this morning.\n"
			+ "Please ask the vendor to repair it before Friday.\nRegards,\nJohn\n"
			+ "On Wed, Tom wrote:\n> is the printer fixed?";

	@Test
	public void splitsANewMailIntoLabelledZones() throws Exception {
		assertZones(AnnotatedMails.zoneClassifierID());
	}

	@Test
	public void columnsWithMoreValuesThanMaximumCategoryAreLeftOut() throws Exception {
		// the character counts of the training lines take more than 10 values: no category map
		assertZones(AnnotatedMails.train(new AlgorithmParameters().setMaximumCategory(10)));
	}

	private static void assertZones(String modelID) throws Exception {
		String mail = MAIL;
		QueryResult result = (QueryResult) QueryFactory
				.getQuery(new QueryParameters(modelID).setQueryString(mail)).getQueryResult();

		// Key 0 holds the zones of the only mail in the query.
		List<EmailZonerResult> zones = result.getPredictionMap().get(0);
		String[] texts = { "Hi Tom,", "The printer on the second floor is jammed since this morning.",
				"Please ask the vendor to repair it before Friday.", "Regards,", "John", "On Wed, Tom wrote:",
				"> is the printer fixed?" };
		// Only the two body sentences are labelled 1.
		double[] labels = { 0, 1, 1, 0, 0, 0, 0 };
		assertEquals(texts.length, zones.size());
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], zones.get(i).getContent());
			assertEquals(texts[i], labels[i], zones.get(i).getLabel(), 0);
		}
		// The data map keeps the body without its "Printer," subject prefix.
		assertEquals(mail.substring("Printer,".length()), result.getDataMap().get(0));
	}
}
