package com.norvatia.ml.core.algo.prefixspan;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.prefixspan.AlgorithmParameters;
import com.norvatia.ml.algo.prefixspan.PrefixSpanQuery;
import com.norvatia.ml.api.train.TrainerParameters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * PrefixSpan on four sequences, against counts worked out by hand.
 */
public class PrefixSpanImplTest {

	@Test
	public void frequentSequencesMatchTheHandCounts() throws Exception {
		TrainerParameters data = new TrainerParameters(
				Arrays.asList("(a)(b)(c)", "(a)(c)", "(a)(b)", "(b)(c)"), null);
		// in at least 2 of the 4 sequences: a, b, c (3 each); a then b, a then c, b then c (2
		// each); a b c is only in the first
		Map<List<List<String>>, Long> result = new PrefixSpanQuery(data, new AlgorithmParameters().setMinSupport(0.5))
				.getQueryResult().getFreqSequenceMap();

		Map<List<List<String>>, Long> expected = new HashMap<List<List<String>>, Long>();
		expected.put(Arrays.asList(Arrays.asList("a")), 3L);
		expected.put(Arrays.asList(Arrays.asList("b")), 3L);
		expected.put(Arrays.asList(Arrays.asList("c")), 3L);
		expected.put(Arrays.asList(Arrays.asList("a"), Arrays.asList("b")), 2L);
		expected.put(Arrays.asList(Arrays.asList("a"), Arrays.asList("c")), 2L);
		expected.put(Arrays.asList(Arrays.asList("b"), Arrays.asList("c")), 2L);
		assertEquals(expected, new HashMap<List<List<String>>, Long>(result));
	}
}
