/*
 * Mutable settings bean read through APTrainer.getAlgorithmParams. The setters return this so
 * settings can be chained.
 */
package com.norvatia.ml.algo.recommendation.agentpredictor;

import java.io.Serializable;

/**
 * Agent predictor training settings. Defaults: agent column "technician", a test hit when the
 * agent is among the top 3, no mail cleaning (it needs the global e-mail models), testing on a
 * stratified 10% split.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Names the column holding the agent for each ticket, so it must match a field in the training
	 * data.
	 */
	private String outputCol = "technician";
	/**
	 * With 3, a test ticket counts as a hit if its real agent is ranked first, second or third;
	 * with 1, only the top rank counts.
	 */
	private int agentCount = 3;
	/**
	 * When true, the ticket text is cleaned before use.
	 */
	private boolean cleanData = false;
	/**
	 * When false, no part of the data is held out for testing.
	 */
	private boolean testModel = true;

	public String getOutputCol() {
		return outputCol;
	}

	public AlgorithmParameters setOutputCol(String outputCol) {
		this.outputCol = outputCol;
		return this;
	}

	public int getAgentCount() {
		return agentCount;
	}

	public AlgorithmParameters setAgentCount(int agentCount) {
		this.agentCount = agentCount;
		return this;
	}

	public boolean isCleanData() {
		return cleanData;
	}

	public AlgorithmParameters setCleanData(boolean cleanData) {
		this.cleanData = cleanData;
		return this;
	}

	public boolean isTestModel() {
		return testModel;
	}

	public AlgorithmParameters setTestModel(boolean testModel) {
		this.testModel = testModel;
		return this;
	}
}
