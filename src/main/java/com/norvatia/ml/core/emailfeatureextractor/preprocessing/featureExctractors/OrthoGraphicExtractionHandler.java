/*
 * Computes one map of orthographic features for each non-empty trimmed line of an email body,
 * given the body and its subject. A single pass over the lines shares state through atomic
 * holders: a sliding window of recent lines for quoted-header detection, and flags that stay set
 * once raised. Each line's map records URL, email address and digit-run matches, counts of
 * capitals, non-alphanumeric and numeric characters, their integer percentages of the line's
 * character total, and reply and forward flags taken from the subject. The chain handler runs this
 * on the context's text and subject and stores the list back in the context.
 */
package com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;
import com.norvatia.ml.core.emailfeatureextractor.utils.CommonUtils;
import com.norvatia.ml.core.emailfeatureextractor.utils.QuotedHeaderDetector;
import com.norvatia.ml.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.logging.Logger;
import java.util.stream.Collectors;


public class OrthoGraphicExtractionHandler extends Features{

	private static final Logger LOGGER = Logger.getLogger(OrthoGraphicExtractionHandler.class.getName());

	public static final String URL_PATTERN_MATCHES = "URL_PATTERN_MATCHES";
	public static final String EMAIL_PATTERN_MATCHES ="EMAIL_PATTERN_MATCHES";
	public static final String SEQUENCE_DIGITS_MATCHES = "SEQUENCE_DIGITS_MATCHES";
	public static final String PRIOR_QUOTED_HEADER = "PRIOR_QUOTED_HEADER";
	public static final String PRIOR_REPEATED_PUNCTUATION = "PRIOR_REPEATED_PUNCTUATION";
	// Words
	public static final String CAPITAL_COUNT = "CAPITAL_COUNT";
	public static final String NON_ALPHA_NUMERIC = "NON_ALPHA_NUMERIC";
	public static final String NUMERIC = "NUMERIC";
	public static final String CAPITAL_COUNT_PERCENTAGE = "CAPITAL_COUNT_PERCENTAGE";
	public static final String NON_ALPHA_NUMERIC_PERCENTAGE = "NON_ALPHA_NUMERIC_PERCENTAGE";
	public static final String NUMERIC_PERCENTAGE = "NUMERIC_PERCENTAGE";
	
	public static final String REPLY_SUBJECT_LINE = "REPLY_SUBJECT_LINE";
		public static final String FORWARD_SUBJECT_LINE = "FORWARD_SUBJECT_LINE";

	private QuotedHeaderDetector quotedDetector;

	public OrthoGraphicExtractionHandler() {
		quotedDetector = new QuotedHeaderDetector();
	}

	/**
	 * Goes through computeOrthographicFeaturesList rather than the extractor directly, so whatever
	 * function that static field holds is the one applied.
	 */
	public Handler<Context> handle = context -> {
		List<HashMap<String, Integer>> orthoGraphicFeatures = OrthoGraphicExtractionHandler.computeOrthographicFeaturesList
				.apply(context.getText(), context.getSubject());
		context.setorthoGraphicFeatures((ArrayList) orthoGraphicFeatures);
		return true;
	};

