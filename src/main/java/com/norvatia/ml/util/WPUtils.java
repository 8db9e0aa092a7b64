/*
 * Normalises word-prediction tokens and gives a fallback of one empty sentence for texts that
 * yield no sentences.
 */
package com.norvatia.ml.util;

/**
 * Token and sentence helpers of word prediction.
 */
public class WPUtils {

	/**
	 * The sentences used when a text yields none: one empty sentence.
	 */
	public static String[] getDefaultSentences() {
		return new String[] { "" };
	}

	/**
	 * The token lower-cased, with the punctuation around it taken off; null for null.
	 */
	public static String cleanToken(String token) {
		if (token == null) {
			return null;
		}
		// Only the ends are stripped, so "(Don't!)" becomes "don't"; a token of punctuation alone
		// becomes empty.
		return token.toLowerCase().replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "");
	}
}
