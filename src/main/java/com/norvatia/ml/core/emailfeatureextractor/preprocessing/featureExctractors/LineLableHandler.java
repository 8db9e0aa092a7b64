/*
 * Strips inline label markers from the text, rewrites the context's text without them, and records
 * a CATEGORY and PRIOR_CLASSIFICATION pair for each emitted line or piece. Markers work in pairs:
 * the first opens a label, the next closes it, and text between them gets that label's value.
 * annotationCount, prevAnnotatorValue and previousValue persist from line to line, so a label
 * opened on one line applies to the following lines until it is closed.
 */
package com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;
import com.norvatia.ml.core.emailfeatureextractor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * class responsible for the labeling the lines of the document.
 *
 *
 */
public class LineLableHandler extends Features{
	private final static Logger LOGGER = Logger.getLogger(LineLableHandler.class.getName());
	
	private static final String ANNOTATOR_REGEX = "#sig#|#sen#|#rep#";
	private static final String CATEGORY = "CATEGORY";
	private static final String PRIOR_CLASSIFICATION = "PRIOR_CLASSIFICATION";
	public static final int CONTENT_CLASS_LABEL = 1;
	public static final int SIGNATURE_CLASS_LABEL =  2;
	public static final int REPLY_CLASS_LABEL = 3;
	private static final  Map<String, Integer> ANNOTATOR_VALUE =	Collections.unmodifiableMap(new HashMap<String, Integer>() {
																	private static final long serialVersionUID = 1L;

																{
																	put("#sen#", CONTENT_CLASS_LABEL);
																	put("#sig#", SIGNATURE_CLASS_LABEL);
																	put("#rep#", REPLY_CLASS_LABEL);
                                                                 }
										                        });

	
	/**
	 * This returns true for the empty string and false for null; unlike trim,
	 * Character.isWhitespace also treats characters such as U+2003 as blank.
	 */
	public static boolean isWhitespace(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}
	
	public Handler<Context> handle = (context) -> {
		try {
			String text = context.getText();
			String[] sentences = text.split("\n");
			String modifiedText = "";
			
			ArrayList<HashMap<String, Integer>> textFragmentList =  new ArrayList<HashMap<String, Integer>>();
			int annotationCount =  0;
			int prevAnnotatorValue =  0;
			int previousValue = 0; 
			
			for(int index = 0; index < sentences.length; index++) {
				String sentence = CommonUtils.replaceJunkSpace.apply(sentences[index]); 
				// Blank lines keep their place in the rewritten text but get no fragment.
				if(sentence.trim().isEmpty() || isWhitespace(sentence)) {
					modifiedText += sentences[index].replaceAll("\u00A0", " ").replaceAll("\u200B", "") + "\n";
					continue;
				}
				HashMap<String, Integer> textFragment = new HashMap<String, Integer>();
				Pattern pat = Pattern.compile(ANNOTATOR_REGEX);
				Matcher mat = pat.matcher(sentence);
				int annotatorValue = 0;
				int strLength = sentence.length();
				String subSent = "";
				
				int currentStart = 0;
				int symbolCount = 0;
				
				while (mat.find()) {

					int start = mat.start();
					int end = mat.end();

					annotatorValue = ANNOTATOR_VALUE.get(mat.group());

					// A marker that differs from the open label is only logged, and processing
					// goes on with the new marker's value.
					if (prevAnnotatorValue != 0 && prevAnnotatorValue != annotatorValue) {
					
						LOGGER.log(Level.INFO, "ERROR");
					}

					// A marker right at the current start has no text before it; the rest of the
					// line becomes the pending piece.
					if (currentStart == start) {
						
						String subSentence = sentence.substring(end, strLength);
						// annotationCount flips on each marker, so a count of 1 means a label is
						// open.
						annotationCount = annotationCount == 1 ? 0 : 1;
						if (!subSentence.trim().isEmpty()) {
							currentStart = end;
							subSent = subSentence;
						}
					} else {
						// Text between the current start and this marker is emitted and labelled
						// with this marker's value. For "#sen#Hello there#sen#" as the first
						// fragment, the second marker emits "Hello there" with CATEGORY 1 and
						// PRIOR_CLASSIFICATION 0, leaving nothing pending.
						String newLine = sentence.substring(currentStart, start);
						if(!newLine.trim().equals(".")) {
							modifiedText += newLine + "\n";	
						}
						HashMap<String, Integer> subtextFragment = new HashMap<String, Integer>();
						if (!newLine.trim().isEmpty() && !newLine.trim().equals(".")) {
							subtextFragment.put(CATEGORY, annotatorValue);
							subtextFragment.put(PRIOR_CLASSIFICATION, previousValue);
							previousValue = annotatorValue;
							textFragmentList.add(subtextFragment);
						}
						annotationCount = annotationCount == 1 ? 0 : 1;
						
						if (end < strLength) {
							String subSentence = sentence.substring(end, strLength);
							if (!subSentence.trim().isEmpty()) {
								currentStart = end;
								subSent = subSentence;
							}
						} else {
							subSent = "";
						}						
					}
					if (annotationCount == 0) {
						prevAnnotatorValue = 0;					
					} else {
						prevAnnotatorValue = annotatorValue;					
					}
					symbolCount++;
				}
				
				// A line without markers is emitted whole and takes whatever label is open, or 0.
				if (symbolCount == 0 && !sentence.trim().isEmpty()) {
					subSent = sentence;
				}
				
				// A pending piece that is only ".", ".." or ". " is neither emitted nor given a
				// fragment.
				if (!subSent.trim().isEmpty() && !subSent.trim().equals(".") && !subSent.equals(". ") && !subSent.trim().equals("..")) {
					modifiedText += subSent + "\n";
					textFragment.put(CATEGORY, prevAnnotatorValue);
					textFragment.put(PRIOR_CLASSIFICATION, previousValue);			
					previousValue = prevAnnotatorValue;			
					textFragmentList.add(textFragment);
				}
			}
		// Both setters sit inside the try, so an exception leaves the context unchanged and prints
		// its trace, and the handler still returns true.
		context.setText(modifiedText);
		context.setcategoryFeatures(textFragmentList);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return true;
	};
	
	@Override
	public Handler<Context> getHandle() {
		return handle;
	}
	
}
