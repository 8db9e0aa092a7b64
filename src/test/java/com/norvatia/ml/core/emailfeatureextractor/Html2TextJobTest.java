/*
 * Converts one HTML mail body to text with the jsoup-based converter and with the parser-callback
 * converter, and compares their outputs.
 */
package com.norvatia.ml.core.emailfeatureextractor;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.core.emailfeatureextractor.Html2Text.Html2TextImpl;
import com.norvatia.ml.core.emailfeatureextractor.Html2Text.Html2TextJsoupImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * HTML mail bodies to text, with both converters.
 */
public class Html2TextJobTest {

	private static final String MAIL = "<html><body><p>Hello <b>John</b>,</p><p>The printer is broken.</p></body></html>";

	@Test
	public void jsoupAndParserCallbackGiveTheText() throws Exception {
		Html2TextJsoupImpl jsoup = new Html2TextJsoupImpl();
		// getText joins the paragraphs with a single space.
		assertEquals("Hello John, The printer is broken.", jsoup.getText(MAIL));
		// The pretty-printed form puts each paragraph on its own line; trim removes the line
		// breaks around the whole.
		assertEquals("Hello John,\nThe printer is broken.", jsoup.getPrettyPrintedText(MAIL).trim());
		// Named and numeric entities are decoded in the output.
		assertEquals("Tom & Jerry\nIt's \"urgent\"",
				jsoup.getPrettyPrintedText("<p>Tom &amp; Jerry</p><p>It&#39;s &quot;urgent&quot;</p>").trim());

		File file = Files.createTempFile("mail", ".html").toFile();
		Files.write(file.toPath(), Arrays.asList(MAIL));
		Html2TextImpl parser = new Html2TextImpl();
		// parse reads the file and keeps its text, which getText(null) then returns, with
		// paragraphs joined and nothing between them.
		parser.parse(file.getPath());
		assertEquals("Hello John,The printer is broken.", parser.getText(null));
		// Given a string, getText converts that string instead and decodes its entities.
		assertEquals("Tom & Jerry", parser.getText("<p>Tom &amp; Jerry</p>"));
	}
}
