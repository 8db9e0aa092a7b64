package com.norvatia.ml.core.emailfeatureextractor.Html2Text;

/**
 * This interface is used to convert HTML to text file.
 * It can be done with following implementations.
 *   1, Parser callback.
 *   2, Implementation By Jsoup.
 *
 */

public interface Html2Text {


	/**
	 * Convert the HTML document to text.
	 * getText() method returns the text of this document, with whitespace normalized and trimmed.
	 * (Jsoup implementation)
	 *
	 * @param html - String contain html.
	 * @return  - String convert version of given html.
	 *
	 */
	public String getText(String html);

	/**
	 * In this method HTML Document the text is converted by parsing.
	 * In this HTML entities can come in various encodings and rarely travel as perfect,
	 * safe text formats. "unescapeEntities()" method used to convert HTML entities
	 * to characters.
	 *
	 * @param html - String contain html.
	 * @return
	 *
	 */

	public String getPrettyPrintedText(String html);


	/**
	 * To remove the contents inside the block quotes from a HTML document.
	 *
	 * @param currentHtml - String contain current html.
	 * @param previousHtml - String contain previous html.
	 * @return
	 *
	 */
	public String removeBlockQuotes(String currentHtml, String previousHtml);


}
