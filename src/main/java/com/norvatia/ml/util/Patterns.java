/*
 * Holds patterns compiled once when the class loads, a method that builds a fresh list of
 * quoted-header patterns, and a test for characters that may start a sentence.
 */
package com.norvatia.ml.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * The regular expressions that the text and e-mail jobs share.
 */
public class Patterns {

	/**
	 * Matches a local part of 1 to 256 allowed characters, then @, then a domain label followed by
	 * one or more dot-separated labels.
	 */
	public static final Pattern EMAIL_ADDRESS = Pattern
			.compile("[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	public static final Pattern WEB_URL = Pattern
			.compile("((https?|ftp)://|www\\.)[^\\s<>\"]+");

	public static final Pattern NON_ALPHA_NUMERIC = Pattern.compile("[^a-zA-Z0-9]");

	public static final Pattern NUMERIC = Pattern.compile("[0-9]");

	/**
	 * Example: in ab12cd345, only 345 matches.
	 */
	public static final Pattern SEQUENCE_OF_DIGITS = Pattern.compile("[0-9]{3,}");

	/**
	 * Case-insensitive, so subjects starting with RE:, Aw [2]: or sv : match after optional
	 * leading spaces.
	 */
	public static final Pattern REPLY_PATEERN_IN_SUBJECT = Pattern.compile(
			"^\\s*(re|aw|sv)\\s*(\\[\\d+\\])?\\s*:", Pattern.CASE_INSENSITIVE);

	public static final Pattern FORWARD_PATTERN_IN_SUBJECT = Pattern.compile(
			"^\\s*(fw|fwd|wg)\\s*(\\[\\d+\\])?\\s*:", Pattern.CASE_INSENSITIVE);

	public static final Pattern QUOTE_PATTERN = Pattern.compile("^\\s*>");

	/**
	 * The backreference matches a run of one repeated mark, such as !!! or --, but not a mixed run
	 * such as ?!.
	 */
	public static final Pattern REPEATED_PUNCTUATION = Pattern.compile("(\\p{Punct})\\1+");

	private static final String VALID_STARTING_CHARS = "\"'([-*";

	/**
	 * The headers that open a quoted earlier mail in a reply.
	 */
	public static ArrayList<Pattern> getQuotedHeaderPattern() {
		// Compiles new patterns into a new list on every call, so a caller may change its list
		// without affecting others. MULTILINE makes ^ and $ match at each line. The third pattern
		// allows up to three lines between a From: line and a Sent: or Date: line.
		return new ArrayList<Pattern>(Arrays.asList(
				Pattern.compile("^\\s*On\\s.{1,200}\\swrote:\\s*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
				Pattern.compile("^\\s*-+\\s*Original Message\\s*-+\\s*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
				Pattern.compile("^\\s*From:.*\\n(.*\\n){0,3}?\\s*(Sent|Date):.*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE)));
	}

	/**
	 * Whether a sentence may start with this character: a letter, a digit or an opening mark.
	 */
	public static boolean validStartingChar(char startingChar) {
		// Example: 'A', '7', '(' and '"' pass, while '.' and a space fail. isLetterOrDigit also
		// accepts non-ASCII letters and digits.
		return Character.isLetterOrDigit(startingChar)
				|| VALID_STARTING_CHARS.indexOf(startingChar) >= 0;
	}
}
