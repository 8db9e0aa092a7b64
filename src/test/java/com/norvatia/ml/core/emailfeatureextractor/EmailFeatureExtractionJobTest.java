/*
 * Writes annotated mail threads in the chunk layout and runs the preprocessor over them to build a
 * feature CSV. It then checks chosen feature columns of the rows. Each line of a tagged fragment
 * becomes one row, and blank lines give no row. The optional lexical step adds columns for word
 * n-grams seen often enough. Other checks cover the line positions of a fragment in its text and
 * serialising into a folder that does not exist.
 */
package com.norvatia.ml.core.emailfeatureextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.core.emailfeatureextractor.context.Context;
import com.norvatia.ml.core.emailfeatureextractor.generateCSV.AnnotatorGenerator;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.Preprocessor;
import com.norvatia.ml.core.emailfeatureextractor.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Feature rows of an annotated mail thread, in the chunk file layout AnnotatorGenerator writes.
 */
public class EmailFeatureExtractionJobTest {

	@Test
	public void computesFeatureRowsOfThreadAndWritesCsv() throws Exception {
		File dir = Files.createTempDirectory("efe").toFile();
		// Each record's content marks sentence fragments with #sen# and signature fragments with
		// #sig#. The ticket and response markers from AnnotatorGenerator separate the records of
		// one thread.
		Files.write(new File(dir, "annotator_1.csv").toPath(), Arrays.asList("id,SUBJECT,CONTENT",
				AnnotatorGenerator.NEW_TICKET,
				"7,Printer broken,\"#sen#Hello team, the printer is broken again.#sen#\n\n#sig#Regards,\nPeter#sig#\"",
				AnnotatorGenerator.NEW_RESPONCE,
				"7,RE: Printer broken,\"#sen#We will fix it today.#sen#\""));
		File out = new File(dir, "features.csv");
		// The folder, the file prefix and the count locate the chunk file written above, and the
		// features go to out.
		new Preprocessor(dir.getPath() + File.separator, "annotator_", 1).processCSV(out.getPath());

		List<String> lines = Files.readAllLines(out.toPath());
		// A header plus four rows: the greeting sentence, the two signature lines and the reply,
		// with no row for the blank lines.
		assertEquals(5, lines.size());
		String[] header = lines.get(0).split(",");
		assertEquals(24, header.length);
		// There are 24 columns, with the category last at index 23.
		assertEquals("CATEGORY", header[23]);
		// NUMBER_OF_WORDS, COUNT_OF_CHARACTERS, ... REPLY_SUBJECT_LINE (20), CATEGORY (23)
		String[] first = lines.get(1).split(",");
		// The greeting line has 7 words, and 34 is its 40 characters less its six spaces; its
		// category is 1.
		assertEquals(Arrays.asList("7", "34", "1"), Arrays.asList(first[0], first[1], first[23]));
		String[] signature = lines.get(3).split(",");
		// The name line of the signature has 1 word of 5 characters and category 2.
		assertEquals(Arrays.asList("1", "5", "2"), Arrays.asList(signature[0], signature[1], signature[23]));
		// RELATIVE_TO_FOLLOWING_FRAGMENT (6): none before a blank line or at the end, |8 - 5| between
		String[] regards = lines.get(2).split(",");
		assertEquals(Arrays.asList("0", "3", "0"), Arrays.asList(first[6], regards[6], signature[6]));
		String[] reply = lines.get(4).split(",");
		// The reply sentence has 5 words, the reply-subject flag is 1 for its "RE:" subject, and
		// its category is 1.
		assertEquals(Arrays.asList("5", "1", "1"), Arrays.asList(reply[0], reply[20], reply[23]));
	}

	@Test
	public void lineNumbersSkipOnlyTheLeadingSpacesOfTheText() {
		// "15 items" is not found in " 5 items" on the first line.
		int[] lines = CommonUtils.retrieveStartAndEndPosition.apply("15 items").apply(" 5 items\n15 items");
		assertEquals(Arrays.asList(2, 2), Arrays.asList(lines[0], lines[1]));
	}

	@Test
	public void lexicalFeaturesOfEachLineFromNgramsSeenThreeTimes() throws Exception {
		File dir = Files.createTempDirectory("efe").toFile();
		// The reply's fragment spans four lines after an opening line break. "the", "printer" and
		// "the printer" occur three times each, but "is" only twice.
		Files.write(new File(dir, "annotator_1.csv").toPath(), Arrays.asList("id,SUBJECT,CONTENT",
				AnnotatorGenerator.NEW_TICKET, "7,Printer broken,\"#sen#Thanks!#sen#\"",
				AnnotatorGenerator.NEW_RESPONCE, "7,RE: Printer broken,\"#sen#\nthe printer is broken\n"
						+ "the printer is fixed\nthe printer works\nplease check it\n#sen#\""));
		String path = dir.getPath() + File.separator;
		File out = new File(dir, "features.csv");
		// The extra true turns on the lexical step.
		new Preprocessor(path, "annotator_", 1, true).processCSV(out.getPath());

		// A record with no word still lets the others train; words seen under 3 times are cut off.
		List<String> lines = Files.readAllLines(out.toPath());
		// A header, the "Thanks!" row and the four reply lines.
		assertEquals(6, lines.size());
		// Columns are added only for the n-grams seen three times: "the", "printer" and the
		// bigram, which is written quoted as "[the,printer]".
		assertTrue(lines.get(0).endsWith(",CATEGORY,the,printer,\"[the,printer]\""));
		// "the printer works" holds all three n-grams.
		assertEquals("1,1,1", lines.get(4).substring(lines.get(4).length() - 5));
		// "please check it" holds none of them.
		assertEquals("0,0,0", lines.get(5).substring(lines.get(5).length() - 5));

		// Without the lexical step the n-gram columns are 0, not left out.
		Preprocessor preprocessor = new Preprocessor(path, "annotator_", 1);
		// compose applies trainNgramModel first and prepareFeatureList to its result, so the
		// n-gram step runs although lexical features were not switched on.
		Context context = preprocessor.prepareFeatureList.compose(preprocessor.trainNgramModel).apply(new Context());
		preprocessor.computeFeaturesAndGenerateCSV(context, out.getPath());
		// Row 2, "the printer is broken", has category 1 followed by 0 in all three n-gram
		// columns.
		assertTrue(Files.readAllLines(out.toPath()).get(2).endsWith(",1,0,0,0"));
	}

	@Test(expected = IOException.class)
	public void serializeToMissingFolderThrows() throws Exception {
		// The path names a folder "none" that is never created inside the new temporary folder.
		CommonUtils.serialize(new File(Files.createTempDirectory("efe").toFile(), "none/model").getPath(), "model");
	}
}
