/*
 * Splits a short text into sentences with the sentence model under the application home. It then
 * turns them into lower-cased token lists, leaving out any sentence that holds a word from the
 * given profanity set.
 */
package com.norvatia.ml.core.algo.wordprediction;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.conf.MLFiles;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

/**
 * Sentences and cleaned token lists for word prediction, with the shipped models.
 */
public class WordPredictionJobTest {

	@Test
	public void sentencesAndTokenizedSentencesFromText() throws Exception {
		// The model paths from MLFiles are joined to the home path, so the trailing separator is
		// needed here.
		String home = MLFiles.getAppHomePath() + File.separator;
		WordPredictionImpl wp = new WordPredictionImpl();
		// The full stop and the exclamation mark end sentences, giving three.
		String[] sentences = wp.detectSentences("The printer is broken again. Damn printer! Please call me.",
				home + MLFiles.getENSentPath());
		assertEquals(3, sentences.length);
		// The sentence with a profane word is dropped; tokens are lower-cased and punctuation goes.
		assertEquals("[[the, printer, is, broken, again], [please, call, me]]",
				wp.getTokenizedSentences(sentences, Collections.singleton("damn"), home + MLFiles.getTokenFilePath())
						.toString());
	}
}
