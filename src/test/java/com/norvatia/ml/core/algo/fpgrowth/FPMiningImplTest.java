/*
 * Runs FP-growth on five comma-separated baskets passed as a list and compares the frequent item
 * sets and association rules with hand counts. The item-set keys come back as bracketed lists in
 * no fixed order, so they are normalised before the maps are compared.
 */
package com.norvatia.ml.core.algo.fpgrowth;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.fpgrowth.AlgorithmParameters;
import com.norvatia.ml.algo.fpgrowth.FPQuery;
import com.norvatia.ml.algo.fpgrowth.QueryResult;
import com.norvatia.ml.api.train.TrainerParameters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

/**
 * FP-growth on five baskets, against counts worked out by hand.
 */
public class FPMiningImplTest {

	@Test
	public void itemSetsAndRulesMatchTheHandCounts() throws Exception {
		// a is in 4 baskets (twice in one of them), b and c in 3, each pair in 2, a b c in 1
		TrainerParameters data = new TrainerParameters(Arrays.asList("a,b,c", "a,b", "a,c,a", "a", "b,c"), null);
		// at least 2 of the 5 baskets; rules of confidence 0.6 or more
		QueryResult result = new FPQuery(data, new AlgorithmParameters().setMinFrequency(2).setMinConfidence(0.6))
				.getQueryResult();

		Map<String, Double> itemSets = new HashMap<String, Double>();
		for (Map.Entry<String, Double> e : result.getFreqItemMap().entrySet()) {
			// "[b, a]" -> "a b", whatever the order of the items
			itemSets.put(String.join(" ", new TreeSet<String>(Arrays.asList(
					e.getKey().replaceAll("[\\[\\] ]", "").split(",")))), e.getValue());
		}
		// The set a b c is absent because it occurs in only one basket, below the minimum of 2.
		Map<String, Double> expectedSets = new HashMap<String, Double>();
		expectedSets.put("a", 4.0);
		expectedSets.put("b", 3.0);
		expectedSets.put("c", 3.0);
		expectedSets.put("a b", 2.0);
		expectedSets.put("a c", 2.0);
		expectedSets.put("b c", 2.0);
		assertEquals(expectedSets, itemSets);

		// a => b and a => c hold in 2 of 4 baskets (0.5) and are left out
		Map<String, Double> rules = result.getAssociationRules();
		// A rule's confidence is the pair count over the antecedent count, so b => a is 2 / 3; the
		// other three kept rules give the same value, all at or above 0.6.
		assertEquals(4, rules.size());
		for (String rule : Arrays.asList("[b] => [a]", "[c] => [a]", "[b] => [c]", "[c] => [b]")) {
			assertEquals(rule, 2.0 / 3, rules.get(rule), 1e-9);
		}
	}
}
