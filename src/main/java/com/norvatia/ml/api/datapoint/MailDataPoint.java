/*
 * Immutable data point that holds a mail's subject next to its body, with the body stored as the
 * base content.
 */
package com.norvatia.ml.api.datapoint;

/**
 * A mail: its subject and its body.
 */
public class MailDataPoint extends DataPoint {

	private static final long serialVersionUID = 1L;

	private final String subject;

	public MailDataPoint(String subject, String content) {
		super(content);
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}
}
