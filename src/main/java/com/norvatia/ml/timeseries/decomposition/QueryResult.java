/*
 * Holder for a series, its time values, and two parallel decompositions, additive and
 * multiplicative. Each decomposition has trend, season and random arrays, an RMSE, forecast values
 * and a map of named result lists. Every setter returns this for chaining and stores the caller's
 * arrays and maps themselves, not copies. Nothing here ties the component lengths to the series
 * length.
 */
package com.norvatia.ml.timeseries.decomposition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The additive and multiplicative decompositions of a series, with their forecasts.
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private double[] series;
	private double[] time;
	private double[] additiveTrend;
	private double[] additiveSeason;
	private double[] additiveRandom;
	/**
	 * A boxed Double, so it stays null until set. Utils.hasValue(Double) treats both null and NaN
	 * as having no value.
	 */
	private Double additiveRmse;
	private double[] additiveForecasting;
	/**
	 * Lists keyed by name, in a HashMap that keeps no key order.
	 */
	private HashMap<String, List<Double>> additiveResults;
	private double[] multiplicativeTrend;
	private double[] multiplicativeSeason;
	private double[] multiplicativeRandom;
	/**
	 * Boxed like additiveRmse, so it also stays null until set.
	 */
	private Double multiplicativeRmse;
	private double[] multiplicativeForecasting;
	/**
	 * Same shape as additiveResults, for the multiplicative side.
	 */
	private HashMap<String, List<Double>> multiplicativeResults;

	public double[] getSeries() {
		return series;
	}

	public QueryResult setSeries(double[] series) {
		this.series = series;
		return this;
	}

	public double[] getTime() {
		return time;
	}

	public QueryResult setTime(double[] time) {
		this.time = time;
		return this;
	}

	public double[] getAdditiveTrend() {
		return additiveTrend;
	}

	public QueryResult setAdditiveTrend(double[] additiveTrend) {
		this.additiveTrend = additiveTrend;
		return this;
	}

	public double[] getAdditiveSeason() {
		return additiveSeason;
	}

	public QueryResult setAdditiveSeason(double[] additiveSeason) {
		this.additiveSeason = additiveSeason;
		return this;
	}

	public double[] getAdditiveRandom() {
		return additiveRandom;
	}

	public QueryResult setAdditiveRandom(double[] additiveRandom) {
		this.additiveRandom = additiveRandom;
		return this;
	}

	public Double getAdditiveRmse() {
		return additiveRmse;
	}

	public QueryResult setAdditiveRmse(Double additiveRmse) {
		this.additiveRmse = additiveRmse;
		return this;
	}

	public double[] getAdditiveForecasting() {
		return additiveForecasting;
	}

	public QueryResult setAdditiveForecasting(double[] additiveForecasting) {
		this.additiveForecasting = additiveForecasting;
		return this;
	}

	public HashMap<String, List<Double>> getAdditiveResults() {
		return additiveResults;
	}

	public QueryResult setAdditiveResults(HashMap<String, List<Double>> additiveResults) {
		this.additiveResults = additiveResults;
		return this;
	}

	public double[] getMultiplicativeTrend() {
		return multiplicativeTrend;
	}

	public QueryResult setMultiplicativeTrend(double[] multiplicativeTrend) {
		this.multiplicativeTrend = multiplicativeTrend;
		return this;
	}

	public double[] getMultiplicativeSeason() {
		return multiplicativeSeason;
	}

	public QueryResult setMultiplicativeSeason(double[] multiplicativeSeason) {
		this.multiplicativeSeason = multiplicativeSeason;
		return this;
	}

	public double[] getMultiplicativeRandom() {
		return multiplicativeRandom;
	}

	public QueryResult setMultiplicativeRandom(double[] multiplicativeRandom) {
		this.multiplicativeRandom = multiplicativeRandom;
		return this;
	}

	public Double getMultiplicativeRmse() {
		return multiplicativeRmse;
	}

	public QueryResult setMultiplicativeRmse(Double multiplicativeRmse) {
		this.multiplicativeRmse = multiplicativeRmse;
		return this;
	}

	public double[] getMultiplicativeForecasting() {
		return multiplicativeForecasting;
	}

	public QueryResult setMultiplicativeForecasting(double[] multiplicativeForecasting) {
		this.multiplicativeForecasting = multiplicativeForecasting;
		return this;
	}

	public HashMap<String, List<Double>> getMultiplicativeResults() {
		return multiplicativeResults;
	}

	public QueryResult setMultiplicativeResults(HashMap<String, List<Double>> multiplicativeResults) {
		this.multiplicativeResults = multiplicativeResults;
		return this;
	}
}
