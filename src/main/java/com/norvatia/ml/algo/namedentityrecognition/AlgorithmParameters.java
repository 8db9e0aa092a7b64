/*
 * Mutable settings bean. NERTrainer.getAlgorithmParams reads it through a cast from the trainer
 * parameters, and the setters return this for chaining.
 */
package com.norvatia.ml.algo.namedentityrecognition;

import java.io.Serializable;

/**
 * Training settings of the name finder; the defaults are OpenNLP's own (100 iterations, cutoff 5, English, type "default").
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Number of training passes over the annotated text.
	 */
	private int numIterations = 100;
	/**
	 * Features seen fewer than this many times in training are dropped.
	 */
	private int cutOff = 5;
	/**
	 * Language code handed to training along with the other settings.
	 */
	private String langCode = "en";
	private String entityName = "default";

	public int getNumIterations() {
		return numIterations;
	}

	public AlgorithmParameters setNumIterations(int numIterations) {
		this.numIterations = numIterations;
		return this;
	}

	public int getCutOff() {
		return cutOff;
	}

	public AlgorithmParameters setCutOff(int cutOff) {
		this.cutOff = cutOff;
		return this;
	}

	public String getLangCode() {
		return langCode;
	}

	public AlgorithmParameters setLangCode(String langCode) {
		this.langCode = langCode;
		return this;
	}

	public String getEntityName() {
		return entityName;
	}

	public AlgorithmParameters setEntityName(String entityName) {
		this.entityName = entityName;
		return this;
	}
}
