/*
 * Reduces one English word to its Snowball stem, creating a new stemmer per call; if stemming
 * throws, the failure is logged and the word comes back unchanged.
 */
package com.norvatia.ml.core.nlp;

import java.util.logging.Logger;

import opennlp.tools.stemmer.snowball.SnowballStemmer;

public class Stemmer {

	private static final Logger LOGGER = Logger
			.getLogger(Stemmer.class.getName());

	public static String getStem(String word) {
		try {

			SnowballStemmer stemmer = new SnowballStemmer(SnowballStemmer.ALGORITHM.ENGLISH);
			CharSequence result = stemmer.stem(word);

			return result.toString();
		} catch (Exception e) {
			LOGGER.severe("problematice word while stemming :" + word);
		}
		return word;

	}

}
