/*
 * Stateless helpers for email feature extraction: text counters, checks of subjects and bodies
 * against the shared Patterns regexes, Java object serialization to and from a file, whitespace
 * cleanup, and a search for the lines that a sentence spans inside larger content. Most are
 * exposed as Function or BiFunction fields so callers can pass them around.
 */
package com.norvatia.ml.core.emailfeatureextractor.utils;

import com.norvatia.ml.util.Patterns;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CommonUtils {

	
	/**
	 * Counts Unicode code points, so a surrogate pair counts once, where String.length would count
	 * it twice.
	 */
	public static Function<String, Integer> getUnicodePoints = sentence -> sentence.codePointCount(0, sentence.length());

	
	/**
	 * Sums String.length of each word, so the total is in UTF-16 units and leaves out any
	 * separators between words.
	 */
	public static Function<String[], Integer> countWordsLength = words -> Arrays.stream(words)
			.mapToInt(word -> word.length()).sum();

	
	/**
	 * Integer division truncates, so 17 characters over 4 words gives 4, and a wordCount of zero
	 * throws ArithmeticException.
	 */
	public static BiFunction<Integer, Integer, Integer> computeAverageLength = (countOfCharacters, wordCount) -> (countOfCharacters / wordCount);

	
	/**
	 * Flattens every word into its chars and counts those that Character.isUpperCase accepts;
	 * "HeLLo" and "OK" give 5.
	 */
	public static Function<String[], Integer> upperCaseCharCount = (words) -> Arrays.stream(words)
			.flatMap(word -> word.chars().mapToObj(i -> (char) i)).filter(i -> Character.isUpperCase(i))
			.collect(Collectors.toList()).size();

	
	/**
	 * Counts words in which the pattern finds at least one match, not matching characters; a word
	 * with several matches counts once.
	 */
	public static Function<String[], Integer> nonAlphaNumericCount = words -> Arrays.stream(words)
			.map(word -> Patterns.NON_ALPHA_NUMERIC.matcher(word)).filter(m -> m.find()).collect(Collectors.toList())
			.size();

	
	/**
	 * Like nonAlphaNumericCount, this yields the number of words that contain a match, so "a1b2"
	 * and "3" give 2.
	 */
	public static Function<String[], Integer> numericCharCount = words -> Arrays.stream(words)
			.map(word -> Patterns.NUMERIC.matcher(word)).filter(m -> m.find()).collect(Collectors.toList()).size();

	
	public static Function<String, Boolean> isReplyTagPresentInSubject = subject -> Patterns.REPLY_PATEERN_IN_SUBJECT
			.matcher(subject).find();

	
	public static Function<String, Boolean> isForwardTagPresentInSubject = subject -> Patterns.FORWARD_PATTERN_IN_SUBJECT
			.matcher(subject).find();

	
	public static Function<String, Boolean> isWebURLPresent = sentence -> Patterns.WEB_URL.matcher(sentence).find();

	
	public static Function<String, Boolean> isEmailPresent = sentence -> Patterns.EMAIL_ADDRESS.matcher(sentence)
			.find();

	
	public static Function<String, Boolean> isSequenceDigitPresent = sentence -> Patterns.SEQUENCE_OF_DIGITS
			.matcher(sentence).find();

	
	/**
	 * Uses the same pattern and call as isReplyTagPresentInSubject, so both give the same answer
	 * for any subject; isForwardMessage mirrors isForwardTagPresentInSubject in the same way.
	 */
	public static Function<String, Boolean> isReplyMessage = subject -> Patterns.REPLY_PATEERN_IN_SUBJECT
			.matcher(subject).find();

	
	public static Function<String, Boolean> isForwardMessage = subject -> Patterns.FORWARD_PATTERN_IN_SUBJECT
			.matcher(subject).find();

	
	/**
	 * IOException is printed and rethrown, so callers learn that nothing was written.
	 */
	public static void serialize(final String path, final Object gen) throws IOException {
		try (FileOutputStream fileOut = new FileOutputStream(path)) {
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(gen);
			// Closing the object stream flushes its buffered data into the file before the
			// resource block closes fileOut.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} ;
	}

	
	/**
	 * Any IOException or ClassNotFoundException is printed and null is returned, so callers must
	 * check for null before casting the result.
	 */
	public static Object deserialize(String path) {
		Object gen = null;
		try (FileInputStream fileIn = new FileInputStream(path)) {
			ObjectInputStream in = new ObjectInputStream(fileIn);
			gen = in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return gen;
	}

	
	/**
	 * Because trim runs before the replacements and String.trim strips only characters up to
	 * U+0020, a leading non-breaking space comes back as a leading plain space.
	 */
	public static Function<String, String> replaceJunkSpace = text -> {
		// trim white space
		return text.trim()
				// replace non-breaking space and remove zero-width space
				.replaceAll("\u00A0", " ").replaceAll("\u200B", "");
	};

	
	/**
	 * Curried: apply the sentence, then the content, to get {startLine, endLine} counted from 1.
	 * Each content position that is not a newline starts a match attempt; at a line start, spaces
	 * on either side are skipped, and a content newline can stand in for a sentence space.
	 * Example: sentence "a b" in content "x\na\nb" returns {2, 3}.
	 */
	public static Function<String, Function<String, int[]>> retrieveStartAndEndPosition = (sent) -> (cont) -> {
		char[] sentChars = sent.toCharArray();
		char[] contChars = cont.toCharArray();

		int[] value = new int[2];

		value[0] = 1; // index 0 holds the start line, index 1 the end line

		int contentLength = contChars.length;
		int sentenceLength = sentChars.length;

		boolean newline = true; // true while at the start of a line
		// value[0] advances only on newlines in the outer loop, so with no match the result is
		// {total line count, 0}; an empty sentence or an empty content also leaves index 1 at 0.
		for (int contIndex = 0; contIndex < contentLength; contIndex++) {

			int line = value[0];
			if (contChars[contIndex] == '\n') {
				newline = true;
				line = ++value[0];
			} else {
				int currContIndex = contIndex;

				for (int sentIndex = 0; sentIndex < sentenceLength && currContIndex < contentLength; sentIndex++, currContIndex++) {

					char sentChar = sentChars[sentIndex];
					char currentContChar = contChars[currContIndex];

					if (newline) {
						if (sentChar == ' ') {
							currContIndex--;
							continue;
						} else if (currentContChar == ' ') {
							// Likewise this decrement skips only the content's leading space.
							sentIndex--;
							continue;
						} else {
							newline = false; // newline should be set as false only
							// when non-space character is found.
						}
					}

					if (currentContChar == sentChar) {
						if (sentIndex == sentChars.length - 1) {
							value[1] = line;
							return value;
						}
					} else if (currentContChar == '\n') {
						if (sentChar != ' ')
							sentIndex--;
						newline = true;
						line++;
					} else {
						break;
					}
				}
			}
		}
		return value;
	};
}
