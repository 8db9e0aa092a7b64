/*
 * Looks up lemmas in the shipped dictionary, by the word alone and by the word with a Penn
 * Treebank tag.
 */
package com.norvatia.ml.core.preprocess;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Lemmas from the shipped dictionary, with tags from the shipped POS model.
 */
public class LemmatizerTest {

	@Test
	public void lemmatizesFromDictionary() {
		Lemmatizer lemmatizer = Lemmatizer.getInstance();
		assertEquals("car", lemmatizer.getLemma("cars"));
		assertEquals("go", lemmatizer.getLemma("went"));
		// "NNS" is the plural noun tag, under which "children" maps to "child".
		assertEquals("child", lemmatizer.lemmatize("children", "NNS"));
	}
}
