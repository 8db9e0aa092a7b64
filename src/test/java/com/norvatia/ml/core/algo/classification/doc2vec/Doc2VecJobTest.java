/*
 * Trains a Doc2Vec classifier through TrainerFactory on eight JSON tickets, four per category,
 * then queries new tickets that have no category by model id. It checks the predicted category,
 * score, voter count and keywords. The base model is trained once in @BeforeClass and its id is
 * kept in a static field, which the child-model test also needs as the parent. Every training goes
 * through train, which returns the id that query later looks up.
 */
package com.norvatia.ml.core.algo.classification.doc2vec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.algo.classification.doc2vec.AlgorithmParameters;
import com.norvatia.ml.algo.classification.doc2vec.Doc2VecClassifierResult;
import com.norvatia.ml.algo.classification.doc2vec.Doc2VecQuery;
import com.norvatia.ml.algo.classification.doc2vec.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.TrainerParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class Doc2VecJobTest {

	/**
	 * Set once by trainBaseModel, read by every test, and used as the parent of the child model.
	 */
	private static String baseModelID;

	/**
	 * The two categories share hardly any words besides articles: invoice, payment, refund and
	 * charge against router, network, connection, wifi and vpn.
	 */
	private static final List<String> TICKETS = Arrays.asList(
			ticket(1, "billing", "Invoice", "The invoice shows a wrong payment amount."),
			ticket(2, "billing", "Refund", "Please refund the payment of the invoice."),
			ticket(3, "billing", "Payment", "The payment was charged twice on the invoice."),
			ticket(4, "billing", "Charge", "Refund the extra charge on my invoice."),
			ticket(5, "network", "Router", "The router lost the network connection."),
			ticket(6, "network", "Wifi", "The wifi connection drops near the router."),
			ticket(7, "network", "VPN", "The vpn connection fails on the network."),
			ticket(8, "network", "Network", "The router cannot reach the network."));

	/**
	 * Serialises one labelled training row as JSON; the category field is the one that query rows
	 * leave out.
	 */
	private static String ticket(int id, String category, String subject, String description) {
		return new JSONObject().put("id", id).put("category", category).put("subject", subject)
				.put("description", description).toString();
	}

	/**
	 * Builds a DOC2VEC_CLASSIFIER processor, links it to a parent model when one is given, trains
	 * it and returns the new model's id; params may be null, as for the base model.
	 */
	private static String train(List<String> rows, String parentModelID, AlgorithmParameters params)
			throws Exception {
		DataProcessor.TrainerBuilder builder = new DataProcessor.TrainerBuilder(Algorithm.DOC2VEC_CLASSIFIER)
				.setListData(rows);
		// Only a child model gets a parent id, and its queries then reach billing tickets that
		// only the parent was trained on.
		if (parentModelID != null) {
			builder.setParentModelID(parentModelID);
		}
		DataProcessor dataProcessor = builder.build();
		TrainerFactory.getTrainer(new TrainerParameters(dataProcessor).setAlgorithmParams(params)).train();
		return dataProcessor.getModelDetails().getModelID();
	}

	/**
	 * A query row has the same shape as a training row but no category, because the model has to
	 * predict it.
	 */
	private static String newTicket(int id, String subject, String description) {
		return new JSONObject().put("id", id).put("subject", subject).put("description", description).toString();
	}

	/**
	 * Casts to Doc2VecQuery to get its typed result; predictions and details are keyed by each
	 * row's id as a string, such as "11".
	 */
	private static QueryResult query(String modelID, String... tickets) throws Exception {
		return ((Doc2VecQuery) QueryFactory.getQuery(new QueryParameters(modelID)
				.setQueryList(new ArrayList<>(Arrays.asList(tickets))))).getQueryResult();
	}

	@BeforeClass
	public static void trainBaseModel() throws Exception {
		// A null parent and null params give a standalone model.
		baseModelID = train(TICKETS, null, null);
	}

	@Test
	public void predictsTheCategoryOfNewTicketsWithItsScore() throws Exception {
		QueryResult result = query(baseModelID, newTicket(11, "Refund", "Refund the invoice payment charge."),
				newTicket(12, "Wifi", "The wifi network is down."));
		// Ticket 11 uses only billing words, and ticket 12 only wifi and network words.
		assertEquals("billing", result.getPredictionMap().get("11"));
		assertEquals("network", result.getPredictionMap().get("12"));
		Doc2VecClassifierResult detail = result.getDetailedResult().get("11");
		// no training ticket has exactly these keywords, so the nearest tickets voted
		assertTrue(detail.getScore() > 0 && detail.getScore() < 1);
		assertTrue(detail.getVoterscount() > 0);
		assertTrue(detail.getKeywordScoreList().size() > 0);
		for (Map.Entry<String, Long> keyword : detail.getKeywordScoreList()) {
			assertTrue(Arrays.asList("refund", "invoice", "payment", "charge").contains(keyword.getKey()));
		}
	}

	@Test
	public void childModelAlsoLearnsFromItsParentsData() throws Exception {
		String childModelID = train(Arrays.asList(
				ticket(21, "printer", "Printer", "The printer has no toner."),
				ticket(22, "printer", "Toner", "Replace the toner of the printer."),
				ticket(23, "printer", "Paper", "Paper jams in the printer.")), baseModelID, null);
		// Ticket 32 repeats ticket 11's billing text, a category that none of the child's three
		// printer rows has.
		QueryResult result = query(childModelID, newTicket(31, "Printer", "Paper and toner are out."),
				newTicket(32, "Refund", "Refund the invoice payment charge."));
		assertEquals("printer", result.getPredictionMap().get("31"));
		// billing tickets come only from the parent model's data folder
		assertEquals("billing", result.getPredictionMap().get("32"));
	}

	@Test
	public void queriesAModelTrainedWithOtherSettings() throws Exception {
		// a vector size other than the default, keywords extracted in parallel on a single core
		String modelID = train(TICKETS, null,
				new AlgorithmParameters().setDimension(128).setEnableParallelism(true).setCoreCount(1));
		QueryResult result = query(modelID, newTicket(11, "Refund", "Refund the invoice payment charge."));
		assertEquals("billing", result.getPredictionMap().get("11"));
		// Only a positive score is required here, not the upper bound below one that the default
		// model must meet.
		assertTrue(result.getDetailedResult().get("11").getScore() > 0);
	}
}
