/*
 * Runs the shared sentence detector on a string query and on a file query and reads the sentences
 * back. The result map is keyed by the original text and holds its sentences joined by newlines,
 * each keeping the space that followed its punctuation.
 */
package com.norvatia.ml.core.textanalysis.sentencedetection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norvatia.ml.textanalysis.sentencedetection.SentenceDetectorQuery;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Sentence detection with the shipped sentence model.
 */
public class SentenceDetectorJobTest {

	private static final String PARAGRAPH = "The server was down again. Can you check the logs? Thank you for your help!";

	@Test
	public void splitsParagraphGivenAsStringAndAsFileInAFolder() throws Exception {
		SentenceDetectorQuery query = new SentenceDetectorQuery(PARAGRAPH);
		SentenceDetectorImpl.getInstance().detectSentences(query);
		String parsed = query.getQueryResult().getResultMap().get(PARAGRAPH);
		assertArrayEquals(new String[] { "The server was down again. ", "Can you check the logs? ",
				"Thank you for your help!" }, parsed.split("\n"));

		// A file query reads the file from its folder, not from the working directory.
		File dir = Files.createTempDirectory("sd").toFile();
		File file = new File(dir, "mail.txt");
		Files.write(file.toPath(), Arrays.asList("Hello John. Bye."));
		SentenceDetectorQuery fileQuery = new SentenceDetectorQuery(file);
		SentenceDetectorImpl.getInstance().detectSentences(fileQuery);
		assertEquals("Hello John. \nBye.", fileQuery.getQueryResult().getResultMap().get("Hello John. Bye."));
	}
}
