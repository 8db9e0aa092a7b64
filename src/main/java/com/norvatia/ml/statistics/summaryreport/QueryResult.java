/*
 * Holder for the per-column statistics of a data set, filled through setters that return this, so
 * they can be chained. The setters store the caller's arrays and maps themselves, not copies.
 * Nothing here checks that array lengths agree with colCount or with each other.
 */
package com.norvatia.ml.statistics.summaryreport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Column statistics of a data set.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * HashMap, so iterating it gives no column order.
	 */
	private HashMap<Integer, Integer> uniqueValuesCount;
	/**
	 * A raw List, so the element type is not fixed and readers must cast each element.
	 */
	private HashMap<Integer, List> uniqueValues;
	private int colCount;
	/**
	 * A long, unlike colCount, so row counts beyond the int range fit.
	 */
	private long rowCount;
	private double[] min;
	private double[] max;
	private double[] mean;
	private double[] variance;
	private double[] normL1;
	private double[] normL2;
	/**
	 * Counts held as doubles, like the other per-column arrays.
	 */
	private double[] numNonZeroes;

	public HashMap<Integer, Integer> getUniqueValuesCount() {
		return uniqueValuesCount;
	}

	public QueryResult setUniqueValuesCount(HashMap<Integer, Integer> uniqueValuesCount) {
		this.uniqueValuesCount = uniqueValuesCount;
		return this;
	}

	public HashMap<Integer, List> getUniqueValues() {
		return uniqueValues;
	}

	public QueryResult setUniqueValues(HashMap<Integer, List> uniqueValues) {
		this.uniqueValues = uniqueValues;
		return this;
	}

	public int getColCount() {
		return colCount;
	}

	public QueryResult setColCount(int colCount) {
		this.colCount = colCount;
		return this;
	}

	public long getRowCount() {
		return rowCount;
	}

	public QueryResult setRowCount(long rowCount) {
		this.rowCount = rowCount;
		return this;
	}

	public double[] getMin() {
		return min;
	}

	public QueryResult setMin(double[] min) {
		this.min = min;
		return this;
	}

	public double[] getMax() {
		return max;
	}

	public QueryResult setMax(double[] max) {
		this.max = max;
		return this;
	}

	public double[] getMean() {
		return mean;
	}

	public QueryResult setMean(double[] mean) {
		this.mean = mean;
		return this;
	}

	public double[] getVariance() {
		return variance;
	}

	public QueryResult setVariance(double[] variance) {
		this.variance = variance;
		return this;
	}

	public double[] getNormL1() {
		return normL1;
	}

	public QueryResult setNormL1(double[] normL1) {
		this.normL1 = normL1;
		return this;
	}

	public double[] getNormL2() {
		return normL2;
	}

	public QueryResult setNormL2(double[] normL2) {
		this.normL2 = normL2;
		return this;
	}

	public double[] getNumNonZeroes() {
		return numNonZeroes;
	}

	public QueryResult setNumNonZeroes(double[] numNonZeroes) {
		this.numNonZeroes = numNonZeroes;
		return this;
	}
}
