/*
 * Cleans the context's original message text with an Html2Text helper and stores the result as the
 * context's text. Block quotes are removed against the previous original string before the text is
 * pretty-printed.
 */
package com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.core.emailfeatureextractor.Html2Text.Html2Text;
import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;

import java.util.function.BiFunction;

/**
 * class responsible for the html filter extraction. 
 *
 *
 */
public class HtmlFilterHandler extends Features {

	private Html2Text htmlCleanser;
	public HtmlFilterHandler(Html2Text htmlCleanser) {
		
		this.htmlCleanser = htmlCleanser;
	}
	
	public BiFunction<String, String, String> cleansingHTML = (originalText, PreviousText) -> {
		String manuplatedHtmlString = htmlCleanser.removeBlockQuotes(originalText, PreviousText);
		manuplatedHtmlString = htmlCleanser.getPrettyPrintedText(manuplatedHtmlString);
		return manuplatedHtmlString;
	};

	public Handler<Context> handle = (context) -> {		
		String manuplatedHtmlString = cleansingHTML.apply(context.getOriginalText(), context.getpreviousOriginalString());
		context.setText(manuplatedHtmlString);
		// This runs after cleansingHTML has read the old value, so the next message is compared
		// against this one's original text.
		context.setpreviousOriginalString(context.getOriginalText());
		return true;
	};	
	
	@Override
	public Handler<Context> getHandle() {
		return handle;
	}

}
