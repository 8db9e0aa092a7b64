/*
 * Decides whether a short paragraph looks like a quoted-reply header. Size limits reject long
 * input before any regex runs; the lines are then joined and tried against each pattern from
 * Patterns.getQuotedHeaderPattern, and the first hit returns true. isQuote instead tests a single
 * line against the quote pattern.
 */
package com.norvatia.ml.core.emailfeatureextractor.utils;

import com.norvatia.ml.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class QuotedHeaderDetector {

	private int maxParagraphLines;
	private int maxNumCharsEachLine;

	private ArrayList<Pattern> quotedHeaderPattern = Patterns.getQuotedHeaderPattern();
	private static final int DEFAULT_MAX_PARAGRAPHLINES = 6;
	private static final int DEFAULT_MAX_NUM_CHARS_EACH_LINE = 1000;

	public QuotedHeaderDetector() {
		this(DEFAULT_MAX_PARAGRAPHLINES, DEFAULT_MAX_NUM_CHARS_EACH_LINE);
	}

	public QuotedHeaderDetector(int maxParagraphLines, int maxNumCharsEachLine) {
		this.maxNumCharsEachLine = maxNumCharsEachLine;
		this.maxParagraphLines = maxParagraphLines;
	}

	public boolean isQuotedHeader(List<String> paragraph) {
		// With the defaults, a paragraph of more than 6 lines, or any line longer than 1000
		// characters, returns false.
		if (paragraph.size() > this.maxParagraphLines) {
			return false;
		}
		
		for (String line : paragraph) {
			if (line.length() > this.maxNumCharsEachLine) {
				return false;
			}
		}

		String content = StringUtils.join(paragraph, "\n");

		Matcher m;
		// Each pattern runs through a matcher with a timeout; a RuntimeException from it returns
		// false at once, and the remaining patterns are not tried.
		for (Pattern p : this.quotedHeaderPattern) {
			try {
				m = RegularExpressionUtils.createMatcherWithTimeout(content, p, 10000);
				if (m.find()) {
					return true;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public boolean isQuote(String line) {
		return Patterns.QUOTE_PATTERN.matcher(line).find();
	}

	public int getmaxParagraphLines() {
		return this.maxParagraphLines;
	}
}
