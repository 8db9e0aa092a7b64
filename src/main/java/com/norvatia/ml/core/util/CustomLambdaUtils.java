/*
 * Wraps a throwing lambda in a Function that rethrows whatever it catches, checked or not, without
 * declaring it.
 */
package com.norvatia.ml.core.util;

import java.util.function.Function;

/**
 * Lets a lambda that throws a checked exception stand where a java.util.function.Function is
 * wanted; the exception is rethrown unchanged.
 */
public class CustomLambdaUtils {

	@FunctionalInterface
	public interface FunctionWithExceptions<T, R, E extends Exception> {
		R apply(T t) throws E;
	}

	public static <T, R, E extends Exception> Function<T, R> rethrowFunction(
			FunctionWithExceptions<T, R, E> function) {
		return t -> {
			try {
				return function.apply(t);
			} catch (Exception exception) {
				// E is inferred as RuntimeException, so no handler is demanded, and the erased
				// cast lets a checked exception pass unchanged. The return is never reached.
				CustomLambdaUtils.<RuntimeException> throwAsUnchecked(exception);
				return null;
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void throwAsUnchecked(Exception exception) throws E {
		throw (E) exception;
	}
}
