/*
 * Immutable base of text data points: subclasses add their own fields and pass the text up through
 * the protected constructor, and a MailDataPoint, for example, reports MailDataPoint as its type.
 */
package com.norvatia.ml.api.datapoint;

import java.io.Serializable;

/**
 * One piece of text that a text job works on.
 */
public abstract class DataPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String content;

	protected DataPoint(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The kind of data point: the simple name of its class.
	 */
	public String getDataPointType() {
		return getClass().getSimpleName();
	}
}
