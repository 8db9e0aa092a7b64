/*
 * An immutable pair of one zone's text and its label. The label is kept as a double.
 */
package com.norvatia.ml.algo.classification.emailzoner;

import java.io.Serializable;

/**
 * One zone of a mail: its text and the label the classifier gave it (1 the mail's own content,
 * 0 anything else).
 */
public class EmailZonerResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double label;
	private final String content;

	public EmailZonerResult(double label, String content) {
		this.label = label;
		this.content = content;
	}

	public double getLabel() {
		return label;
	}

	public String getContent() {
		return content;
	}
}
