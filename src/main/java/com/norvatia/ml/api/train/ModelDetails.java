/*
 * Per-model record that DataProcessor creates at the start of training and Trainer saves at the
 * end, as a properties file in the model's folder. load rebuilds it from that file, and the file's
 * existence is what makes a model id queryable. Optional metrics are written only when set, so
 * they come back as null when absent.
 */
package com.norvatia.ml.api.train;

import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

/**
 * What the model store knows of one trained model: its id, algorithm and folder, how its data
 * was delimited, and the figures that training recorded. They are saved in the model's folder
 * when training ends, so that a query by model id finds them.
 */
public class ModelDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DETAILS_FILE = "modelDetails.properties";

	private String modelID;
	private Algorithm algorithm;
	private String delimiter = ",";
	private String delimiterString = ",";
	private Boolean columnNameSpecified = Boolean.FALSE;
	private Double accuracy;
	private Double RMSETest;

	/**
	 * Leaves the id and algorithm null; save needs both to be set.
	 */
	public ModelDetails() {
	}

	public ModelDetails(String modelID, Algorithm algorithm) {
		this.modelID = modelID;
		this.algorithm = algorithm;
	}

	public String getModelID() {
		return modelID;
	}

	public Algorithm getAlgorithm() {
		return algorithm;
	}

	/**
	 * The model's own folder in the model store.
	 */
	public String getModelPath() {
		return getModelPath(modelID);
	}

	/**
	 * The folder of the model that the store keeps under this id or name.
	 */
	public String getModelPath(String modelName) {
		// The path is the models root joined with the name by the platform separator.
		return MLFiles.getModelsPath() + File.separator + modelName;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getDelimiterString() {
		return delimiterString;
	}

	public void setDelimiterString(String delimiterString) {
		this.delimiterString = delimiterString;
	}

	public Boolean getColumnNameSpecified() {
		return columnNameSpecified;
	}

	public void setColumnNameSpecified(Boolean columnNameSpecified) {
		this.columnNameSpecified = columnNameSpecified;
	}

	public Double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Double accuracy) {
		this.accuracy = accuracy;
	}

	public Double getRMSETest() {
		return RMSETest;
	}

	public void setRMSETest(Double rmseTest) {
		this.RMSETest = rmseTest;
	}

	/**
	 * Writes these details into the model's folder.
	 */
	public void save() throws MLException {
		Properties properties = new Properties();
		// Properties, being a Hashtable, refuses null values, which is why the two optional
		// metrics are written only when set.
		properties.setProperty("modelID", modelID);
		properties.setProperty("algorithm", algorithm.name());
		properties.setProperty("delimiter", delimiter);
		properties.setProperty("delimiterString", delimiterString);
		properties.setProperty("columnNameSpecified", String.valueOf(columnNameSpecified));
		if (accuracy != null) {
			// String.valueOf keeps the full double, e.g. 0.875 is written as 0.875 and read back
			// exactly by Double.valueOf.
			properties.setProperty("accuracy", String.valueOf(accuracy));
		}
		if (RMSETest != null) {
			properties.setProperty("RMSETest", String.valueOf(RMSETest));
		}
		Utils.writeProperties(properties, getModelPath() + File.separator + DETAILS_FILE);
	}

	/**
	 * The details saved for a model id; MLException when the store has no such model.
	 */
	public static ModelDetails load(String modelID) throws MLException {
		// Created with a null algorithm only to compute the path; the real algorithm comes from
		// the file.
		ModelDetails details = new ModelDetails(modelID, null);
		String path = details.getModelPath() + File.separator + DETAILS_FILE;
		// With a null id the path ends in the text null, so the id is checked alongside the file's
		// existence.
		if (modelID == null || !Utils.isExist(path)) {
			throw new MLException("No trained model with id " + modelID);
		}
		Properties properties = Utils.loadProperties(path);
		// Algorithm.valueOf throws IllegalArgumentException for a name that no constant has.
		details.algorithm = Algorithm.valueOf(properties.getProperty("algorithm"));
		details.delimiter = properties.getProperty("delimiter");
		details.delimiterString = properties.getProperty("delimiterString");
		// Boolean.valueOf yields false for a missing or non-true value, so a file without this key
		// reads as having no header row.
		details.columnNameSpecified = Boolean.valueOf(properties.getProperty("columnNameSpecified"));
		if (properties.getProperty("accuracy") != null) {
			details.accuracy = Double.valueOf(properties.getProperty("accuracy"));
		}
		if (properties.getProperty("RMSETest") != null) {
			details.RMSETest = Double.valueOf(properties.getProperty("RMSETest"));
		}
		return details;
	}
}
