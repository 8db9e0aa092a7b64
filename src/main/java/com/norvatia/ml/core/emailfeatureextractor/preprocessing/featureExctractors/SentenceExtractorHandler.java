/*
 * Prepares email text for sentence detection and stores the detected sentences in the context.
 * When the handler is built with normalizeLongWords set, each space-separated token longer than 60
 * characters that contains a base64-like run is replaced by NORMALIZED_TOO_LONG_WORD, and the
 * result is written back as the context text. Sentence detection then runs on the context text.
 */
package com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;
import com.norvatia.ml.core.emailfeatureextractor.utils.RegularExpressionUtils;
import com.norvatia.ml.core.textanalysis.sentencedetection.SentenceDetectorImpl;

import java.util.function.Function;

public class SentenceExtractorHandler extends Features {

	private boolean normalizeLongWords=false;
	
	
	public SentenceExtractorHandler(boolean normalizeLongWords)
	{
		this.normalizeLongWords=normalizeLongWords;
	}

	public Handler<Context> handle = context -> {
		
		String text="";
		
		// Only when enabled does the context text get overwritten; otherwise detection runs on the
		// original text.
		if(normalizeLongWords)
		{
			text = 
					sentenceExtractor.apply(normalizeLongWords).apply(context.getText());
			
			context.setText(text);
		}
		

		// The detected sentences become the input that later handlers read, such as the n-gram
		// handler.
		text = SentenceDetectorImpl.getInstance().doSentenceParsing(context.getText());

		context.setSentences(text);

		return true;
	};
	
	
	/**
	 * Curried: the outer function takes the flag and the inner one takes the text. With the flag
	 * false, tokens are joined back unchanged, each followed by one space.
	 */
	public static Function<Boolean,Function<String,String>> sentenceExtractor=normalizeLongWords->text->{
		
		String normalizedText="";
		
		String[] tokens=text.split(" ");
		
		for(String token:tokens)
		{
			System.out.println(token);

		// Only tokens over 60 characters are checked, so a 61-character token can be replaced and
		// a 60-character token never is.
		if(normalizeLongWords && token.length()>60)
		{
			try
			{
			// find succeeds on any run of four characters from A-Z, a-z, 0-9, + or / anywhere in
			// the token, so most long alphanumeric tokens are replaced.
			if (RegularExpressionUtils.createMatcherWithTimeout(token,"(?:[A-Za-z0-9+/]{4})+(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?", 20000).find()) {

				if (token.length() > 60) {
					token = "NORMALIZED_TOO_LONG_WORD";
					

				}

			}
			
			}
			catch(RuntimeException e)
			{
				// A token whose match fails with a runtime exception, such as a timeout, is
				// replaced as well.
				token = "NORMALIZED_TOO_LONG_WORD";
				e.printStackTrace();
		
			}
		}
		
		// Each token is followed by one space, so the result always ends with a trailing space.
		normalizedText=normalizedText+token+" ";
			}
		text=normalizedText;
		
		System.out.println(text);
		System.out.println(text.length());
		return text;
				
	};

	@Override
	public Handler<Context> getHandle() {

		return handle;
	}

}
