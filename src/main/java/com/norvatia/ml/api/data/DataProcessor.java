/*
 * Training-run setup: TrainerBuilder collects the algorithm, data and delimiter, and build() turns
 * them into a DataProcessor. It then gives that DataProcessor a model id and a folder holding a
 * copy of the data. Later steps read everything through this object: the trainer gets the model
 * details from it, the Data object is created lazily from it, and the parent model's details are
 * loaded on demand. The delimiter is kept both as typed and as a regular expression, and both go
 * into the model details.
 */
package com.norvatia.ml.api.data;

import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.core.dataprocess.DataImpl;
import com.norvatia.ml.storage.StorageInfo;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The data of one training run and how to read it. {@link TrainerBuilder#build()} gives the run
 * a new model id and folder, and copies the data into the folder's data directory; the
 * {@link Data} object reads it from there on first use.
 */
public class DataProcessor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Name suffix of the file written for list data, e.g. model id m1 gives m1_data.csv.
	 */
	public static final String LIST_DATA_FILE = "data.csv";

	private final Algorithm algorithm;
	private final List<String> listData;
	private final String dataPath;
	private final Boolean isColumnNameSpecified;
	private final String delimiter;
	private final String delimiterString;
	private final String parentModelID;
	/**
	 * Null until createModelFolder runs, which happens only through TrainerBuilder.build.
	 */
	private ModelDetails modelDetails;
	private StorageInfo storageInfo;
	private String localTrainingDataPath;
	private Data dataObject;

	/**
	 * The settings of the builder alone, with no model folder: for jobs that take their data
	 * directly.
	 */
	public DataProcessor(TrainerBuilder builder) {
		this.algorithm = builder.algorithm;
		this.listData = builder.listData;
		this.dataPath = builder.dataPath;
		this.isColumnNameSpecified = builder.isColumnNameSpecified;
		this.delimiterString = builder.delimiterString;
		// A delimiter made only of word characters, spaces, commas, semicolons, colons or tabs is
		// used as a regex unchanged; anything else is quoted so it matches literally. For example,
		// a comma stays as it is, while a bar becomes a quoted pattern that matches the bar itself
		// rather than acting as alternation.
		this.delimiter = Pattern.compile("[\\w ,;:\\t]+").matcher(delimiterString).matches()
				? delimiterString : Pattern.quote(delimiterString);
		this.parentModelID = builder.parentModelID;
	}

	private void createModelFolder() throws MLException {
		// A random UUID gives each run its own model id and folder, so two runs do not share a
		// folder.
		modelDetails = new ModelDetails(UUID.randomUUID().toString(), algorithm);
		modelDetails.setDelimiter(delimiter);
		modelDetails.setDelimiterString(delimiterString);
		// DataImpl.readData takes the name row off, so the rows the algorithms get have none and
		// the model's columnNameSpecified stays false.
		storageInfo = new StorageInfo(modelDetails.getModelID());
		String dataDir = modelDetails.getModelPath() + File.separator + Utils.Filename.DATA_DIR.getName();
		new File(dataDir).mkdirs();
		// The data files are named after the model id, by which RuleBasedApprovalPrediction finds
		// the data.
		if (listData != null) {
			localTrainingDataPath = dataDir + File.separator + modelDetails.getModelID() + "_" + LIST_DATA_FILE;
			Utils.writeListAsFile(listData, localTrainingDataPath);
		} else if (dataPath != null) {
			File source = new File(dataPath);
			if (!source.exists()) {
				throw new MLException("FILE_NOT_FOUND " + dataPath);
			}
			// A folder contributes only its plain files, not its subfolders; a single file is
			// wrapped in a one-element array so both cases share the copy loop.
			File[] files = source.isDirectory() ? source.listFiles(File::isFile) : new File[] { source };
			try {
				for (File file : files) {
					// Each copy is prefixed with the model id, e.g. sales.csv for model m1 becomes
					// m1_sales.csv, and an existing file of that name is replaced.
					Files.copy(file.toPath(),
							new File(dataDir, modelDetails.getModelID() + "_" + file.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				throw new MLException("Unable to copy the training data " + dataPath, e);
			}
			// For a folder, the copy location is the whole data directory, so every copied file is
			// read; for a single file, it is that one renamed copy.
			localTrainingDataPath = source.isDirectory() ? dataDir
					: dataDir + File.separator + modelDetails.getModelID() + "_" + source.getName();
		}
	}

	public Algorithm getAlgorithm() {
		return algorithm;
	}

	/**
	 * The data read through DataImpl from the model's data directory, on the first call.
	 */
	public synchronized Data getDataObject() throws MLException {
		// synchronized makes concurrent first calls read the data only once; if readData throws,
		// the field stays null and the next call tries again.
		if (dataObject == null) {
			DataImpl data = new DataImpl();
			data.readData(this);
			// Assigned only after readData succeeds, so a half-read object is never cached.
			dataObject = data;
		}
		return dataObject;
	}

	public List<String> getListData() {
		return listData;
	}

	/**
	 * The path the caller gave the data at, or null for list data.
	 */
	public String getDataPath() {
		return dataPath;
	}

	/**
	 * The copy of the data inside the model's folder.
	 */
	public String getLocalTrainingDataPath() {
		return localTrainingDataPath;
	}

	public Boolean getIsColumnNameSpecified() {
		return isColumnNameSpecified;
	}

	/**
	 * The delimiter as a regular expression, for splitting rows.
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * The delimiter as written between the values of a row.
	 */
	public String getDelimiterString() {
		return delimiterString;
	}

	public ModelDetails getModelDetails() {
		return modelDetails;
	}

	/**
	 * The details of the parent model whose data this run builds on, or null.
	 */
	public ModelDetails getParentModelDetails() throws MLException {
		// Loaded from the model store on each call; throws MLException if the parent id has no
		// saved details.
		return parentModelID == null ? null : ModelDetails.load(parentModelID);
	}

	public StorageInfo getStorageInfo() {
		return storageInfo;
	}

	/**
	 * Collects the data and settings of a training run.
	 */
	public static class TrainerBuilder {

		private final Algorithm algorithm;
		private List<String> listData;
		private String dataPath;
		private Boolean isColumnNameSpecified = Boolean.FALSE;
		private String delimiterString = ",";
		private String parentModelID;

		public TrainerBuilder(Algorithm algorithm) {
			this.algorithm = algorithm;
		}

		public TrainerBuilder setListData(List<String> listData) {
			this.listData = listData;
			return this;
		}

		/**
		 * A data file, or a folder whose files are all data.
		 */
		public TrainerBuilder setDataPath(String dataPath) {
			this.dataPath = dataPath;
			return this;
		}

		public TrainerBuilder setIsColumnNameSpecified(boolean isColumnNameSpecified) {
			this.isColumnNameSpecified = isColumnNameSpecified;
			return this;
		}

		public TrainerBuilder setDelimiter(String delimiter) {
			this.delimiterString = delimiter;
			return this;
		}

		public TrainerBuilder setParentModelID(String parentModelID) {
			this.parentModelID = parentModelID;
			return this;
		}

		public DataProcessor build() throws MLException {
			DataProcessor dataProcessor = new DataProcessor(this);
			dataProcessor.createModelFolder();
			return dataProcessor;
		}
	}
}
