/*
 * Turns a plain-text body into one map of layout features per non-blank line and stores that list
 * in the context. extractFeatures chains three steps. A forward pass measures each line and counts
 * the blank lines before it. A backward pass fills in comparisons with the next line and the blank
 * lines after it. A filter then removes the blank-line maps, which must survive until the backward
 * pass because both blank-line counts are taken from them.
 */
package com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;
import com.norvatia.ml.core.emailfeatureextractor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.text.WordUtils;

/**
 * class responsible for the extraction of the graphical features from the text.
 *
 *
 */
public class GraphicFeatureHandler extends Features{
	private final static Logger LOGGER = Logger.getLogger(GraphicFeatureHandler.class.getName());

	public static final String NUMBER_OF_WORDS = "NUMBER_OF_WORDS";
	public static final String COUNT_OF_CHARACTERS = "COUNT_OF_CHARACTERS";
	public static final String START_LINE_NUMBER = "START_LINE_NUMBER";
	public static final String END_LINE_NUMBER = "END_LINE_NUMBER";
	public static final String AVERAGE_LINE_LENGTH = "AVERAGE_LINE_LENGTH";
	public static final String RELATIVE_TO_PREVIOUS_FRAGMENT = "RELATIVE_TO_PREVIOUS_FRAGMENT";
	public static final String RELATIVE_TO_FOLLOWING_FRAGMENT = "RELATIVE_TO_FOLLOWING_FRAGMENT";
	public static final String PRECEEDING_BLANKLINE = "PRECEEDING_BLANKLINE";
	public static final String FOLLOWING_BLANKLINE = "FOLLOWING_BLANKLINE";
	public static final String UNICODE_POINTS = "UNICODE_POINTS";	
	/**
	 * This is the width passed to WordUtils.wrap; start and end line numbers are looked up in the
	 * text wrapped at this width, not in the raw lines.
	 */
	public static final int WRAPPED_CHAR = 115;	
	
	
	public Handler<Context> handle = (context) -> {
		List<HashMap<String, Object>> graphicFeatures = computeGraphicFeaturesList.apply(context.getText(),
				context.getSubject());
		context.setGraphicFeatures((ArrayList<HashMap<String, Object>>) graphicFeatures);
		return true;
	};
	
	/**
	 * extracts the graphical features.
	 */
	public static Function<String, List<HashMap<String, Object>>> extractGraphicFeatures = (text) -> {

		String[] sentences = text.split("\n");
		// The regex strips indentation after each break, and since \s also matches a newline, it
		// merges runs of empty lines into one break.
		String wrappedText = WordUtils.wrap(text, WRAPPED_CHAR).replaceAll("\n\\s+", "\n");
		
		// These counters carry state from one line to the next inside the lambda and rely on the
		// stream being sequential, so lines are seen in order.
		AtomicInteger blankLines = new AtomicInteger();
		AtomicInteger index = new AtomicInteger();
		AtomicInteger previousFragmentCharCount = new AtomicInteger();
		AtomicInteger preceedingBlankLine = new AtomicInteger();		

		int sentenceLength = sentences.length;
		List<HashMap<String, Object>> textFeatureFragmentList = IntStream.range(0, sentenceLength)
				.mapToObj(i -> sentences[i]).map(sentence -> {
					HashMap<String, Object> textFeatureFragment = new HashMap<String, Object>();

					// A line holding only whitespace is tagged BLANK_LINE so later passes can
					// count it and the last step can drop it; blankLines counts the current run of
					// such lines.
					if (sentence.trim().isEmpty()) {
						blankLines.incrementAndGet();
						textFeatureFragment.put("BLANK_LINE", 1);
					} else {
						blankLines.set(0);
					}
					/**
					 * StartLine and EndLine Number.
					 */
					int lineNumber[] = CommonUtils.retrieveStartAndEndPosition.apply(sentence.trim()).apply(wrappedText);
					textFeatureFragment.put(START_LINE_NUMBER, lineNumber[0]);
					textFeatureFragment.put(END_LINE_NUMBER, lineNumber[1]);
					/**
					 * Number of words.
					 */
					String[] words = sentence.split(" ");
					// Splitting on a single space keeps empty pieces, so an empty line reports one
					// word and two adjacent spaces add one.
					textFeatureFragment.put(NUMBER_OF_WORDS, words.length);

					/**
					 * Unicode point.
					 */
					int uniCodePoint = CommonUtils.getUnicodePoints.apply(sentence).intValue();
					textFeatureFragment.put(UNICODE_POINTS, uniCodePoint);

					/**
					 * Count Of Characters.
					 */
					int countOfCharacters = CommonUtils.countWordsLength.apply(words).intValue();
					textFeatureFragment.put(COUNT_OF_CHARACTERS, countOfCharacters);
					
					/**
					 * Average length of the line.
					 */
					int averageLineLength = 0;
					// The average stays 0 when the line has no characters, so computeAverageLength
					// is only called with a non-zero count.
					if (countOfCharacters != 0) {
						averageLineLength = CommonUtils.computeAverageLength.apply(countOfCharacters, words.length).intValue();
					}
					textFeatureFragment.put(AVERAGE_LINE_LENGTH, averageLineLength);
					textFeatureFragment.put(RELATIVE_TO_PREVIOUS_FRAGMENT, 0);

					/**
					 * BlankLine before this paragraph.
					 */
					textFeatureFragment.put(PRECEEDING_BLANKLINE, preceedingBlankLine.get());

					/**
					 * Relative Difference with previous sentence length.
					 */
					if (index.get() != 0) {
						// The previous line may be a blank one, so a line after a blank line is
						// compared against that blank line's character count.
						int diffWithPreviousFragment = Math.abs(previousFragmentCharCount.get() - countOfCharacters);
						textFeatureFragment.put(RELATIVE_TO_PREVIOUS_FRAGMENT, diffWithPreviousFragment);
						textFeatureFragment.put(PRECEEDING_BLANKLINE, preceedingBlankLine.get());

					}

					/**
					 * Relative Difference with following sentence length.
					 */
					textFeatureFragment.put(RELATIVE_TO_FOLLOWING_FRAGMENT, 0);
					textFeatureFragment.put("TEXT", sentence);
					
					previousFragmentCharCount.set(countOfCharacters);
					// This is copied after the line is processed, so the next line sees the length
					// of the blank run right before it; for lines a, blank, blank, b, line b gets
					// 2.
					preceedingBlankLine.set(blankLines.get());
					index.incrementAndGet();

					return textFeatureFragment;
				}).collect(Collectors.toList());

		return textFeatureFragmentList;
	};

