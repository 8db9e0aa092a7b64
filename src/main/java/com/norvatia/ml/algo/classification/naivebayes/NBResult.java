/*
 * An immutable holder whose fields are set once. probabilityMap is kept by reference, so its
 * contents can still change through the caller's copy.
 */
package com.norvatia.ml.algo.classification.naivebayes;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The prediction for one query text: the predicted label, the probability in percent of each
 * label (null when not asked for) and the rule-based approval status (1 approved, 0 rejected,
 * -1 neutral or not predicted).
 */
public class NBResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double label;
	/**
	 * Keys are labels as doubles, the same type as label.
	 */
	private final LinkedHashMap<Double, Double> probabilityMap;
	private final double status;

	public NBResult(double label, LinkedHashMap<Double, Double> probabilityMap, double status) {
		this.label = label;
		this.probabilityMap = probabilityMap;
		this.status = status;
	}

	public double getLabel() {
		return label;
	}

	public LinkedHashMap<Double, Double> getProbabilityMap() {
		return probabilityMap;
	}

	public double getStatus() {
		return status;
	}
}
