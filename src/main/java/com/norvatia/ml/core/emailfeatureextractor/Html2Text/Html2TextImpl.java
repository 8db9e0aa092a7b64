package com.norvatia.ml.core.emailfeatureextractor.Html2Text;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.List;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 *
 * This <code>Html2TextImpl</code> class used to convert the html page to
 * plain text. Using ParserCallback Implementation
 *
 *
 */
public class Html2TextImpl extends HTMLEditorKit.ParserCallback implements Html2Text {


	/**
	 * Null until parse or getText with html runs, so getText(null) before parse throws
	 * NullPointerException.
	 */
	StringBuffer parsedText ;
	ParserDelegator delegator = null ;


	public Html2TextImpl(){
		delegator = new ParserDelegator(); 	

	}


	/**
	 * Parsing the html file and extract the text present in it.
	 *
	 * @param filePath - is used to parse the file.
	 *
	 */
	public void parse(String filePath) {
		// A new buffer per parse keeps text from a previous file out of the result. Callbacks
		// append to this shared field, so one instance serves one parse at a time.
		parsedText = new StringBuffer();
		File fp = new File(filePath);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fp)));) {
			// the third parameter is TRUE to ignore the charset directive
			delegator.parse(br, this, Boolean.TRUE);
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}

	/**
	 *
	 * This method is responsible for getting the raw text.
	 *
	 * @param text is given as parameter that is extracted from the html.
	 * @param pos  is given as parameter that is extracted from the html.
	 */
	@Override
	public void handleText(char[] text, int pos){
		// Chunks are appended without separators, so text from adjacent elements can run together.
		parsedText.append(text);
	}

	/**
	 * To get the text from HTML document.
	 *
	 * @param html - Contain the HTML .
	 * @return - String that contain text of the html.
	 *
	 */
	@Override
	public String getText(String html){
		// Given html is parsed like a file; a null html returns the text of the last parsed file.
		if (html != null) {
			parsedText = new StringBuffer();
			try {
				delegator.parse(new StringReader(html), this, Boolean.TRUE);
			}
			catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return parsedText.toString();
	}


	@Override
	public String getPrettyPrintedText(String html) {
		return null;
	}

	@Override
	public String removeBlockQuotes(String currentHtml, String previousHtml) {
		return null;
	}

	public List<List<String>> cleanseHTML(List<List<String>> lines, int changeColumnIndex) {
		return null;
	}



}
