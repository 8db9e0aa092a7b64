/*
 * Mutable parameter bag for e-mail cleaning, built with setters that return this, so they can be
 * chained. Each setter stores the caller's object itself, not a copy, and any field left unset
 * stays null.
 */
package com.norvatia.ml.textanalysis.emailcontentcleaner;

import com.norvatia.ml.api.datapoint.DataPoint;
import com.norvatia.ml.util.Utils;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * What to clean: one data point, else a list of them, and the cleaning stages to run (null keeps
 * the cleaner's stages, by default all).
 */
public class AlgorithmParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The caller's set itself, so changes made to it after setStages show here.
	 */
	private Set<Utils.Stage> stages;
	private DataPoint input;
	private List<DataPoint> inputList;

	public Set<Utils.Stage> getStages() {
		return stages;
	}

	public AlgorithmParameters setStages(Set<Utils.Stage> stages) {
		this.stages = stages;
		return this;
	}

	public DataPoint getInput() {
		return input;
	}

	public AlgorithmParameters setInput(DataPoint input) {
		this.input = input;
		return this;
	}

	public List<DataPoint> getInputList() {
		return inputList;
	}

	public AlgorithmParameters setInputList(List<DataPoint> inputList) {
		this.inputList = inputList;
		return this;
	}
}
