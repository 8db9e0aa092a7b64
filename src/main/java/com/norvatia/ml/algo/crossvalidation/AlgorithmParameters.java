/*
 * Holds the cross-validation settings: which estimator to tune, the fold count, and for each
 * tunable setting an array of candidate values; every setter stores its argument as given and
 * returns this, so calls chain.
 */
package com.norvatia.ml.algo.crossvalidation;

import com.norvatia.ml.api.train.Algorithm;
import java.io.Serializable;

/**
 * Cross-validation settings: the estimator, the number of folds, and the values of each parameter grid (one value each by default, Spark's defaults); LogReg, LinReg, RFC and RFR name the estimator a grid is for.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Logistic regression is tuned unless setAlgorithm picks another Algorithm value; a null
	 * passed in is stored as is.
	 */
	private Algorithm algorithm = Algorithm.LOGISTICS_REGRESSION;
	/**
	 * Zero, one or negative fold counts are not rejected here.
	 */
	private int numFolds = 3;
	/**
	 * Carries no estimator suffix, unlike the separate LinReg iteration grid below, so its name
	 * does not tie it to one estimator.
	 */
	private int[] maxIterations = {100};
	/**
	 * The LogReg arrays list candidate regularization, elastic-net mix, decision threshold and
	 * tolerance values; each default holds one value, so by default no alternative is offered for
	 * them.
	 */
	private double[] regParamsLogReg = {0.0};
	private double[] elasticNetParamsLogReg = {0.0};
	private double[] thresholdLogReg = {0.5};
	private double[] tolLogReg = {1e-6};
	/**
	 * Like maxIterations, smoothing and modelType carry no suffix, so their names do not say which
	 * estimator reads them.
	 */
	private double[] smoothing = {1.0};
	private String[] modelType = {"multinomial"};
	/**
	 * The RFC arrays cover random forest classification; seeds are longs, so a seed literal beyond
	 * the int range needs the L suffix, as the default shows.
	 */
	private long[] seedRFC = {12345L};
	private int[] maxDepthRFC = {5};
	private int[] maxBinsRFC = {32};
	private int[] numTreesRFC = {20};
	/**
	 * Impurity is given as a string, so a misspelt name is not caught here.
	 */
	private String[] impurityRFC = {"gini"};
	private int[] checkpointIntervalRFC = {10};
	private int[] maxMemoryInMBRFC = {256};
	private double[] minInfoGainRFC = {0.0};
	private int[] minInstancesPerNodeRFC = {1};
	/**
	 * A subsampling rate is the fraction of training rows each tree samples, so 1.0 uses them all.
	 */
	private double[] subsamplingRateRFC = {1.0};
	private String[] featureSubsetStrategyRFC = {"auto"};
	/**
	 * Carries no estimator suffix either, and its single default candidate is index 0.
	 */
	private int[] featureIndex = {0};
	/**
	 * The LinReg arrays are read for linear regression; maxIterationsLinReg is a grid of its own,
	 * so changing maxIterations leaves it alone.
	 */
	private double[] regParamsLinReg = {0.0};
	private double[] elasticNetParamsLinReg = {0.0};
	private int[] maxIterationsLinReg = {100};
	private double[] tolLinReg = {1e-6};
	/**
	 * The RFR arrays mirror the RFC ones for random forest regression with the same defaults,
	 * except that impurity is "variance" instead of "gini".
	 */
	private long[] seedRFR = {12345L};
	private int[] maxDepthRFR = {5};
	private int[] maxBinsRFR = {32};
	private int[] numTreesRFR = {20};
	private String[] impurityRFR = {"variance"};
	private int[] checkpointIntervalRFR = {10};
	private int[] maxMemoryInMBRFR = {256};
	private double[] minInfoGainRFR = {0.0};
	private int[] minInstancesPerNodeRFR = {1};
	private double[] subsamplingRateRFR = {1.0};
	private String[] featureSubsetStrategyRFR = {"auto"};

	public Algorithm getAlgorithm() {
		return algorithm;
	}

	public AlgorithmParameters setAlgorithm(Algorithm algorithm) {
		this.algorithm = algorithm;
		return this;
	}

	public int getNumFolds() {
		return numFolds;
	}

	public AlgorithmParameters setNumFolds(int numFolds) {
		this.numFolds = numFolds;
		return this;
	}

	/**
	 * Returns the stored array, not a copy, so writing an element through it changes the grid
	 * these settings hold; every other array getter behaves the same.
	 */
	public int[] getMaxIterations() {
		return maxIterations;
	}

	/**
	 * Keeps the caller's array, so later changes to it still show here; a null or empty array is
	 * accepted without a check.
	 */
	public AlgorithmParameters setMaxIterations(int[] maxIterations) {
		this.maxIterations = maxIterations;
		return this;
	}

	public double[] getRegParamsLogReg() {
		return regParamsLogReg;
	}

	/**
	 * A single-element array such as {0.1} offers one candidate, while {0.0, 0.1} offers two.
	 */
	public AlgorithmParameters setRegParamsLogReg(double[] regParamsLogReg) {
		this.regParamsLogReg = regParamsLogReg;
		return this;
	}

	public double[] getElasticNetParamsLogReg() {
		return elasticNetParamsLogReg;
	}

	public AlgorithmParameters setElasticNetParamsLogReg(double[] elasticNetParamsLogReg) {
		this.elasticNetParamsLogReg = elasticNetParamsLogReg;
		return this;
	}

	public double[] getThresholdLogReg() {
		return thresholdLogReg;
	}

	public AlgorithmParameters setThresholdLogReg(double[] thresholdLogReg) {
		this.thresholdLogReg = thresholdLogReg;
		return this;
	}

	public double[] getTolLogReg() {
		return tolLogReg;
	}

	public AlgorithmParameters setTolLogReg(double[] tolLogReg) {
		this.tolLogReg = tolLogReg;
		return this;
	}

	public double[] getSmoothing() {
		return smoothing;
	}

	public AlgorithmParameters setSmoothing(double[] smoothing) {
		this.smoothing = smoothing;
		return this;
	}

	public String[] getModelType() {
		return modelType;
	}

	/**
	 * String grids such as model types, impurities and feature subset strategies are stored
	 * verbatim, with no trimming or change of case.
	 */
	public AlgorithmParameters setModelType(String[] modelType) {
		this.modelType = modelType;
		return this;
	}

	public long[] getSeedRFC() {
		return seedRFC;
	}

	/**
	 * The seed grids are long[] while the others are int[], double[] or String[], so each setter
	 * takes exactly its field's array type and cannot accept a boxed array.
	 */
	public AlgorithmParameters setSeedRFC(long[] seedRFC) {
		this.seedRFC = seedRFC;
		return this;
	}

	public int[] getMaxDepthRFC() {
		return maxDepthRFC;
	}

	public AlgorithmParameters setMaxDepthRFC(int[] maxDepthRFC) {
		this.maxDepthRFC = maxDepthRFC;
		return this;
	}

	public int[] getMaxBinsRFC() {
		return maxBinsRFC;
	}

	public AlgorithmParameters setMaxBinsRFC(int[] maxBinsRFC) {
		this.maxBinsRFC = maxBinsRFC;
		return this;
	}

	public int[] getNumTreesRFC() {
		return numTreesRFC;
	}

	public AlgorithmParameters setNumTreesRFC(int[] numTreesRFC) {
		this.numTreesRFC = numTreesRFC;
		return this;
	}

	public String[] getImpurityRFC() {
		return impurityRFC;
	}

	public AlgorithmParameters setImpurityRFC(String[] impurityRFC) {
		this.impurityRFC = impurityRFC;
		return this;
	}

	public int[] getCheckpointIntervalRFC() {
		return checkpointIntervalRFC;
	}

	public AlgorithmParameters setCheckpointIntervalRFC(int[] checkpointIntervalRFC) {
		this.checkpointIntervalRFC = checkpointIntervalRFC;
		return this;
	}

	public int[] getMaxMemoryInMBRFC() {
		return maxMemoryInMBRFC;
	}

	public AlgorithmParameters setMaxMemoryInMBRFC(int[] maxMemoryInMBRFC) {
		this.maxMemoryInMBRFC = maxMemoryInMBRFC;
		return this;
	}

	public double[] getMinInfoGainRFC() {
		return minInfoGainRFC;
	}

	public AlgorithmParameters setMinInfoGainRFC(double[] minInfoGainRFC) {
		this.minInfoGainRFC = minInfoGainRFC;
		return this;
	}

	public int[] getMinInstancesPerNodeRFC() {
		return minInstancesPerNodeRFC;
	}

	public AlgorithmParameters setMinInstancesPerNodeRFC(int[] minInstancesPerNodeRFC) {
		this.minInstancesPerNodeRFC = minInstancesPerNodeRFC;
		return this;
	}

	public double[] getSubsamplingRateRFC() {
		return subsamplingRateRFC;
	}

	public AlgorithmParameters setSubsamplingRateRFC(double[] subsamplingRateRFC) {
		this.subsamplingRateRFC = subsamplingRateRFC;
		return this;
	}

	public String[] getFeatureSubsetStrategyRFC() {
		return featureSubsetStrategyRFC;
	}

	public AlgorithmParameters setFeatureSubsetStrategyRFC(String[] featureSubsetStrategyRFC) {
		this.featureSubsetStrategyRFC = featureSubsetStrategyRFC;
		return this;
	}

	public int[] getFeatureIndex() {
		return featureIndex;
	}

	/**
	 * Positions are stored as given; negative values are not refused here.
	 */
	public AlgorithmParameters setFeatureIndex(int[] featureIndex) {
		this.featureIndex = featureIndex;
		return this;
	}

	public double[] getRegParamsLinReg() {
		return regParamsLinReg;
	}

	public AlgorithmParameters setRegParamsLinReg(double[] regParamsLinReg) {
		this.regParamsLinReg = regParamsLinReg;
		return this;
	}

	public double[] getElasticNetParamsLinReg() {
		return elasticNetParamsLinReg;
	}

	public AlgorithmParameters setElasticNetParamsLinReg(double[] elasticNetParamsLinReg) {
		this.elasticNetParamsLinReg = elasticNetParamsLinReg;
		return this;
	}

	public int[] getMaxIterationsLinReg() {
		return maxIterationsLinReg;
	}

	public AlgorithmParameters setMaxIterationsLinReg(int[] maxIterationsLinReg) {
		this.maxIterationsLinReg = maxIterationsLinReg;
		return this;
	}

	public double[] getTolLinReg() {
		return tolLinReg;
	}

	public AlgorithmParameters setTolLinReg(double[] tolLinReg) {
		this.tolLinReg = tolLinReg;
		return this;
	}

	public long[] getSeedRFR() {
		return seedRFR;
	}

	/**
	 * The RFR seed grid is separate from the RFC one, so setting it leaves seedRFC at its own
	 * value.
	 */
	public AlgorithmParameters setSeedRFR(long[] seedRFR) {
		this.seedRFR = seedRFR;
		return this;
	}

	public int[] getMaxDepthRFR() {
		return maxDepthRFR;
	}

	public AlgorithmParameters setMaxDepthRFR(int[] maxDepthRFR) {
		this.maxDepthRFR = maxDepthRFR;
		return this;
	}

	public int[] getMaxBinsRFR() {
		return maxBinsRFR;
	}

	public AlgorithmParameters setMaxBinsRFR(int[] maxBinsRFR) {
		this.maxBinsRFR = maxBinsRFR;
		return this;
	}

	public int[] getNumTreesRFR() {
		return numTreesRFR;
	}

	public AlgorithmParameters setNumTreesRFR(int[] numTreesRFR) {
		this.numTreesRFR = numTreesRFR;
		return this;
	}

	public String[] getImpurityRFR() {
		return impurityRFR;
	}

	public AlgorithmParameters setImpurityRFR(String[] impurityRFR) {
		this.impurityRFR = impurityRFR;
		return this;
	}

	public int[] getCheckpointIntervalRFR() {
		return checkpointIntervalRFR;
	}

	public AlgorithmParameters setCheckpointIntervalRFR(int[] checkpointIntervalRFR) {
		this.checkpointIntervalRFR = checkpointIntervalRFR;
		return this;
	}

	public int[] getMaxMemoryInMBRFR() {
		return maxMemoryInMBRFR;
	}

	public AlgorithmParameters setMaxMemoryInMBRFR(int[] maxMemoryInMBRFR) {
		this.maxMemoryInMBRFR = maxMemoryInMBRFR;
		return this;
	}

	public double[] getMinInfoGainRFR() {
		return minInfoGainRFR;
	}

	public AlgorithmParameters setMinInfoGainRFR(double[] minInfoGainRFR) {
		this.minInfoGainRFR = minInfoGainRFR;
		return this;
	}

	public int[] getMinInstancesPerNodeRFR() {
		return minInstancesPerNodeRFR;
	}

	public AlgorithmParameters setMinInstancesPerNodeRFR(int[] minInstancesPerNodeRFR) {
		this.minInstancesPerNodeRFR = minInstancesPerNodeRFR;
		return this;
	}

	public double[] getSubsamplingRateRFR() {
		return subsamplingRateRFR;
	}

	public AlgorithmParameters setSubsamplingRateRFR(double[] subsamplingRateRFR) {
		this.subsamplingRateRFR = subsamplingRateRFR;
		return this;
	}

	public String[] getFeatureSubsetStrategyRFR() {
		return featureSubsetStrategyRFR;
	}

	public AlgorithmParameters setFeatureSubsetStrategyRFR(String[] featureSubsetStrategyRFR) {
		this.featureSubsetStrategyRFR = featureSubsetStrategyRFR;
		return this;
	}
}
