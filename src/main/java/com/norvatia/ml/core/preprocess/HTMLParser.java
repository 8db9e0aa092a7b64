/*
 * Converts HTML to text by running a fresh one-handler chain on each call. An HtmlFilterHandler
 * wrapping an Html2TextJsoupImpl reads the original text from a new Context and leaves its result
 * there for getText. Any Throwable is printed and yields null.
 */
package com.norvatia.ml.core.preprocess;

import com.norvatia.ml.core.emailfeatureextractor.Html2Text.Html2Text;
import com.norvatia.ml.core.emailfeatureextractor.Html2Text.Html2TextJsoupImpl;
import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Chain;
import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.ChainBuilder;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.HtmlFilterHandler;

public class HTMLParser {

	public static String parseHTML(String originalText){
		try{
			Html2Text htmlCleanser = new Html2TextJsoupImpl();
			HtmlFilterHandler handler = new HtmlFilterHandler(htmlCleanser);
			
			ChainBuilder<Context> chainBuilder = ChainBuilder
					.chainBuilder();
			Chain<Context> chain = chainBuilder.first(handler.handle).build();
			
			Context context = new Context();
			context.setOriginalText(originalText);
			// The chain must run before getText, which reads only what the handler stored in the
			// context.
			chain.handle(context);
			return context.getText();
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
