/*
 * Writes four sequences to a temporary file, with each itemset in parentheses, and runs PrefixSpan
 * through a query object built from the file path. The result maps each frequent sequence, a list
 * of itemsets, to the number of input sequences that contain it, and is compared with hand counts.
 */
package com.norvatia.ml.core.algo.prefixspan;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.prefixspan.AlgorithmParameters;
import com.norvatia.ml.algo.prefixspan.PrefixSpanQuery;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PrefixSpan on four sequences read from a file, against counts worked out by hand.
 */
public class PrefixSpanImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void frequentSequencesMatchTheHandCounts() throws Exception {
		String file = new File(tmp.getRoot(), "sequences.txt").getPath();
		Utils.writeListAsFile(Arrays.asList("(a)(b)(c)", "(a)(c)", "(a)(b)", "(b)(c)"), file);
		// A minimum support of 0.5 over four sequences means a count of at least 2.
		TrainerParameters data = new TrainerParameters(file, null);
		// in at least 2 of the 4 sequences: a, b, c (3 each); a then b, a then c, b then c (2
		// each); a b c is only in the first
		Map<List<List<String>>, Long> result = new PrefixSpanQuery(data, new AlgorithmParameters().setMinSupport(0.5))
				.getQueryResult().getFreqSequenceMap();

		// Each key is a list of itemsets and each itemset a list of items, so (a)(b) is [[a],
		// [b]].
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
