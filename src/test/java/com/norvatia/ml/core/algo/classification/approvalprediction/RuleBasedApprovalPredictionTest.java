/*
 * Builds a naive Bayes DataProcessor from a four-phrase dictionary only to get its ModelDetails,
 * hands them to RuleBasedApprovalPrediction, and checks the scores it returns: 1 for an approving
 * reply, 0 for a rejecting one, and -1 when a reply matches nothing or is unclear.
 */
package com.norvatia.ml.core.algo.classification.approvalprediction;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;

import java.util.Arrays;

import org.junit.Test;

public class RuleBasedApprovalPredictionTest {

	@Test
	public void scoresApprovingRejectingAndNeutralReplies() throws Exception {
		// the phrase dictionary is the model's training data: label 1 approves, 0 rejects
		DataProcessor data = new DataProcessor.TrainerBuilder(Algorithm.NAIVE_BAYES_CLASSIFICATION)
				.setListData(Arrays.asList("1,approved", "1,go ahead", "0,rejected", "0,not approved"))
				.build();
		// No trainer runs here; the only thing passed on is the built processor's model details.
		RuleBasedApprovalPrediction prediction = new RuleBasedApprovalPrediction(data.getModelDetails());

		assertEquals(1.0, prediction.predictApprovalStatus("Approved, please go ahead."), 0);
		assertEquals(0.0, prediction.predictApprovalStatus("Sorry, it is rejected."), 0);
		assertEquals(-1.0, prediction.predictApprovalStatus("When is the meeting?"), 0);
		// a negation turns a matched approval round
		assertEquals(0.0, prediction.predictApprovalStatus("This is not approved."), 0);
		// an unclear phrase leaves the reply unscored
		assertEquals(-1.0, prediction.predictApprovalStatus("Not just approved, go ahead."), 0);
	}
}
