/*
 * Tags a one-sentence list using the POS tagger's singleton and its bundled model, reads the tags
 * back from the query result under the input sentence, then tags a lone word directly.
 */
package com.norvatia.ml.core.algo.postagger;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.postagger.PosData;
import com.norvatia.ml.algo.postagger.PosQuery;
import com.norvatia.ml.api.train.TrainerParameters;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * POS tagging with the shipped model.
 */
public class PosTaggerJobTest {

	@Test
	public void tagsSentenceAndSingleWord() throws Exception {
		String line = "The customer bought three books .";
		PosQuery<TrainerParameters> query = new PosQuery<>(new TrainerParameters(Arrays.asList(line), null));
		PosTaggerImpl.getInstance().createModel(query);
		// Each PosData prints as word_TAG, using Penn Treebank tags such as NNS for a plural noun.
		List<PosData> tags = query.getQueryResult().getTags().get(line);
		// The lone "." is left out.
		assertEquals("[The_DT, customer_NN, bought_VBD, three_CD, books_NNS]", tags.toString());

		// tagSingleWord returns the bare tag, without the word.
		assertEquals("NNS", PosTaggerImpl.getInstance().tagSingleWord("cars"));
	}
}