	/**
	 * The atomic holders below are used because lambdas can only capture effectively final locals;
	 * they carry state from one line to the next within one call.
	 */
	public static BiFunction<String, String, List<HashMap<String, Integer>>> extractOrthagraphicFeatures = (text,
			subject) -> {

		QuotedHeaderDetector quotedDetector = new QuotedHeaderDetector();

		// Blank or whitespace-only lines are filtered out below, so the returned list has one map
		// per non-empty line, not per original line.
		String[] sentences = text.split("\n");

		Queue<String> paragraph = new LinkedList<String>();

		AtomicBoolean isQuotedHeaderPresent = new AtomicBoolean(false);

		AtomicBoolean isRepeatedPunctuationPresent = new AtomicBoolean(false);

		AtomicBoolean allStartWithSameCharecter = new AtomicBoolean(true);

		AtomicInteger index = new AtomicInteger();

		AtomicInteger prevStartingLineCharecter = new AtomicInteger(0);

		
		AtomicInteger isReplyMessage = new AtomicInteger();

		AtomicInteger isForwardedMessage = new AtomicInteger();
		
		// Reply is tested first, so a subject that matches both tests sets only the reply flag and
		// the forward flag stays 0.
		if(CommonUtils.isReplyMessage.apply(subject))
		{
			isReplyMessage.set(1);
		}
		else if(CommonUtils.isForwardMessage.apply(subject))
		{
			isForwardedMessage.set(1);
		}
				
				
		List<HashMap<String, Integer>> textFragmentList = Arrays.stream(sentences)
				.filter(sentence -> !sentence.trim().isEmpty()).map(sentence -> {

					HashMap<String, Integer> textFragment = new HashMap<String, Integer>();

					sentence = sentence.trim();

					if (!isQuotedHeaderPresent.get()) {

						// The window holds at most getmaxParagraphLines() lines; the oldest is
						// dropped before a new one is added, so the detector sees only the latest
						// lines.
						if (paragraph.size() == quotedDetector.getmaxParagraphLines()) {

							paragraph.poll();
						}

						paragraph.add(sentence);
						// The queue is a LinkedList, so the cast to List holds. Once a header is
						// found, the window is no longer updated and the flag stays set.
						isQuotedHeaderPresent.set(quotedDetector.isQuotedHeader((List<String>) paragraph));
					}
							
					// The flag covers the current line and all later ones, so every line from the
					// detected header onward gets 1.
					textFragment.put(PRIOR_QUOTED_HEADER, isQuotedHeaderPresent.get() ? 1 : 0);

					if (allStartWithSameCharecter.get()) {
						
						if(sentence.length()>index.get())
						
						{
						char startingChar = sentence.charAt(index.get());
						
						if (Patterns.validStartingChar(startingChar)) {

							
							if (((char) prevStartingLineCharecter.get()) != startingChar) {

								allStartWithSameCharecter.set(false);
							}

						}
						}
					}

					// The pattern is tested only while no earlier line has matched; after the
					// first match the flag stays 1 for every following line.
					if (!isRepeatedPunctuationPresent.get()) {
						if (Patterns.REPEATED_PUNCTUATION.matcher(sentence).find()) {

							isRepeatedPunctuationPresent.set(true);
						}

						else {
							isRepeatedPunctuationPresent.set(false);
						}

					}

					
					textFragment.put(PRIOR_REPEATED_PUNCTUATION, isRepeatedPunctuationPresent.get() ? 1 : 0);

					int urlMatches = CommonUtils.isWebURLPresent.apply(sentence) ? 1 : 0;

					textFragment.put(URL_PATTERN_MATCHES, urlMatches);

					int emailMatches = CommonUtils.isEmailPresent.apply(sentence) ? 1 : 0;

					textFragment.put(EMAIL_PATTERN_MATCHES, emailMatches);

					int sequenceOfDigitslMatches = CommonUtils.isSequenceDigitPresent.apply(sentence) ? 1 : 0;

					textFragment.put(SEQUENCE_DIGITS_MATCHES, sequenceOfDigitslMatches);

					// Words are split on single spaces, and the character counts below are taken
					// over these words.
					String words[] = sentence.split(" ");
					
					int capitalCount = CommonUtils.upperCaseCharCount.apply(words);

					textFragment.put(CAPITAL_COUNT, capitalCount);

					int non_aplha_numeric = CommonUtils.nonAlphaNumericCount.apply(words);

					textFragment.put(NON_ALPHA_NUMERIC, non_aplha_numeric);

					int totalNumericCharecterCount = CommonUtils.numericCharCount.apply(words);

					textFragment.put(NUMERIC, totalNumericCharecterCount);

					// This total is the divisor for all three percentages.
					int totalCharecterCount = CommonUtils.countWordsLength.apply(words);
					
					int percentageOfCapital=0;
					int percentageOfNonAlpha=0;
					int percentageOfNumerCharecter=0;

					// A zero total leaves all three percentages at 0 instead of dividing by zero.
					if(totalCharecterCount!=0)
					{
					
						// Integer division truncates: 3 capitals over 12 characters gives 300/12 =
						// 25, and 1 over 3 gives 33.
						percentageOfCapital = (capitalCount *100)/totalCharecterCount;
						percentageOfNonAlpha= (non_aplha_numeric*100)/totalCharecterCount;
						percentageOfNumerCharecter=(totalNumericCharecterCount*100)/totalCharecterCount;
						
					}
					
					textFragment.put(CAPITAL_COUNT_PERCENTAGE, percentageOfCapital);
					textFragment.put(NON_ALPHA_NUMERIC_PERCENTAGE, percentageOfNonAlpha);
					textFragment.put(NUMERIC_PERCENTAGE, percentageOfNumerCharecter);
					
					// The subject flags are the same for every line of one email.
					textFragment.put(REPLY_SUBJECT_LINE, isReplyMessage.get());
					textFragment.put(FORWARD_SUBJECT_LINE, isForwardedMessage.get());


					index.incrementAndGet();

					
					return textFragment;

				}).collect(Collectors.toList());

		return textFragmentList;

	};

	/**
	 * Static and mutable, so replacing it changes what every handler instance computes.
	 */
	public static BiFunction<String, String, List<HashMap<String, Integer>>> computeOrthographicFeaturesList = extractOrthagraphicFeatures;

	@Override
	public Handler<Context> getHandle() {

		return handle;
	}

}
