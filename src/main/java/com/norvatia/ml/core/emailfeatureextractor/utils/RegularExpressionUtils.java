/*
 * Wraps the input in a CharSequence whose charAt checks the clock, so a long-running match fails
 * the next time the regex engine reads a character after the deadline.
 */
package com.norvatia.ml.core.emailfeatureextractor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matchers that give up after a time limit, so that a pathological expression cannot hang a job.
 * A matcher past its limit throws a RuntimeException from the matching call.
 */
public class RegularExpressionUtils {

	public static Matcher createMatcherWithTimeout(String input, String regex, int timeoutMillis) {
		return createMatcherWithTimeout(input, Pattern.compile(regex), timeoutMillis);
	}

	public static Matcher createMatcherWithTimeout(String input, Pattern pattern, int timeoutMillis) {
		// The deadline is fixed here, when the matcher is built, so time spent before the first
		// match call counts too, and resetting the matcher does not renew it.
		CharSequence charSequence = new TimeoutCharSequence(input, input, timeoutMillis,
				System.currentTimeMillis() + timeoutMillis);
		return pattern.matcher(charSequence);
	}

	private static class TimeoutCharSequence implements CharSequence {

		private final CharSequence inner;
		/**
		 * Kept only for its length in the message, so the input text itself never goes into the
		 * exception.
		 */
		private final String input;
		private final int timeoutMillis;
		private final long timeoutTime;

		TimeoutCharSequence(CharSequence inner, String input, int timeoutMillis, long timeoutTime) {
			this.inner = inner;
			this.input = input;
			this.timeoutMillis = timeoutMillis;
			this.timeoutTime = timeoutTime;
		}

		@Override
		public char charAt(int index) {
			// Only charAt checks the clock; length and toString never throw.
			if (System.currentTimeMillis() > timeoutTime) {
				throw new RuntimeException("Regular expression timed out after " + timeoutMillis
						+ " ms on input of length " + input.length());
			}
			return inner.charAt(index);
		}

		@Override
		public int length() {
			return inner.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// Subsequences share the same deadline.
			return new TimeoutCharSequence(inner.subSequence(start, end), input, timeoutMillis, timeoutTime);
		}

		@Override
		public String toString() {
			return inner.toString();
		}
	}
}
