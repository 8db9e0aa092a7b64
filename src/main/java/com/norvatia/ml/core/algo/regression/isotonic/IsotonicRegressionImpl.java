package com.norvatia.ml.core.algo.regression.isotonic;

import com.norvatia.ml.algo.regression.isotonic.AlgorithmParameters;
import com.norvatia.ml.algo.regression.isotonic.IsotonicReg;
import com.norvatia.ml.algo.regression.isotonic.IsotonicRegQuery;
import com.norvatia.ml.algo.regression.isotonic.IsotonicRegTrainer;
import com.norvatia.ml.algo.regression.isotonic.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.DoubleFunction;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.regression.IsotonicRegression;
import org.apache.spark.mllib.regression.IsotonicRegressionModel;
import org.apache.spark.sql.DataFrame;

import scala.Tuple2;
import scala.Tuple3;

/**
 * Implementation of Isotonic regression model
 */
public class IsotonicRegressionImpl implements IsotonicReg, Serializable {

	/**
	 * Controller To Create And Store Model With Given Parameters
	 */
	@Override
	public void createModel(IsotonicRegTrainer trainer) throws MLException {

		// Missing parameters fall back to defaults so that getWeights() below always has an object
		// to read from.
		AlgorithmParameters algParams = trainer.getAlgorithmParams();

		if (algParams == null) {
			algParams = new AlgorithmParameters();
		}

		DataFrame dataFrame = (DataFrame) trainer.getTrainerParams().getDataProcessorObject().getDataObject()
				.getDataFrame();

		JavaRDD<String> inputData = CoreUtils.convertDFtoJavaRDDString(dataFrame,
				trainer.getTrainerParams().getDataProcessorObject().getDelimiterString());
		inputData = CoreUtils.preProcess(inputData, trainer.getModelDetails().getColumnNameSpecified());

		if (CoreUtils.validateData(inputData, trainer.getTrainerParams().getDataProcessorObject().getDelimiter())) {
			throw new MLException(IsotonicRegressionImpl.class + " Input data is not in expected format");

		}
		final String delimiter = trainer.getTrainerParams().getDataProcessorObject().getDelimiter();
		// Every point gets this same weight. It is copied into a final local so the Spark closure
		// captures only a double, not algParams.
		final double weight = algParams.getWeights();

		// Each line becomes (label, first feature, weight)
		JavaRDD<Tuple3<Double, Double, Double>> data = inputData
				.map(new Function<String, Tuple3<Double, Double, Double>>() {
					// Column 0 is the label and column 1 is the only feature the model uses. Later
					// columns are parsed but then ignored. A line with a single column leaves
					// features empty, so features[0] throws.
					public Tuple3<Double, Double, Double> call(String line) {

						// String.split treats the delimiter as a regular expression.
						String[] parts = line.split(delimiter);
						double[] features = new double[parts.length - 1];
						for (int i = 1; i < parts.length; i++) {
							features[i - 1] = new Double(parts[i]);
						}

						// IsotonicRegression.run reads each tuple as (label, feature, weight), so
						// this order must not change.
						return new Tuple3(Double.parseDouble(parts[0]), features[0], weight);
					}
				});

		// Train model
		IsotonicRegressionModel model = new IsotonicRegression().run(data);

		// The error is measured on the same rows the model was trained on. The accuracy stored
		// below is (1 - MSE) * 100, so an MSE of 0.25 gives 75.0.
		Double testErr = getError(model, data);

		// Save accuracy in model details
		trainer.getModelDetails().setAccuracy((1.0 - testErr) * 100);

		String modelPath = trainer.getModelDetails().getModelPath() + File.separator
				+ Utils.Filename.MODEL_DIR.getName();

		// The Windows branch uses plain object serialization. runModel has to take the matching
		// branch to read the model back.
		if (Utils.isWindows()) {
			CoreUtils.writeObjectIntoDisk(model, modelPath);
		} else {
			model.save(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
		}

	}

	/**
	 * Method finds the error in the test data
	 * 
	 * @param model
	 * @param testData
	 * @return mean squared error of the predictions
	 */
	private Double getError(IsotonicRegressionModel model, JavaRDD<Tuple3<Double, Double, Double>> testData) {
		JavaPairRDD<Double, Double> predictionAndLabel = testData
				.mapToPair(new PairFunction<Tuple3<Double, Double, Double>, Double, Double>() {
					public Tuple2<Double, Double> call(Tuple3<Double, Double, Double> p) {
						// Pairs are (prediction, label), matching the comparison below.
						return new Tuple2(model.predict(p._2()), p._1());
					}
				});
		// The mean of the squared differences, so predictions 2.5 for labels 2 and 3 give 0.25.
		Double testErr = predictionAndLabel.mapToDouble(new DoubleFunction<Tuple2<Double, Double>>() {
			public double call(Tuple2<Double, Double> pl) {
				return Math.pow(pl._1() - pl._2(), 2.0);
			}
		}).mean();

		return testErr;
	}

	/**
	 * Controller To Run Model
	 */
	@Override
	public void runModel(IsotonicRegQuery query) throws MLException {
		QueryParameters queryParams = query.getQueryParams();

		IsotonicRegressionModel loadModel;

		String modelPath = query.getModelDetails().getModelPath() + File.separator
				+ Utils.Filename.MODEL_DIR.getName();

		if (Utils.isWindows()) {

			loadModel = ((IsotonicRegressionModel) CoreUtils.readObjectFromDisk(modelPath));

		} else {

			loadModel = IsotonicRegressionModel.load(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
		}

		QueryResult irResults = new QueryResult();
		List<String> queryAsList = new ArrayList<String>();
		LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<String, Double>();

		// Only query types 1, 2 and 3 fill the list. Any other type leaves it empty, which yields
		// an empty prediction map.
		if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {
			// queries from a file
			queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());

		} else if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
			// single query line
			queryAsList.add(queryParams.getQueryString());

		} else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
			// list of queries
			queryAsList = queryParams.getQueryList();
		}

		predictionMap = predict(loadModel, queryAsList);
		
		irResults.setPredictionMap(predictionMap);
		
		//store results
		query.setQueryResult(irResults);
	}

	/**
	 * Method to predict values for queries
	 * 
	 * @param loadModel
	 * @param listQuery
	 * @return map of query to predicted value
	 * @throws MLException
	 */
	private LinkedHashMap<String, Double> predict(IsotonicRegressionModel loadModel, List<String> listQuery)
			throws MLException {

		LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<String, Double>();

		for (int row = 0; row < listQuery.size(); row++) {

			// Each query must be a single number. Anything else throws NumberFormatException, not
			// MLException.
			double feature = Double.parseDouble(listQuery.get(row));

			// The key is the query text, so duplicate queries collapse into one entry.
			// LinkedHashMap keeps first-insertion order.
			predictionMap.put(listQuery.get(row), Double.valueOf(
					CoreUtils.getTwoDecimalFormat().format(loadModel.predict(feature))));
		}

		return predictionMap;
	}
}
