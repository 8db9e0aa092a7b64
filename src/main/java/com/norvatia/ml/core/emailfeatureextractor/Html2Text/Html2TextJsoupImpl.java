package com.norvatia.ml.core.emailfeatureextractor.Html2Text;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 *
 * This class is for extracting the plain text from HTML text
 *
 *
 */
public class Html2TextJsoupImpl implements Html2Text {


	/**
	 * Convert the HTML document to text.
	 * getText() method returns the text of this document, with whitespace normalized and trimmed.
	 * (Jsoup implementation)
	 * 
	 * @param html - String contain html.
	 * @return - String convert version of given html.
	 */
	@Override
	public String getText(String html) {

		return Jsoup.parse(html).text();
	}

	/**
	 * In this method HTML Document the text is converted by parsing.
	 * In this HTML entities can come in various encodings and rarely travel as perfect,
	 * safe text formats. "unescapeEntities()" method used to convert HTML entities
	 * to characters.
	 * 
	 * @param html - String contain html.
	 * @return
	 */

	public String getPrettyPrintedText(String html) {

		// Encoded &lt;/&gt; are decoded first so that encoded markup becomes real tags that clean
		// strips. Bare lowercase td tags become spaces so cell contents stay apart.
		html = parseHTML(html);

		// The first pass keeps only br and p and pretty-prints, turning them into line breaks. The
		// second pass drops those tags and keeps the breaks.
		String prettyPrintedBodyFragment = Jsoup.clean(html, "",
				Whitelist.none().addTags("br", "p"),
				new Document.OutputSettings().prettyPrint(true));

		String text = Jsoup.clean(prettyPrintedBodyFragment, "",
				Whitelist.none(), new Document.OutputSettings().prettyPrint(false));

		// Unescape the entities and strip all non-ASCII characters.
		return Parser.unescapeEntities(text, false).replaceAll("[^\\x00-\\x7f]", "");

	}




	/**
	 * Parse the html entities
	 * 
	 * @param content - Contain the html to be parsed. 
	 * @return - String that how entities processed.
	 * 
	 */
	private String parseHTML(String content){
		if (content != null) {
			content = content.replaceAll("&lt;", "<");
			content = content.replaceAll("&gt;", ">");
			content = content.replaceAll("&nbsp;", " ");
			// Must follow the "&nbsp;" replacement, or the semicolon form would leave a stray ";".
			content = content.replaceAll("&nbsp", " ");
			content = content.replaceAll("&#39;?", "'");
			content = content.replaceAll("&amp;?", "&");
			content = content.replaceAll("&quot;?", "\"");
			content = content.replaceAll("</*td>", " ");
		}
		return content;
	}



	/**
	 * To remove the contents inside the block quotes from a HTML document.
	 * 
	 * @param currentHtml - String contain current html.
	 * @param previousHtml - String contain previous html.
	 * @return
	 */
	public String removeBlockQuotes(String currentHtml, String previousHtml) {

		// Only the presence of previousHtml matters; its content is never read.
		if (previousHtml == null) {
			return currentHtml;
		}

		// Select all blockquote elements of the document and remove them.
		Document doc = getParser(currentHtml);

		Elements blockQuotes = doc.select("blockquote");
		for (Element element : blockQuotes) {
			element.remove();
		}

		// Returns the full document, including the html/head/body wrapper that Jsoup.parse adds.
		return doc.toString();
	}

	public Document getParser(String currentHtml) {

		return Jsoup.parse(currentHtml);

	}

}
