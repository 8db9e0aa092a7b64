/*
 * Checked exception with three constructors: message only, cause only, or both. In the cause-only
 * form, the message comes from the cause's toString.
 */
package com.norvatia.ml.util;

/**
 * The checked exception of every job in the library.
 */
public class MLException extends Exception {

	private static final long serialVersionUID = 1L;

	public MLException(String message) {
		super(message);
	}

	public MLException(Throwable cause) {
		super(cause);
	}

	public MLException(String message, Throwable cause) {
		super(message, cause);
	}
}
