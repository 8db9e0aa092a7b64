/*
 * Removes greeting, sign-off, blank and dash-rule lines from multi-line text. removeSignatures
 * splits the text on newlines and keeps each line that isSignature rejects. isSignature applies
 * three tests in turn, using regexes built once from the word lists when the class loads.
 */
package com.norvatia.ml.core.nlp;

import java.util.Arrays;
import java.util.List;

public class SignatureRemoval {

	private static final int MAX_START_END_LENGTH = 4;

	private static final List<String> START_SIGNATURES = Arrays.asList("hi",
			"hello", "hai", "hey", "dear", "dean", "sir", "madam", "dude");
	private static final List<String> END_SIGNATURES = Arrays.asList("regards",
			"regard", "cheers", "best");

	private static final String START_REGEX = makeRegex(START_SIGNATURES);
	private static final String END_REGEX = makeRegex(END_SIGNATURES);

	public static String removeSignatures(String inputContent) {
		String properContent = "";
		for (String content : inputContent.split("\n")) {
			if (!isSignature(content)) {
				properContent += content + "\n";
			}
		}
		return properContent.trim();

	}

	public static boolean isSignature(String content) {
		String processed_content = content.trim().toLowerCase();

		if (checkStartEndSignatures(processed_content)) {
			return true;
		}
		if (specialCharacterChecks(processed_content)) {
			return true;
		}

		// Runs of two or more dashes are stripped from the untrimmed line, so "----" or "-- --"
		// leave nothing.
		if (content.replaceAll("-{2,}", "").trim().length() == 0) {
			return true;
		}
		return false;
	}

	private static boolean specialCharacterChecks(String content) {
		return content.replaceAll("\\p{Punct}+\\s+", "").length() == 0;

	}

	private static boolean checkStartEndSignatures(String content) {
		// Lines of four or more whitespace-separated words never count as greetings or sign-offs.
		// "hi john," passes because matches needs the whole line to fit one anchored alternative:
		// a listed word, optionally one more word, then commas.
		String[] candidates = content.split("\\s+");
		return candidates.length < MAX_START_END_LENGTH
				&& (content.matches(START_REGEX) || content
						.matches(END_REGEX));
	}

	private static String makeRegex(List<String> inputPatterns) {
		String regex = "(";
		for (int i = 0; i < inputPatterns.size(); i++) {
			regex += "^" + inputPatterns.get(i) + "[,]*|";
			regex += "^" + inputPatterns.get(i) + "\\s+\\w+[,]*";

			if (i != inputPatterns.size() - 1) {
				regex += "|";
			}
		}
		return regex + ")";
	}
}
