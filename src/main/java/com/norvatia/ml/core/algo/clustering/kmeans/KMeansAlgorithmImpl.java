/*
 * Trains a Spark MLlib k-means model from a trainer's data frame, and later assigns cluster
 * numbers to query rows using the saved model. createModel turns the frame into delimited strings,
 * preprocesses and validates them, and parses each row into a dense vector. It then trains with
 * the configured cluster and iteration counts and writes the model under the model path's model
 * directory. runModel reads the model back from that same path, using Java object serialization on
 * Windows and Spark's own save format elsewhere, so training and querying must run on the same
 * kind of platform. It gathers query rows from a file, one string or a list, optionally drops
 * columns, and has predict map each original row to its cluster.
 */
package com.norvatia.ml.core.algo.clustering.kmeans;

import com.norvatia.ml.algo.clustering.kmeans.AlgorithmParameters;
import com.norvatia.ml.algo.clustering.kmeans.KMeansAlgorithm;
import com.norvatia.ml.algo.clustering.kmeans.KMeansQuery;
import com.norvatia.ml.algo.clustering.kmeans.KMeansTrainer;
import com.norvatia.ml.algo.clustering.kmeans.QueryResult;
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

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.clustering.KMeans;
import org.apache.spark.mllib.clustering.KMeansModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.sql.DataFrame;

public class KMeansAlgorithmImpl implements KMeansAlgorithm, Serializable {

	@Override
	public void createModel(KMeansTrainer trainer) throws MLException {


		AlgorithmParameters kmeansParams = trainer.getAlgorithmParams();

		// Without algorithm parameters, a default AlgorithmParameters supplies the cluster and
		// iteration counts read further down.
		if (kmeansParams == null) {
			kmeansParams = new AlgorithmParameters();
		}


		DataFrame dataFrame = ((DataFrame) trainer.getTrainerParams()
				.getDataProcessorObject().getDataObject().getDataFrame());

		JavaRDD<String> inputData = CoreUtils.convertDFtoJavaRDDString(
				dataFrame, trainer.getTrainerParams().getDataProcessorObject()
				.getDelimiterString());

		inputData = CoreUtils.preProcess(inputData,
				trainer.getModelDetails().getColumnNameSpecified());

		// A true result from validateData means the data failed the check, so training stops here
		// before any row is parsed.
		if (CoreUtils.validateData(inputData,
				trainer.getTrainerParams().getDataProcessorObject()
				.getDelimiter()) == true) {
			throw new MLException(KMeansAlgorithmImpl.class
					+ " Input data is not in expected format");
		}

		String delimiter = trainer.getTrainerParams()
				.getDataProcessorObject().getDelimiter();


		JavaRDD<Vector> parsedData = inputData
				.map((Function<String, Vector> & Serializable) s -> {
					// String.split takes the delimiter as a regular expression, and each field
					// must parse as a double or the Spark job fails; for example "1.0,2.5" with
					// "," gives the vector [1.0, 2.5].
					String[] sarray = s.split(delimiter);
					double[] values = new double[sarray.length];
					for (int i = 0; i < sarray.length; i++)
						values[i] = Double.parseDouble(sarray[i]);
					return Vectors.dense(values);
				});

		// KMeans.train passes over the vectors several times and computeCost reads them again;
		// caching keeps each pass from re-running the split and parse.
		parsedData.cache();

		int numClusters = kmeansParams.getNumClusters();
		int numIterations = kmeansParams.getNumIterations();

		KMeansModel clusters = KMeans.train(parsedData.rdd(), numClusters,
				numIterations);

		clusters.computeCost(parsedData.rdd());

		// Save model
		String modelPath = trainer.getModelDetails().getModelPath()
				+ File.separator + Utils.Filename.MODEL_DIR.getName();
		// The storage format chosen here must match the one runModel reads, since each branch can
		// only load what its own writer saved.
		if (Utils.isWindows()) {
			CoreUtils.writeObjectIntoDisk(clusters, modelPath);
		} else {
			clusters.save(SparkUtils.getInstance().getSparkContext().sc(),
					modelPath);
		}

	}

