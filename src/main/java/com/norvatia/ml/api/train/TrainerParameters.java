/*
 * Bundles the input of a training run or query with its algorithm parameters, in one of three
 * forms: an existing DataProcessor, whose local training data path is copied; a list of rows; or a
 * file path. The list and file forms build their own DataProcessor from a TrainerBuilder for the
 * given algorithm, so getDataProcessorObject never returns null. The constructors set at most one
 * of getInput and getTrainingDataPath. algorithmParams starts null and is the only mutable field,
 * filled through the chained setter.
 */
package com.norvatia.ml.api.train;

import com.norvatia.ml.api.data.DataProcessor;

import java.io.Serializable;
import java.util.List;

/**
 * What a trainer or a data-driven query works on: the DataProcessor of a training run, or data
 * handed in directly as a list of rows or a file, and the algorithm's parameters.
 */
public class TrainerParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DataProcessor dataProcessor;
	private final List<String> input;
	private final String trainingDataPath;
	private Object algorithmParams;

	/**
	 * dataProcessor must not be null, because its path is read here; getInput then returns null.
	 */
	public TrainerParameters(DataProcessor dataProcessor) {
		this.dataProcessor = dataProcessor;
		this.input = null;
		this.trainingDataPath = dataProcessor.getLocalTrainingDataPath();
	}

	/**
	 * Rows handed in directly, with the default delimiter.
	 */
	public TrainerParameters(List<String> input, Algorithm algorithm) {
		this.dataProcessor = new DataProcessor(new DataProcessor.TrainerBuilder(algorithm).setListData(input));
		this.input = input;
		this.trainingDataPath = null;
	}

	/**
	 * A data file read directly, with the default delimiter.
	 */
	public TrainerParameters(String trainingDataPath, Algorithm algorithm) {
		this.dataProcessor = new DataProcessor(new DataProcessor.TrainerBuilder(algorithm).setDataPath(trainingDataPath));
		this.input = null;
		this.trainingDataPath = trainingDataPath;
	}

	public DataProcessor getDataProcessorObject() {
		return dataProcessor;
	}

	/**
	 * The rows handed in directly, or null.
	 */
	public List<String> getInput() {
		return input;
	}

	/**
	 * The file the data is read from, or null when the rows were handed in.
	 */
	public String getTrainingDataPath() {
		return trainingDataPath;
	}

	/**
	 * Always answered by the DataProcessor, including one built by the other constructors.
	 */
	public Boolean getColumnNameSpecified() {
		return dataProcessor.getIsColumnNameSpecified();
	}

	public Object getAlgorithmParams() {
		return algorithmParams;
	}

	/**
	 * The parameters of the algorithm, of its own package's AlgorithmParameters class.
	 */
	public TrainerParameters setAlgorithmParams(Object algorithmParams) {
		this.algorithmParams = algorithmParams;
		return this;
	}
}