	/**
	 * extracts the features from the following fragment.
	 */
	public static Function<List<HashMap<String, Object>>, List<HashMap<String, Object>>> extractFeaturesFromFollowingFragment = (
			textFragmentList) -> {
		
		// The list is walked from last to first and index counts the steps taken. At step k the
		// current map is element lastFragment minus k, and the map before it in text order is the
		// one that receives RELATIVE_TO_FOLLOWING_FRAGMENT.
		AtomicInteger index = new AtomicInteger();
		AtomicInteger followingBlankLines = new AtomicInteger();
		int lastFragment = textFragmentList.size() - 1;

		List<HashMap<String, Object>> modifiedWithFollowingFragmentList = IntStream.rangeClosed(0, lastFragment)
				.map(i -> lastFragment - i).mapToObj(i -> textFragmentList.get(i)).map(textFragment -> {

					if (index.get() == lastFragment) {
						textFragment.put(FOLLOWING_BLANKLINE, 0);
					} else {
						int countOfCharacters = (Integer) textFragment.get(COUNT_OF_CHARACTERS);
						if (lastFragment - index.get() - 1 >= 0) {
							HashMap<String, Object> previousFragment = textFragmentList.get(lastFragment - index.get() - 1);
							previousFragment.put(RELATIVE_TO_FOLLOWING_FRAGMENT, 0);
							// When the later line has no characters, the earlier line keeps 0
							// instead of a difference.
							if (countOfCharacters != 0) {
							int prevCharCount = (Integer) previousFragment.get(COUNT_OF_CHARACTERS);
							int diffWithFollowingFragment =  Math.abs(prevCharCount - countOfCharacters);
							previousFragment.put(RELATIVE_TO_FOLLOWING_FRAGMENT, diffWithFollowingFragment);

						}
						}
					}
					/**
					 * setting the blankline after the line.
					 */
					textFragment.put(FOLLOWING_BLANKLINE, followingBlankLines.get());
					// The counter is updated after the put, so each map gets the number of
					// consecutive blank lines directly after it; for a, blank, blank, b, line a
					// gets 2.
					if (textFragment.containsKey("BLANK_LINE")) {
						followingBlankLines.incrementAndGet();						
					} else {
						followingBlankLines.set(0);
					}

					index.incrementAndGet();
					return textFragment;

				}).collect(Collectors.toList());

		// The maps were changed in place, so the input list is returned in its original order.
		return textFragmentList;
	};
	
	/**
	 * drops the blank line fragments.
	 */
	public static Function<List<HashMap<String, Object>>, List<HashMap<String, Object>>> dropBlankLinesInFragment = (
			textFragmentList) -> {

		return textFragmentList.stream().filter(textFragment -> !textFragment.containsKey("BLANK_LINE"))
				.collect(Collectors.toList());

	};

	/**
	 * With compose, the order is extract, then the backward pass, then the blank-line filter.
	 */
	public static Function<String, List<HashMap<String, Object>>> extractFeatures = extractGraphicFeatures
			.andThen(dropBlankLinesInFragment.compose(extractFeaturesFromFollowingFragment));

	public static BiFunction<String, String, List<HashMap<String, Object>>> computeGraphicFeaturesList = (text, subject) -> {
		return extractFeatures.apply(text);
	};	
	
	
	@Override
	public Handler<Context> getHandle() {
		return handle;
	}
}
