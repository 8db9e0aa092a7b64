/*
 * Holds the Doc2Vec settings as mutable fields whose setters return the same instance. A caller
 * can chain new AlgorithmParameters().setDimension(128).setTestModel(false) and hand the result to
 * the trainer parameters.
 */
package com.norvatia.ml.algo.classification.doc2vec;

import java.io.Serializable;

/**
 * Doc2Vec training settings. Defaults: vector size 256,
 * label column "category", no mail cleaning (it needs the global e-mail models), testing on a
 * stratified 20% split, and keyword extraction in this process unless parallelism is enabled.
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private int dimension = 256;
	private String outputCol = "category";
	private boolean cleanData = false;
	private boolean testModel = true;
	private boolean enableParallelism = false;
	/**
	 * Read from the JVM once, when the object is constructed. A deserialized copy keeps the stored
	 * count rather than the processors of the machine it runs on, because field initializers do
	 * not rerun for a Serializable class.
	 */
	private int coreCount = Runtime.getRuntime().availableProcessors();

	public int getDimension() {
		return dimension;
	}

	/**
	 * Nothing checks the value, so zero or a negative size is stored as given.
	 */
	public AlgorithmParameters setDimension(int dimension) {
		this.dimension = dimension;
		return this;
	}

	public String getOutputCol() {
		return outputCol;
	}

	public AlgorithmParameters setOutputCol(String outputCol) {
		this.outputCol = outputCol;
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

	public boolean isEnableParallelism() {
		return enableParallelism;
	}

	public AlgorithmParameters setEnableParallelism(boolean enableParallelism) {
		this.enableParallelism = enableParallelism;
		return this;
	}

	public int getCoreCount() {
		return coreCount;
	}

	public AlgorithmParameters setCoreCount(int coreCount) {
		this.coreCount = coreCount;
		return this;
	}
}
