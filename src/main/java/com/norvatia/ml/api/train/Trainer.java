/*
 * Template for training: train() is final and always calls the subclass's createModel before
 * saving the model details, so every algorithm ends with its details on disk. If createModel
 * throws, the save is skipped and the model id stays unqueryable.
 */
package com.norvatia.ml.api.train;

import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;

/**
 * Trains one algorithm's model. {@link #train()} runs the algorithm and then saves the model's
 * details in its folder, so that a later query by model id finds them.
 */
public abstract class Trainer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The names under which the data preparation steps and dataset properties are recorded.
	 */
	public enum PropertyFields {
		LABEL, COLNAME, PCA, EIGEN_VECTOR, CORRELATION, SAMPLING, CATEGORICAL_COLUMNS, COLUMNDROP_,
		REPLACENULL, REMOVENULL, REPLACESTRINGNULL, REMOVEANDREPLACENULL, REPLACENEGATIVEWITHPOSITIVE,
		REMOVESYMBOL, REPLACENULLWITHFREQUENTITEM, REPLACENEGATIVEWITHMEAN, REPLACENULLWITHMEAN;

		public String getPropertyName() {
			// Property names are the constant names in lowercase, e.g. COLUMNDROP_ gives
			// columndrop_ and CATEGORICAL_COLUMNS gives categorical_columns.
			return name().toLowerCase();
		}
	}

	private final TrainerParameters trainerParams;

	protected Trainer(TrainerParameters trainerParams) {
		this.trainerParams = trainerParams;
	}

	public TrainerParameters getTrainerParams() {
		return trainerParams;
	}

	public ModelDetails getModelDetails() {
		// Null unless the DataProcessor was made by TrainerBuilder.build.
		return trainerParams.getDataProcessorObject().getModelDetails();
	}

	/**
	 * The data directory inside the model's folder.
	 */
	public String getDataPath() {
		// The same directory that DataProcessor copies the training data into.
		return getModelDetails().getModelPath() + File.separator + Utils.Filename.DATA_DIR.getName();
	}

	public final void train() throws MLException {
		createModel();
		getModelDetails().save();
	}

	/**
	 * Runs the algorithm's createModel with this trainer.
	 */
	protected abstract void createModel() throws MLException;
}