	@Override
	public void runModel(KMeansQuery query) throws MLException {

		QueryParameters queryParams = query.getQueryParams();
		KMeansModel loadModel;

		String modelPath = query.getModelDetails().getModelPath()
				+ File.separator + Utils.Filename.MODEL_DIR.getName();

		if (Utils.isWindows()) {
			loadModel = (KMeansModel) CoreUtils.readObjectFromDisk(modelPath);
		} else {
			loadModel = KMeansModel.load(SparkUtils.getInstance()
					.getSparkContext().sc(), modelPath);
		}

		QueryResult kmeansResult = new QueryResult();

		List<String> columnDropList = queryParams.getColumnDropList();

		LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<String, Double>();

		DataFrame queryAsDF = null;
		List<String> queryAsList = new ArrayList<String>();

		// query type 3: file, 1: single string, 2: list of strings
		if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {

			// For file queries a data frame is built only when columns are to be dropped; it is
			// read as headerless CSV with inferred types, while the raw lines are always read
			// separately to serve as result keys.
			if (columnDropList != null) {
				queryAsDF = SparkUtils
						.getInstance()
						.getSQLContext()
						.read()
						.format("com.databricks.spark.csv")
						.option("inferSchema", "true")
						.option("header", String.valueOf(false))
						.option("delimiter",
								query.getModelDetails().getDelimiterString())
								.load(queryParams.getQueryFilePath());
			}

			queryAsList = Utils.convertFileToList(queryParams.getQueryFilePath());
		}

		else {
			// A query type matching none of the three leaves queryAsList empty, so the prediction
			// map comes back empty.
			if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()){

				queryAsList.add(queryParams.getQueryString());

			}
			else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID())
				queryAsList = queryParams.getQueryList();

			if (columnDropList != null) {
				
				// The strings become an RDD only so that they can be turned into a data frame for
				// column dropping.
				JavaRDD<String> queryAsRDD = SparkUtils.getInstance().getSparkContext().parallelize(queryAsList);

				queryAsDF = CoreUtils.createDFFromJavaRDDString(queryAsRDD, query.getModelDetails().getDelimiter());

			}

		}

		// After this step queryAsDF is non-null exactly when a drop list was given, which tells
		// predict to read the transformed rows instead of the raw list.
		if (columnDropList != null) {
			queryAsDF = CoreUtils.dropColumns(queryAsDF, columnDropList, query
					.getModelDetails().getDelimiter(),
					query.getModelDetails().getDelimiterString());
		}

		predictionMap = predict(loadModel, queryAsDF, queryAsList, query
				.getModelDetails().getDelimiter(), query.getModelDetails().getDelimiterString());


		kmeansResult.setPredictionMap(predictionMap);

		query.setQueryResult(kmeansResult);

	}


	/**
	 * Each row, after any column dropping, is split on the delimiter as the training rows are, and
	 * every field must parse as a number. Both lists must match row for row, since results are
	 * keyed by the untransformed row; duplicate rows keep one entry in insertion order.
	 */
	private LinkedHashMap<String, Double> predict(
			final KMeansModel loadModel, final DataFrame queryAfterTransform,
			final List<String> listQueryWithoutTransform, final String delimiter,
			final String delimiterString) {

		List<String> listQuery = new ArrayList<String>();

		LinkedHashMap<String, Double> predictionMap = new LinkedHashMap<String, Double>();

		// collect brings every transformed row to the driver.
		if (queryAfterTransform != null)
			listQuery = CoreUtils.convertDFtoJavaRDDString(queryAfterTransform, delimiterString).collect();
		else
			listQuery= listQueryWithoutTransform;

		for (int row = 0; row < listQuery.size(); row++) {
			String[] sarray = listQuery.get(row).split(delimiter);
			double[] values = new double[sarray.length];
			for (int i = 0; i < sarray.length; i++)
				values[i] = Double.parseDouble(sarray[i]);
			Vector ip = Vectors.dense(values);
			double result = loadModel.predict(ip);
			// The cluster index is passed through the two-decimal formatter and parsed back as a
			// Double.
			predictionMap.put(listQueryWithoutTransform.get(row), Double.valueOf(CoreUtils.getTwoDecimalFormat().format(result)));
		}

		return predictionMap;

	}

}
