/*
 * Trains the agent predictor from JSON lines written to a file, then queries it with a new record
 * under id 9 and reads the ranked agents and keyword ratings back under that id. One base model is
 * trained before all the tests and shared by them. Another test trains a child model that names
 * the base model as its parent, and others train their own models with a renamed agent column or
 * with many agents. Models are found by ID through the query factory, so each query must follow
 * the training of its model.
 */
package com.norvatia.ml.core.algo.recommendation.agentpredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.algo.recommendation.agentpredictor.APQuery;
import com.norvatia.ml.algo.recommendation.agentpredictor.AlgorithmParameters;
import com.norvatia.ml.algo.recommendation.agentpredictor.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.TrainerParameters;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgentPredictorJobTest {

	/**
	 * This is a class rule because trainBaseModel writes into the folder before any test runs, and
	 * that data file must stay for every test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set once by trainBaseModel and then only read by the tests.
	 */
	private static String baseModelID;

	// alice resolves most router and connection tickets, bob most invoice and payment tickets
	private static final List<String> TICKETS = Arrays.asList(
			ticket(1, "alice", "Router", "The router lost the connection."),
			ticket(2, "alice", "Connection", "No connection after the router restart."),
			ticket(3, "alice", "Router", "The router connection is slow."),
			ticket(4, "alice", "Invoice", "The invoice for the router is missing."),
			ticket(5, "bob", "Invoice", "The invoice shows a wrong payment."),
			ticket(6, "bob", "Payment", "The payment of the invoice failed."),
			ticket(7, "bob", "Invoice", "Refund the payment of the invoice."),
			ticket(8, "bob", "Payment", "Payment for the router connection."));

	/**
	 * Builds one record as a JSON string; the category is the same for every record, leaving id,
	 * agent, subject and description to vary.
	 */
	private static String ticket(int id, String agent, String subject, String description) {
		return new JSONObject().put("id", id).put("technician", agent).put("category", "support")
				.put("subject", subject).put("description", description).toString();
	}

	/**
	 * Writes the records one per line to a fresh temporary file, trains on it and returns the new
	 * model's ID; the parent model is set only when one is given.
	 */
	private static String train(List<String> tickets, String parentModelID, AlgorithmParameters params)
			throws Exception {
		File data = folder.newFile();
		Files.write(data.toPath(), tickets);
		DataProcessor.TrainerBuilder builder = new DataProcessor.TrainerBuilder(Algorithm.AGENT_PREDICTOR)
				.setDataPath(data.getPath());
		if (parentModelID != null) {
			builder.setParentModelID(parentModelID);
		}
		DataProcessor dataProcessor = builder.build();
		TrainerFactory.getTrainer(new TrainerParameters(dataProcessor).setAlgorithmParams(params)).train();
		return dataProcessor.getModelDetails().getModelID();
	}

	/**
	 * Query records leave out the agent field and always use id 9, which is why results are read
	 * under the key "9".
	 */
	private static QueryResult query(String modelID, String subject, String description) throws Exception {
		QueryParameters params = new QueryParameters(modelID).setQueryString(new JSONObject().put("id", 9)
				.put("category", "support").put("subject", subject).put("description", description).toString());
		return ((APQuery) QueryFactory.getQuery(params)).getQueryResult();
	}

	/**
	 * Returns only the ranked agent names and drops the keyword map.
	 */
	private static List<String> rankAgents(String modelID, String subject, String description) throws Exception {
		return query(modelID, subject, description).getPredictionMap().get("9");
	}

	@BeforeClass
	public static void trainBaseModel() throws Exception {
		baseModelID = train(TICKETS, null, new AlgorithmParameters());
	}

	@Test
	public void ranksTheAgentsForANewTicket() throws Exception {
		// The router query repeats a training description word for word, and the agent who
		// resolved most router records must rank first.
		assertEquals(Arrays.asList("alice", "bob"), rankAgents(baseModelID, "Router", "The router lost the connection."));
		QueryResult result = query(baseModelID, "Invoice", "The payment of the invoice failed.");
		assertEquals(Arrays.asList("bob", "alice"), result.getPredictionMap().get("9"));
		// bob's keyword ratings: invoice is his most (scaled to 10), failed and payment only his (6)
		List<Map.Entry<String, Double>> keywords = result.getKeywordMap().get("9");
		assertEquals("[invoice=10.0, failed=6.0, payment=6.0]", keywords.toString());
		// plural forms match the lemmatised words of training
		assertEquals(Arrays.asList("bob", "alice"), rankAgents(baseModelID, "Invoices", "Refunds of the payments."));
	}

	@Test
	public void ticketWithNoKnownKeywordGetsTheNoKnowledgeNotice() throws Exception {
		// Printer, toner and empty never occur in the base data, so the ranking holds only the
		// notice string and the keyword list is empty.
		QueryResult result = query(baseModelID, "Printer", "The toner is empty.");
		assertEquals(Arrays.asList("Algorithm has no prior knowledge about the Queried Keywords..."),
				result.getPredictionMap().get("9"));
		assertEquals(0, result.getKeywordMap().get("9").size());
	}

	@Test
	public void childModelAlsoRanksTheParentsAgents() throws Exception {
		// carol resolves most printer tickets; alice and bob come only from the parent's data folder
		String childModelID = train(Arrays.asList(
				ticket(21, "carol", "Printer", "The printer has no toner."),
				ticket(22, "carol", "Printer", "The printer toner is empty."),
				ticket(23, "carol", "Router", "The router is near the printer."),
				ticket(24, "bob", "Order", "Toner for the printer."),
				ticket(25, "alice", "Printer", "The printer lost the connection.")), baseModelID,
				new AlgorithmParameters());
		// The first check relies on the child's own records, while the second holds only if the
		// parent's records, where the same router description belongs to the router agent, still
		// count.
		assertEquals("carol", rankAgents(childModelID, "Printer", "The toner of the printer is empty.").get(0));
		assertEquals("alice", rankAgents(childModelID, "Router", "The router lost the connection.").get(0));
	}

	@Test
	public void trainsOnAnAgentColumnOfAnotherName() throws Exception {
		List<String> tickets = new ArrayList<String>();
		for (String ticket : TICKETS) {
			// Only the field name changes, so setOutputCol must tell training which column holds
			// the agent.
			tickets.add(ticket.replace("\"technician\"", "\"agent\""));
		}
		String modelID = train(tickets, null, new AlgorithmParameters().setOutputCol("agent"));
		assertEquals(Arrays.asList("alice", "bob"), rankAgents(modelID, "Router", "The router lost the connection."));
	}

	@Test
	public void trainsWithMoreAgentsThanItsVocabularyHolds() throws Exception {
		// 258 agents; the two least frequent stay out of the 256-agent vocabulary. Pairs that
		// training never saw are filled from ALS, whose random start can put any agent first, so
		// only the shape of the ranking is fixed: three trained agents.
		List<String> tickets = new ArrayList<String>(TICKETS);
		// 256 new agents with one record each, plus the two original agents with four records
		// each, make 258, so the two left out of the vocabulary are among the new agents.
		for (int i = 0; i < 256; i++) {
			tickets.add(ticket(100 + i, "agent" + i, "Invoice", "The invoice is wrong."));
		}
		String modelID = train(tickets, null, new AlgorithmParameters().setTestModel(false));
		List<String> ranking = rankAgents(modelID, "Router", "The router lost the connection.");
		assertEquals(3, ranking.size());
		for (String agent : ranking) {
			// The pattern accepts every agent name in the data, so the check passes whatever order
			// ALS gives.
			assertTrue(agent, agent.matches("alice|bob|agent\\d+"));
		}
	}
}
