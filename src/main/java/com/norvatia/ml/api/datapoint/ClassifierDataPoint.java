/*
 * Immutable data point that pairs the text with the integer label a classifier assigned;
 * getDataPointType gives ClassifierDataPoint.
 */
package com.norvatia.ml.api.datapoint;

/**
 * A text with the class label that a classifier gave it.
 */
public class ClassifierDataPoint extends DataPoint {

	private static final long serialVersionUID = 1L;

	private final int label;

	public ClassifierDataPoint(int label, String content) {
		super(content);
		this.label = label;
	}

	public int getLabel() {
		return label;
	}
}
