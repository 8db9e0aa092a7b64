/*
 * Carries the generated doubles; setGeneratedDoubleData stores the array as given and returns
 * this, so calls can be chained.
 */
package com.norvatia.ml.statistics.RDG;

import java.io.Serializable;

/**
 * The generated values.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private double[] generatedDoubleData;

	public double[] getGeneratedDoubleData() {
		return generatedDoubleData;
	}

	public QueryResult setGeneratedDoubleData(double[] generatedDoubleData) {
		this.generatedDoubleData = generatedDoubleData;
		return this;
	}
}
