/*
 * Bundles trainer parameters, query parameters and algorithm parameters into one query that needs
 * no trained model. runQuery passes the whole query to a new CrossValidationImpl. The result is
 * read back through getQueryResult, cast to this package's QueryResult. getModelDetails takes the
 * base query's details first, then the data processor's. If both are null, it builds fresh details
 * from the processor's algorithm and delimiter settings.
 */
package com.norvatia.ml.algo.crossvalidation;

import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.crossvalidation.CrossValidationImpl;
import com.norvatia.ml.util.MLException;

/**
 * Cross-validation of the data file that the trainer parameters name: the grid of the algorithm
 * parameters is fitted on it, and the rows of the query parameters are predicted. It needs no
 * trained model.
 */
public class CVQuery extends Query {

	private static final long serialVersionUID = 1L;

	private final TrainerParameters trainerParams;
	private final AlgorithmParameters algorithmParams;

	public CVQuery(TrainerParameters trainerParams, QueryParameters queryParams,
			AlgorithmParameters algorithmParams) {
		super(queryParams);
		this.trainerParams = trainerParams;
		// A null argument is replaced by a new AlgorithmParameters, so getAlgorithmParams never
		// returns null.
		this.algorithmParams = algorithmParams == null ? new AlgorithmParameters() : algorithmParams;
	}

	public TrainerParameters getTrainerParams() {
		return trainerParams;
	}

	/**
	 * Public alias that only delegates to the inherited getQueryParams.
	 */
	public QueryParameters getQueryParameters() {
		return getQueryParams();
	}

	public AlgorithmParameters getAlgorithmParams() {
		return algorithmParams;
	}

	/**
	 * The details of the query parameters or of the training run if there are any, else the
	 * delimiting of the data that the trainer parameters describe.
	 */
	@Override
	public ModelDetails getModelDetails() {
		// This runs before any null check, so trainerParams must be non-null even when the base
		// query already holds details.
		DataProcessor dataProcessor = trainerParams.getDataProcessorObject();
		// super.getModelDetails() is called twice. The data processor's details are used only when
		// the base query has none.
		ModelDetails details = super.getModelDetails() != null ? super.getModelDetails()
				: dataProcessor.getModelDetails();
		if (details == null) {
			// The first argument is null. The delimiter, its string form and the header flag are
			// copied so the data is split the same way it was described.
			details = new ModelDetails(null, dataProcessor.getAlgorithm());
			details.setDelimiter(dataProcessor.getDelimiter());
			details.setDelimiterString(dataProcessor.getDelimiterString());
			details.setColumnNameSpecified(dataProcessor.getIsColumnNameSpecified());
		}
		return details;
	}

	@Override
	public void runQuery() throws MLException {
		new CrossValidationImpl().createModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// Throws ClassCastException if the stored result is of another type.
		return (QueryResult) super.getQueryResult();
	}
}
