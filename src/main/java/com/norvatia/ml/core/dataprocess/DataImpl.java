/*
 * Loads a delimited dataset into one Spark DataFrame and changes it in place through a series of
 * preprocessing steps: null and negative-value handling, symbol stripping, PCA, correlation-based
 * column drops, stratified sampling, sorting and categorical encoding. readData must run first,
 * because it sets the SQL context, the delimiters and storedData, and renames column 0 to the
 * label name that later steps look up. Each public step swaps in a new storedData and appends a
 * record of its name and arguments to processList. Categorical column positions are renumbered
 * after PCA and correlation so that constructCategorialFeaturesHashMap still finds the same
 * columns. fillUsingPredictiveModel trains random forest models on the filled data to predict
 * values for rows that had gaps.
 */
package com.norvatia.ml.core.dataprocess;

import com.norvatia.ml.algo.classification.randomforest.QueryResult;
import com.norvatia.ml.api.QueryFactory;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.CorrelationType;
import com.norvatia.ml.api.data.Data;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.data.SampleBy;
import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.analytics.correlation.CorrelationImpl;
import com.norvatia.ml.core.preprocess.PCA;
import com.norvatia.ml.core.statistics.stratifiedsampling.StratifiedSampling;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.ListUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Matrix;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.sql.Column;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.functions;
import org.apache.spark.sql.types.DataType;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

import scala.Tuple2;

public class DataImpl implements Data, Serializable {

	/**
	 * Current working frame; every step reads it and replaces it. After readData, column 0 holds
	 * the label.
	 */
	private DataFrame storedData;
	/**
	 * Maps a column position, stored as a string key, to the most frequent value of that string
	 * column. findFrequentStrValues fills it and fillDefaultValuesInQuery reads it.
	 */
	private final Properties defaultValuesProp = new Properties();
	private SQLContext sqlContext;
	private Boolean isColumnNameSpecified;
	/**
	 * Ordered log of the steps applied. Step records look like "<count>,<name> <args>"; drop,
	 * eigen vector and categorical-column records use other formats.
	 */
	private final List<String> processList;
	/**
	 * Sequence number put in front of each step record; it is post-incremented, so the first
	 * record is numbered 0.
	 */
	private int count = 0;
	/**
	 * Suffix for each COLUMNDROP_ key; it starts at 1 and only PCA and correlation drops advance
	 * it.
	 */
	private int colcount = 1;
	/**
	 * Working positions of the categorical columns in storedData. PCA and correlation renumber
	 * these after they move columns.
	 */
	private List<Integer> categoricalColumns = new ArrayList<Integer>();
	/**
	 * Sorted, de-duplicated categorical positions as they were given, plus 0 for the label in
	 * classification. getCategoricalColumns returns this list.
	 */
	private List<Integer> actualCategoricalColumns = new ArrayList<Integer>();
	/**
	 * Categorical columns that splitCategAndCont held back from PCA or correlation; they are
	 * appended again after the continuous result.
	 */
	private DataFrame categorical;
	/**
	 * Used to split text back into columns (parsing, sampling, frequent-value rows).
	 * delimiterString is used to join rows into text and as the CSV reader option. Both stay ","
	 * until readData sets them.
	 */
	private String delimiter = ",";
	private String delimiterString = ",";

	public DataImpl() {
		processList = new ArrayList<String>();

	}

	public void readData(final DataProcessor dataProcess)
			throws MLException {
		// For classification algorithms the label column (position 0) is marked categorical, so it
		// is later encoded like any other categorical column.
		if (ListUtils.getClassificationAlgorithms().contains(
				dataProcess.getAlgorithm())) {
			actualCategoricalColumns.add(0);
		}

		sqlContext = SparkUtils.getInstance().getSQLContext();
		isColumnNameSpecified = dataProcess.getIsColumnNameSpecified();
		// Logs the header flag first, for example "0,<colname> true", so it always comes before
		// any cleaning step.
		setProcessList(
				count++
						+ ","
						+ Trainer.PropertyFields.COLNAME.getPropertyName()
						+ " " + isColumnNameSpecified);
		String dataPath = dataProcess.getModelDetails().getModelPath()
				+ File.separator + Utils.Filename.DATA_DIR.getName();
		delimiterString = dataProcess.getDelimiterString();
		delimiter = dataProcess.getDelimiter();

		// Reads through the spark-csv source with schema inference. When there is no header line,
		// columns get generated names; either way the first column is renamed to the label name
		// next.
		storedData = sqlContext
				.read()
				.format("com.databricks.spark.csv")
				.option("inferSchema", "true")
				.option("delimiter", dataProcess.getDelimiterString())
				.option("header", String.valueOf(isColumnNameSpecified))
				.load(dataPath);

		// rename the label
		storedData = storedData.withColumnRenamed(
				Arrays.asList(storedData.columns()).get(0),
				Trainer.PropertyFields.LABEL.getPropertyName());
		storedData = CoreUtils.convertToLowerCase(storedData);
	}

	/**
	 * Get the data summary from the data which user has given to train the
	 * data.
	 * 
	 */
	public HashMap<String, String> getDataSummary() {

		// Column count, row count and a "[name => type]" list per column. The row count runs a
		// full pass over the data.
		HashMap<String, String> summaryMap = new HashMap<String, String>();
		summaryMap.put("Columns count",
				Integer.toString(storedData.columns().length));
		summaryMap.put("Row count", Long.toString(storedData.count()));
		List<String> columnDetail = new ArrayList<String>();
		// Yields the schema's field array, the first constructor argument of the StructType case
		// class.
		final StructField[] fields = storedData.schema().copy$default$1();
		final DataType[] dataType = new DataType[fields.length];
		for (int i = 0; i < fields.length; i++) {
			dataType[i] = fields[i].dataType();
			columnDetail.add("[" + (Arrays.asList(storedData.columns())).get(i)
					+ " => " + fields[i].dataType() + "]");
		}
		summaryMap.put("Column Detail", columnDetail.toString());
		return summaryMap;
	}

	/**
	 * Checks the datarows is empty or not
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	private void checkEmptyRow() throws MLException {
		// Collects every row to the driver to test for emptiness. Each cleaning step calls this
		// before it writes its log record.
		if (storedData.collect().length == 0) {
			throw new MLException(DataImpl.class
					+ " Data is null or It doesn't contain any row");
		}
	}

	/**
	 * Applies the PCA to the given data frame
	 * 
	 * @param pcCount
	 *            number of principal components
	 * 
	 */
	public void doPCA(final int pcCount) throws MLException {

		// Order matters here: check for emptiness, strip the label, then reject a second PCA by
		// searching the text of the log for the PCA name.
		checkEmptyRow();
		DataFrame continuous = removeLabel(storedData);
		if (getDataprocessList().toString().contains(
				Trainer.PropertyFields.PCA.getPropertyName())) {
			throw new MLException(getClass()
					+ "PCA can be performed only once");
		}
		// The record is added before the computation runs. If a later step throws, the log still
		// holds it and the check above rejects any further PCA call.
		setProcessList(count++ + ","
				+ Trainer.PropertyFields.PCA.getPropertyName() + " " + pcCount);

		sqlContext = SparkUtils.getInstance().getSQLContext();
		List<Vector> pcaOutput = null;
		// Categorical columns are kept out of the PCA input. Positions after index 0 become i +
		// pcCount, so they sit after the label and the components; for example [0,3,5] with
		// pcCount 2 becomes [0,3,4].
		if (categoricalColumns.size() != 0) {
			continuous = splitCategAndCont(continuous);
			for (int i = 1; i < categoricalColumns.size(); i++) {
				categoricalColumns.set(i, i + pcCount);
			}
		}

		pcaOutput = PCA.getInstance().computePCFromData(continuous, pcCount);

		// The eigenvector matrix is serialized into the log by setEigenVector.
		this.setEigenVector(PCA.getInstance().getEigenVector());

		final JavaRDD<Vector> javaRdd = SparkUtils.getInstance()
				.getSparkContext().parallelize(pcaOutput);
		// RowFactory.create(double[]) wraps the whole array as a single field, so get(0) returns
		// the array. It is boxed, each value is rounded through the two-decimal format, and the
		// boxed array then becomes one field per value.
		final JavaRDD<Row> javaRow = javaRdd.map(new Function<Vector, Row>() {

			@Override
			public Row call(final Vector v) throws Exception {
				Row newrow = RowFactory.create(v.toArray());
				Object[] doubleArray = ArrayUtils
						.toObject(((double[]) newrow.get(0)));
				for (int i = 0; i < doubleArray.length; i++) {
					doubleArray[i] = Double.valueOf(CoreUtils
							.getTwoDecimalFormat().format(doubleArray[i]));
				}
				return RowFactory.create(doubleArray);
			}
		});
		// The schema names the components P0 to P(pcCount-1) as non-nullable doubles, one per
		// output vector entry.
		final StructField[] structField = new StructField[pcCount];

		for (int i = 0; i < structField.length; i++) {
			structField[i] = new StructField("P" + i, DataTypes.DoubleType,
					false, Metadata.empty());

		}
		final DataFrame label = storedData.select(Arrays
				.asList(storedData.columns()).get(0));

		final StructType schema = new StructType(structField);
		final DataFrame pcaOutputAsDF = SparkUtils.getInstance()
				.getSQLContext().createDataFrame(javaRow, schema);
		// appendDF pairs the label rows and the PCA rows by position after collecting both, so the
		// two must come out in the same row order.
		storedData = appendDF(label, pcaOutputAsDF);
		if (categorical != null) {
			storedData = appendDF(storedData, categorical);
		}
		// Records that the original feature columns were replaced by PCA, as "COLUMNDROP_<n>,<PCA
		// name>".
		setProcessList(Trainer.PropertyFields.COLUMNDROP_.getPropertyName()
				+ colcount++ + ","
				+ Trainer.PropertyFields.PCA.getPropertyName());

	}

	/**
	 * Takes out of continuous (the frame without its label) every non-zero categorical position,
	 * and stores those columns from storedData in `categorical`. Position p in storedData is p-1
	 * in continuous, and each earlier drop shifts later columns left by one, hence --columnNo -
	 * index. Example: categories [0,2,4] over L,a,b,c,d: drop index 1 (b), then index 4-1-1=2 (d).
	 */
	private DataFrame splitCategAndCont(DataFrame continuous) {
		int index = 0;

		String[] columnName = new String[categoricalColumns.size() - 1];
		for (int i = 0; i < categoricalColumns.size(); i++) {
			Integer columnNo = categoricalColumns.get(i);
			if (categoricalColumns.get(i) != 0) {
				columnName[index] = storedData.columns()[categoricalColumns
						.get(i)];
				continuous = continuous.drop(continuous.columns()[--columnNo
						- index]);
				index++;
			}

		}
		// The categorical columns are selected by name from the full frame, in the order of
		// categoricalColumns.
		categorical = storedData.selectExpr(columnName);
		return continuous;
	}

	/**
	 * Applies Correlation to the given data
	 * 
	 * @param threshold
	 *            Value and Type of Correlation
	 * @throws MLException
	 * 
	 * 
	 */
	public void doCorrelation(final double threshold,
			final CorrelationType correlationType) throws MLException {
		checkEmptyRow();
		// Log record such as "3,<correlation> 0.8 <type>", written before any data check past
		// emptiness.
		setProcessList(count++ + ","
				+ Trainer.PropertyFields.CORRELATION.getPropertyName() + " "
				+ threshold + " " + correlationType);
		DataFrame continuous = removeLabel(storedData);

		if (categoricalColumns.size() != 0) {
			continuous = splitCategAndCont(continuous);
		}
		final CorrelationImpl correlationObj = new CorrelationImpl();
		int columnNo = -1;

		// At least two continuous columns are needed to correlate; otherwise the method throws.
		if (continuous.columns().length > 1) {
			final LinkedHashMap<String, Double> correlationMap = correlationObj
					.correlationDataInput(continuous, threshold,
							correlationType.getCorrelationType());

			for (Map.Entry<String, Double> entry : correlationMap.entrySet()) {
				if (entry.getValue() >= threshold) {
					// Each key has "]" removed and is split on spaces; the second token is read as
					// a 1-based column number. It is applied to continuous as that frame stands
					// after any earlier drops in this loop.
					String[] maxPosition = entry.getKey().replace("]", "")
							.split(" ");
					columnNo = Integer.valueOf(maxPosition[1]);
					// Each dropped column is logged as "COLUMNDROP_<k>,<columnNo>".
					setProcessList(Trainer.PropertyFields.COLUMNDROP_
							.getPropertyName() + colcount++ + "," + columnNo);

					continuous = continuous
							.drop(Arrays.asList(continuous.columns()).get(
									columnNo - 1));

				}

			}
			// Categorical positions after index 0 become i + numColsAfterDrop, placing them after
			// the label and the remaining continuous columns. For example, 3 columns left and
			// [0,x,y] gives [0,4,5].
			int numColsAfterDrop = continuous.columns().length;
			final DataFrame label = storedData.select(Arrays.asList(
					storedData.columns()).get(0));
			storedData = appendDF(label, continuous);
			if (categorical != null) {
				storedData = appendDF(storedData, categorical);
			}
			if (categoricalColumns.size() != 0) {
				for (int i = 1; i < categoricalColumns.size(); i++) {
					categoricalColumns.set(i, i + numColsAfterDrop);
				}
			}

		} else {
			throw new MLException(this.getClass()
					+ "Count of Columns is either 1 or 0.");
		}
	}

	/**
	 * Appends two dataframes into single dataframe
	 * 
	 * @param leftDF
	 *            Label Data Frame
	 * @param rightDF
	 *            other Data Frame
	 * @throws MLException
	 * 
	 * 
	 */
	private DataFrame appendDF(final DataFrame leftDF, final DataFrame rightDF)
			throws MLException {
		// Arguments are passed right then left, but each produced line is the left row followed by
		// the right row. The text is then parsed again, and the left fields followed by the right
		// fields supply the cast types by position.
		final JavaRDD<String> stringRDD = createJavaRDDFrom2DF(rightDF, leftDF);
		final StructField[] structField = new StructField[leftDF.schema()
				.fields().length + rightDF.schema().fields().length];

		for (int i = 0; i < structField.length; i++) {
			if (i < leftDF.schema().fields().length) {
				structField[i] = leftDF.schema().fields()[i];
			} else {
				structField[i] = rightDF.schema().fields()[i
						- leftDF.schema().fields().length];
			}
		}
		final StructType schema = new StructType(structField);
		return createDFFromJavaRDDStringWithSchema(stringRDD, schema);

	}

	/**
	 * Remove Label separately from the data frame.
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	private DataFrame removeLabel(final DataFrame storedData)
			throws MLException {
		// Drops by the label name, so readData must already have renamed column 0.
		return storedData.drop(storedData
				.col(Trainer.PropertyFields.LABEL.getPropertyName()));
	}

	/**
	 * Does Stratified Sampling
	 * 
	 * @param fraction
	 *            and SampleBy value
	 * @throws MLException
	 * 
	 * 
	 */
	public void doStratifiedSampling(final double fraction,
			final SampleBy sampleBy) throws MLException {
		checkEmptyRow();
		setProcessList(count++ + ","
				+ Trainer.PropertyFields.SAMPLING.getPropertyName() + " "
				+ fraction + " " + sampleBy);
		// Sampling works on delimited text lines, not on rows.
		final JavaRDD<String> stringRDD = CoreUtils.convertDFtoJavaRDDString(
				storedData, delimiterString);
		JavaRDD<String> data;
		final JavaSparkContext jsc = SparkUtils.getInstance()
				.getSparkContext();
		// Exact sampling only when the SampleBy value equals ExactValue's, ignoring case; every
		// other value uses approximate sampling.
		if (sampleBy.getSampleByValue().equalsIgnoreCase(
				SampleBy.ExactValue.getSampleByValue())) {
			// The sample is collected to the driver and parallelized again before it is turned
			// back into a frame.
			data = ((jsc.parallelize((StratifiedSampling.getSampleExact(
					stringRDD, fraction, delimiter)).collect())));
		} else {
			data = ((jsc.parallelize((StratifiedSampling.getSampleApprox(
					stringRDD, fraction, delimiter)).collect())));
		}

		// Keeps the previous column types; the names are rebuilt by parsing, with column 0 renamed
		// to the label.
		storedData = createDFFromJavaRDDStringWithSchema(data,
				new StructType(storedData.schema().fields()));
	}

	/**
	 * Create JavaRDD from 2 dataframes
	 * 
	 * @param rightDF
	 *            right Dataframe
	 * @param leftDF
	 *            left Dataframe
	 * @throws MLException
	 * 
	 * 
	 */
	private JavaRDD<String> createJavaRDDFrom2DF(final DataFrame rightDF,
			final DataFrame leftDF) throws MLException {
		// Both frames are collected to the driver and paired by index over the right frame's row
		// count. With "," a left row [1] and a right row [2.5, a] give "1,2.5,a".
		final List<Row> rightDFAsList = Arrays.asList(rightDF.collect());
		final List<Row> leftDFAsList = Arrays.asList(leftDF.collect());
		final List<String> listString = new ArrayList<String>();
		for (int i = 0; i < rightDFAsList.size(); i++) {
			String line = leftDFAsList.get(i).mkString(delimiterString);
			line = line
					+ delimiterString
					+ rightDFAsList.get(i).mkString(delimiterString);
			listString.add(line);
		}
		final JavaSparkContext jsc = SparkUtils.getInstance()
				.getSparkContext();
		return jsc.parallelize(listString);
	}

	/**
	 * Creates Dataframe from JavaRDD with existing schema
	 * 
	 * @param stringRDD
	 * @throws MLException
	 * 
	 * 
	 */
	private DataFrame createDFFromJavaRDDStringWithSchema(
			final JavaRDD<String> stringRDD, final StructType schema)
			throws MLException {
		// Only the types of schema are applied, by position; column names other than the renamed
		// label come from CoreUtils.createDFFromJavaRDDString.
		DataFrame dataFrame = CoreUtils.createDFFromJavaRDDString(stringRDD, delimiter);
		// Column 0 always takes the label name, whatever the parsed name was.
		dataFrame = dataFrame.withColumnRenamed(
				(Arrays.asList(dataFrame.columns()).get(0)),
				Trainer.PropertyFields.LABEL.getPropertyName());
		// Casts each column i to the type of schema field i, so the schema must not have more
		// fields than the parsed frame has columns.
		for (int i = 0; i < schema.length(); i++) {
			dataFrame = dataFrame.withColumn(dataFrame.columns()[i],
					dataFrame.col(dataFrame.columns()[i]).cast(
							schema.fields()[i].dataType()));

		}
		return dataFrame;
	}

	/**
	 * Converts the given dataframe into list
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public List<String> getProcessedListData() throws MLException {
		// One string per row, fields joined with delimiterString, all collected to the driver.
		return CoreUtils.convertDFtoJavaRDDString(storedData, delimiterString)
				.collect();
	}

	/**
	 * Replace null values with the given value
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public void replaceNullValue(final double value) throws MLException {
		checkEmptyRow();
		setProcessList(count++ + ","
				+ Trainer.PropertyFields.REPLACENULL.getPropertyName() + " "
				+ value);

		// na().fill(double) touches only numeric columns; string nulls are left in place.
		storedData = storedData.na().fill(value);
	}

	/**
	 * Remove Null Values From the given Data Frame
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public void removeNullData() throws MLException {
		checkEmptyRow();
		setProcessList(count++ + ","
				+ Trainer.PropertyFields.REMOVENULL.getPropertyName());
		// Drops rows with a null or NaN in any column, then also drops rows whose string columns
		// hold an empty string.
		storedData = storedData.na().drop();

		DataFrame cleanedData = storedData;
		for (Tuple2<String, String> column : cleanedData.dtypes()) {
			if (column._2().equalsIgnoreCase(DataTypes.StringType.toString())) {
				// The when/otherwise yields false for empty or null values, so the filter keeps
				// only rows with a non-empty value in this column.
				cleanedData = cleanedData.filter(functions.when(
						(cleanedData.col(column._1()).equalTo("").or(cleanedData.col(column
								._1()).isNull())), false)
						.otherwise(true));
			}
		}
		storedData = cleanedData;
	}

	/**
	 * Replace String Null Values with the given value
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public void replaceStringNullValue(String value) throws MLException {
		checkEmptyRow();
		setProcessList(count++ + ","
				+ Trainer.PropertyFields.REPLACESTRINGNULL.getPropertyName()
				+ " " + value);
		DataFrame cleanedData = storedData;
		for (Tuple2<String, String> column : cleanedData.dtypes()) {
			if (column._2().equalsIgnoreCase(DataTypes.StringType.toString())) {
				// In string columns, empty or null values become the given literal; all other
				// values stay as they are.
				cleanedData = cleanedData
						.withColumn(
								column._1(),
								functions.when((cleanedData.col(column._1()).equalTo("").or(cleanedData
										.col(column._1()).isNull())), functions.lit(value))
										.otherwise(cleanedData.col(column._1())));

			}
		}
		storedData = cleanedData;
	}

	/**
	 * Remove String Null Values and Replace Numeric Null value with mean
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public void removeAndReplaceNull() throws MLException {
		checkEmptyRow();
		setProcessList(count++ + ","
				+ Trainer.PropertyFields.REMOVEANDREPLACENULL.getPropertyName());
		DataFrame cleanedData = storedData;
		// Columns are handled in schema order on the running frame, so each numeric mean is
		// computed only over rows that survived the string filters of earlier columns.
		for (Tuple2<String, String> column : cleanedData.dtypes()) {
			if (column._2().equalsIgnoreCase(DataTypes.StringType.toString())) {
				cleanedData = cleanedData.filter(functions.when(
						(cleanedData.col(column._1()).equalTo("").or(cleanedData.col(column
								._1()).isNull())), false)
						.otherwise(true));
			} else if (column._2().equalsIgnoreCase(
					DataTypes.DoubleType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.IntegerType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.FloatType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.LongType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.ShortType.toString())) {
				// Fills nulls in just this column with its mean; the SQL mean skips nulls, so [2,
				// null, 4] becomes [2, 3, 4].
				cleanedData = cleanedData
						.na()
						.fill(((Double) (cleanedData.select(functions.mean(column._1()))
								.collect()[0].get(0))).doubleValue(),
								cleanedData.select(column._1()).columns());
			}
		}
		storedData = cleanedData;
	}

	/**
	 * Replace Negative values with Positive values
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public void replaceNegativeWithPositive() throws MLException {
		checkEmptyRow();
		setProcessList(count++
				+ ","
				+ Trainer.PropertyFields.REPLACENEGATIVEWITHPOSITIVE
						.getPropertyName());
		DataFrame cleanedData = storedData;

		for (Tuple2<String, String> column : cleanedData.dtypes()) {
			if (column._2().equalsIgnoreCase(DataTypes.DoubleType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.IntegerType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.FloatType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.LongType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.ShortType.toString())) {
				// Values above zero are kept and all others are multiplied by -1: -3.5 becomes
				// 3.5, 0 stays 0, and null stays null.
				cleanedData = cleanedData.withColumn(
						column._1(),
						functions.when(cleanedData.col(column._1()).$greater(0),
								cleanedData.col(column._1())).otherwise(
								cleanedData.col(column._1()).multiply(-1)));

			}
		}
		storedData = cleanedData;
	}

	/**
	 * Remove the given leading symbol from String values that contain it
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public void removeSymbol(String find) throws MLException {
		checkEmptyRow();
		setProcessList(count++ + ","
				+ Trainer.PropertyFields.REMOVESYMBOL.getPropertyName() + " "
				+ find);
		DataFrame cleanedData = storedData;
		for (Tuple2<String, String> column : cleanedData.dtypes()) {
			if (column._2().equalsIgnoreCase(DataTypes.StringType.toString())) {
				// When a value contains find, it is cut from the 1-based position find.length()+1
				// to the end. The length*0 + k form turns the start into a Column, as
				// substr(Column, Column) needs. With "$", "$120" becomes "120"; the cut is always
				// made at the start of the value.
				cleanedData = cleanedData.withColumn(
						column._1(),
						functions.when(cleanedData.col(column._1()).contains(find),
								cleanedData.col(column._1())
										.substr(
												functions.length((cleanedData.col(column._1())))
														.multiply(0)
														.plus(find.length() + 1),
												functions.length((cleanedData.col(column._1())))))
								.otherwise(cleanedData.col(column._1())));

			}
		}
		storedData = cleanedData;
	}

	/**
	 * Replace String Null Values with frequent items
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public void replaceNullWithFrequentItem() throws MLException {
		checkEmptyRow();
		setProcessList(count++
				+ ","
				+ Trainer.PropertyFields.REPLACENULLWITHFREQUENTITEM
						.getPropertyName());
		DataFrame cleanedData = storedData;
		for (Tuple2<String, String> column : cleanedData.dtypes()) {
			if (column._2().equalsIgnoreCase(DataTypes.StringType.toString())) {
				// Largest group size for this column; the single-field row is turned into text and
				// parsed as a double.
				double value = Double.valueOf(cleanedData.groupBy(column._1()).count()
						.agg(functions.max("count")).collect()[0].mkString(","));

				// Every value whose count reaches that maximum; on a tie, the first row returned
				// is used.
				Row[] rowArray = cleanedData.groupBy(column._1()).count()
						.filter("count >= " + value).select(column._1())
						.collect();
				if (rowArray.length > 0) {
					String frequentItem = rowArray[0].mkString(",");

					cleanedData = cleanedData.withColumn(
							column._1(),
							functions.when((cleanedData.col(column._1()).equalTo("").or(cleanedData
									.col(column._1()).isNull())),
									functions.lit(frequentItem))
									.otherwise(cleanedData.col(column._1())));

				}
			}
		}
		storedData = cleanedData;
	}

	/**
	 * Replace Negative values with mean
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public void replaceNegativeWithMean() throws MLException {
		checkEmptyRow();
		setProcessList(count++
				+ ","
				+ Trainer.PropertyFields.REPLACENEGATIVEWITHMEAN
						.getPropertyName());
		DataFrame cleanedData = storedData;

		for (Tuple2<String, String> column : cleanedData.dtypes()) {
			if (column._2().equalsIgnoreCase(DataTypes.DoubleType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.IntegerType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.FloatType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.LongType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.ShortType.toString())) {
				// Negative values are replaced by the mean of the column's non-negative values,
				// computed on the driver first. [-2, 4, 6] becomes [5, 4, 6]. Nulls are excluded
				// from the mean and are left as they are.
				cleanedData = cleanedData.withColumn(
						column._1(),
						functions.when((cleanedData.col(column._1()).lt(0)),
								(cleanedData.filter(column._1()
												+ ">= 0 ").select(
										functions.mean(column._1())).collect()[0]
										.get(0))).otherwise(cleanedData
								.col(column._1())));

			}
		}
		storedData = cleanedData;
	}

	/**
	 * Replace Null values with mean
	 * 
	 * @throws MLException
	 * 
	 * 
	 */
	public void replaceNullWithMean() throws MLException {
		checkEmptyRow();
		setProcessList(count++ + ","
				+ Trainer.PropertyFields.REPLACENULLWITHMEAN.getPropertyName());
		DataFrame cleanedData = storedData;
		for (Tuple2<String, String> column : cleanedData.dtypes()) {
			if (column._2().equalsIgnoreCase(DataTypes.DoubleType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.IntegerType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.FloatType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.LongType.toString())
					|| column._2().equalsIgnoreCase(
							DataTypes.ShortType.toString())) {
				// Same mean fill as the numeric branch of removeAndReplaceNull, but with no row
				// filtering first.
				cleanedData = cleanedData
						.na()
						.fill(((Double) (cleanedData.select(functions.mean(column._1()))
								.collect()[0].get(0))).doubleValue(),
								cleanedData.select(column._1()).columns());
			}
		}
		storedData = cleanedData;
	}

	/**
	 * Apply Order by Query
	 * 
	 */
	public void sortByFeatures(final List<Integer> colNos) {

		// colNos are positions in the current column order, with the label at 0; orderBy sorts
		// ascending.
		final Column[] orderByColumns = new Column[colNos.size()];
		for (int i = 0; i < colNos.size(); i++) {
			orderByColumns[i] = storedData.col(storedData.columns()[colNos
					.get(i)]);
		}
		storedData = storedData.orderBy(orderByColumns);
	}

	public List<String> getDataprocessList() {
		// Returns the live list, so a caller's changes also change what this object records.
		return processList;
	}

	private void setProcessList(final String value) {
		processList.add(value);
	}

	@Override
	public Object getDataFrame() throws MLException {
		return storedData;
	}

	@Override
	public HashMap<Integer, Integer> constructCategorialFeaturesHashMap(
			final String dataSetPropPath) throws MLException {
		// When only the label is categorical (classification with no columns given), the working
		// list is pointed at the same list object as actualCategoricalColumns.
		if (getCategoricalColumns().size() == 1
				&& getCategoricalColumns().contains(0)) {
			categoricalColumns = getCategoricalColumns();
			// As in setCategoricalColumns, the label is cast to string so the coding below applies.
			storedData = storedData.withColumn(storedData.columns()[0],
					storedData.col(storedData.columns()[0]).cast(DataTypes.StringType));
		}

		if (categoricalColumns.isEmpty()) {
			return new HashMap<Integer, Integer>();
		}

		// One map per categorical column, from each original string value to its numeric code.
		Map<String, String> replacement[] = new Map[categoricalColumns.size()];
		Properties dataSetProp = new Properties();
		// categorialFeatureHashMap stores the column no, Count of unique values
		HashMap<Integer, Integer> categoricalFeatures = new HashMap<Integer, Integer>();
		final String[] columns = storedData.columns();
		for (int i = 0; i < categoricalColumns.size(); i++) {
			final int colNo = categoricalColumns.get(i);
			final String colName = columns[colNo];
			DataFrame uniqueValues;
			try {
				uniqueValues = storedData.select(colName).distinct();
			} catch (Exception exception) {
				exception.printStackTrace();
				throw new MLException(this.getClass()
						+ " Problem in finding unique values ");
			}
			final int uniqueValueCount = (int) uniqueValues.count();
			// updating the column index with the uniqueValueCount
			categoricalFeatures.put(colNo - 1, uniqueValueCount);
			replacement[i] = new HashMap<String, String>();
			int index = 0; // numeric code assigned to each unique value
			// Codes 0..n-1 follow the order in which distinct() returns the values. Each pair is
			// also stored as "<colNo><separator><value>" in dataSetProp.
			for (Row row : uniqueValues.collectAsList()) {
				String uniqueValue = row.mkString();
				dataSetProp.setProperty(categoricalColumns.get(i)
						+ CoreUtils.getSeparator() + uniqueValue,
						String.valueOf(index++));
				replacement[i].put(uniqueValue, String.valueOf(index - 1));
			}
			// Replaces matching strings in this column with their code strings; the column keeps
			// its string type.
			storedData = storedData.na().replace(
					Arrays.asList(storedData.columns()).get(colNo),
					replacement[i]);
		}
		// Writes the value-to-code mapping to dataSetPropPath before the counts are returned.
		Utils.writeProperties(dataSetProp, dataSetPropPath);
		return categoricalFeatures;
	}

	/**
	 * Writes the matrix column by column, with each value followed by the eigen separator except
	 * the very last. Record: "<EIGEN_VECTOR>,<rows><sep><cols><sep><values>", so a 2x2 matrix
	 * gives 4 values in column-major order.
	 */
	private void setEigenVector(final Matrix matrix) {
		String matval = "";
		for (int col = 0; col < matrix.numCols(); col++) {
			for (int row = 0; row < matrix.numRows(); row++) {
				if (row == matrix.numRows() - 1
						&& col == matrix.numCols() - 1) {
					matval = matval + String.valueOf(matrix.apply(row, col));
				} else {
					matval = matval
							+ String.valueOf((matrix.apply(row, col)
									+ CoreUtils.getEigenValueSeperator()));
				}
			}
		}

		setProcessList(Trainer.PropertyFields.EIGEN_VECTOR.getPropertyName()
				+ "," + Integer.toString(matrix.numRows())
				+ CoreUtils.getEigenValueSeperator()
				+ Integer.toString(matrix.numCols())
				+ CoreUtils.getEigenValueSeperator() + matval);
	}

	@Override
	public void setCategoricalColumns(final List<Integer> columns)
			throws MLException {
		if (columns != null) {
			// Merges the new positions into the existing ones, then sorts and removes duplicates
			// through a TreeSet.
			actualCategoricalColumns.addAll(columns);
			TreeSet<Integer> tempSet = new TreeSet<Integer>(
					actualCategoricalColumns);
			actualCategoricalColumns = new ArrayList<Integer>(tempSet);
			// Appends the whole sorted list to the working list, which may already hold entries
			// from an earlier call.
			this.categoricalColumns.addAll(this.actualCategoricalColumns);
			for (Integer colNo : categoricalColumns) {
				final String colName = storedData
						.columns()[Integer.valueOf(colNo)];
				// Each categorical column is cast to string, so the encoding step maps its values
				// as text.
				storedData = storedData.withColumn(colName,
						storedData.col(colName).cast(DataTypes.StringType));
			}
			// For example [0, 3, 5] is logged as "0: 3: 5" after the brackets are removed and
			// commas become colons.
			setProcessList(Trainer.PropertyFields.CATEGORICAL_COLUMNS
					.getPropertyName()
					+ ","
					+ categoricalColumns.toString().replace("[", "")
							.replace("]", "").replace(",", ":"));
		} else {
			throw new MLException(this.getClass()
					+ " : Categorical columns cannot be null");
		}

	}

	public List<Integer> getCategoricalColumns() {
		// Returns the live list, not a copy.
		return actualCategoricalColumns;
	}

	public HashMap<Integer, List<String>> fillUsingPredictiveModel(
			List<Integer> columnList) throws MLException {
		// Defaults are taken from the data before any filling, so each most frequent value
		// reflects the original rows.
		findFrequentStrValues();
		HashMap<Integer, List<String>> result = new HashMap<Integer, List<String>>();
		List<Integer> originalCategList = new ArrayList<Integer>();
		List<Integer> tempCategList = new ArrayList<Integer>();
		List<DataFrame> nullDFs = new ArrayList<DataFrame>();
		List<Integer> actualMissingCol = new ArrayList<Integer>();
		originalCategList.addAll(getCategoricalColumns());

		// Requested columns are sorted and duplicates removed.
		TreeSet<Integer> tempSet = new TreeSet<Integer>(columnList);
		columnList = new ArrayList<Integer>(tempSet);

		int i = 0;
		DataFrame withNull = storedData;
		// i tracks the position of each column. A requested string column selects rows holding an
		// empty string, and a requested numeric column selects rows holding a null. Columns of
		// other types are not checked.
		for (Tuple2<String, String> column : withNull.dtypes()) {
			DataFrame tempDF = null;
			if (column._2().equals(DataTypes.StringType.toString())
					&& columnList.contains(i)) {
				tempDF = withNull.filter(functions.when(
						withNull.col(column._1()).equalTo(""), true).otherwise(
						false));
			} else if (columnList.contains(i)
					&& (column._2().equals(DataTypes.DoubleType.toString())
							|| column._2().equals(
									DataTypes.IntegerType.toString())
							|| column._2().equals(DataTypes.FloatType.toString())
							|| column._2().equals(DataTypes.LongType.toString()) || column
							._2().equals(DataTypes.ShortType.toString()))) {
				tempDF = withNull.filter(functions.when(withNull.col(column._1())
						.isNull(), true).otherwise(false));
			}
			// When gaps exist, the target column is dropped and the other gaps are filled, giving
			// the rows to predict. nullDFs and actualMissingCol grow together, and the loop below
			// reads them by the same index.
			if (tempDF != null && tempDF.collectAsList().size() > 0) {
				tempDF = tempDF.drop(Arrays.asList(tempDF.columns()).get(i));
				tempDF = fillDefaultValuesInQuery(tempDF, i);
				nullDFs.add(tempDF);
				actualMissingCol.add(i);
			}
			i++;
		}

		// Then fills storedData itself; both calls also add their own records to processList.
		replaceNullWithFrequentItem();
		replaceNullWithMean();

		DataFrame withOutNull = storedData;
		int count = 0;
		for (Integer col : actualMissingCol) {
			tempCategList.addAll(getCategoricalColumns());

			// Builds training data with the target column first, so re-parsing renames it to the
			// label.
			DataFrame modelCreationDF = appendDF(
					withOutNull.select(Arrays.asList(withOutNull.columns())
							.get(col)),
					withOutNull.drop(Arrays.asList(withOutNull.columns()).get(
							col)));

			// Recomputes categorical positions for the moved layout. Example [0,2,5] with col 5
			// gives [0,1,3]: the target sits at 0, the old label at 1 and old column 2 at 3.
			if (col != 0 && originalCategList.contains(col)) {
				int index = originalCategList.indexOf(col);
				for (i = 0; i <= index; i++) {
					int element = originalCategList.get(i);
					if (element != 0) {
						tempCategList
								.set(i, originalCategList.get(i - 1) + 1);
					}

				}
			} else {
				// The target is not a categorical feature here, so positions below it shift right
				// by one: [0,2,5] with col 3 gives [1,3,5].
				for (i = 0; i < originalCategList.size(); i++) {
					if (originalCategList.get(i) < col) {
						tempCategList.set(i, originalCategList.get(i) + 1);
					}
				}
			}

			final String[] columns = modelCreationDF.columns();
			final String colName = columns[0];

			modelCreationDF = modelCreationDF.withColumn(colName,
					modelCreationDF.col(colName).cast(DataTypes.StringType));

			DataFrame uniqueValues;

			try {
				uniqueValues = modelCreationDF.select(colName).distinct();
			} catch (Exception exception) {
				exception.printStackTrace();
				throw new MLException(this.getClass()
						+ " Problem in finding unique values ");
			}

			final long uniqueValueCount = uniqueValues.count();

			DataProcessor dataProcessor;

			// Targets with up to 40 distinct values train a classification forest; targets with
			// more train a regression forest.
			if (uniqueValueCount <= 40) {
				dataProcessor = new DataProcessor.TrainerBuilder(
						Algorithm.RANDOM_FOREST_CLASSIFICATION)
						.setListData(
								CoreUtils.convertDFtoJavaRDDString(
										modelCreationDF, delimiterString)
										.collect()).build();
			} else {
				dataProcessor = new DataProcessor.TrainerBuilder(
						Algorithm.RANDOM_FOREST_REGRESSION).setListData(
						CoreUtils.convertDFtoJavaRDDString(modelCreationDF,
								delimiterString).collect()).build();
			}

			// tempCategList is filled again at the start of each pass and cleared after training,
			// so one target's positions never carry over into the next.
			dataProcessor.getDataObject().setCategoricalColumns(tempCategList);

			TrainerParameters trainerParams = new TrainerParameters(
					dataProcessor);

			Trainer trainer = TrainerFactory.getTrainer(trainerParams);

			trainer.train();
			tempCategList.clear();

			List<String> queryOutput = new ArrayList<String>();
			// Queries the new model with this column's prepared rows, picked by the same index as
			// actualMissingCol.
			QueryParameters queryParams = new QueryParameters(trainer
					.getTrainerParams().getDataProcessorObject()
					.getModelDetails().getModelID()).setQueryList((CoreUtils
					.convertDFtoJavaRDDString(nullDFs.get(count),
							delimiterString).collect()));

			Query query = QueryFactory.getQuery(queryParams);

			// The result type depends on the algorithm. Classification maps to strings and
			// regression maps to doubles; each line reads "<query> = <prediction>".
			if (trainer.getTrainerParams().getDataProcessorObject()
					.getAlgorithm().toString()
					.equals("RANDOM_FOREST_CLASSIFICATION")) {
				final QueryResult queryResult = (QueryResult) query
						.getQueryResult();
				for (Map.Entry<String, String> queryAndResult : queryResult
						.getPredictionMap().entrySet()) {
					queryOutput.add(queryAndResult.getKey() + " = "
							+ queryAndResult.getValue());
				}

			} else {
				final com.norvatia.ml.algo.regression.randomforest.QueryResult queryResult = (com.norvatia.ml.algo.regression.randomforest.QueryResult) query
						.getQueryResult();
				for (Map.Entry<String, Double> queryAndResult : queryResult
						.getPredictionMap().entrySet()) {
					queryOutput.add(queryAndResult.getKey() + " = "
							+ queryAndResult.getValue());
				}
			}
			result.put(col, queryOutput);
			count++;
		}

		return result;
	}

	private DataFrame fillDefaultValuesInQuery(DataFrame df, int missingCol) {
		// Numeric gaps in the query rows are filled with means taken over those query rows only.
		for (Tuple2<String, String> column : df.dtypes()) {
			if (column._2().equals(DataTypes.DoubleType.toString())
					|| column._2().equals(DataTypes.IntegerType.toString())
					|| column._2().equals(DataTypes.FloatType.toString())
					|| column._2().equals(DataTypes.LongType.toString())
					|| column._2().equals(DataTypes.ShortType.toString())) {
				df = df.na()
						.fill(((Double) (df.select(functions.mean(column._1()))
								.collect()[0].get(0))).doubleValue(),
								df.select(column._1()).columns());

			}
		}
		// Keys are positions in the full frame. The target was dropped, so positions below
		// missingCol stay and positions above it move down one; with missingCol 2, key 1 stays 1
		// and key 4 maps to 3. Only empty strings are replaced.
		for (String key : defaultValuesProp.stringPropertyNames()) {
			Integer colNo = Integer.valueOf(key);
			if (colNo < missingCol) {
				df = df.withColumn(df.columns()[colNo],
						functions.when(df.col(df.columns()[colNo]).equalTo(""),
								functions.lit(defaultValuesProp.getProperty(key))).otherwise(
								df.col(df.columns()[colNo])));
			} else if (colNo != missingCol) {
				df = df.withColumn(
						df.columns()[colNo - 1],
						functions.when(df.col(df.columns()[colNo - 1]).equalTo(""), functions.lit(defaultValuesProp
								.getProperty(key))).otherwise(
								df.col(df.columns()[colNo - 1])));
			}
		}
		return df;
	}

	private void findFrequentStrValues() {

		// count advances for every column, not just string columns, so keys match positions in
		// storedData.
		int count = 0;
		for (Tuple2<String, String> column : storedData.dtypes()) {

			if (column._2().equals(DataTypes.StringType.toString())) {
				// Same most-frequent search as replaceNullWithFrequentItem, but the single-field
				// rows are turned into text with delimiter.
				double value = Double.valueOf(storedData.groupBy(column._1())
						.count().agg(functions.max("count")).collect()[0].mkString(delimiter));

				Row[] rowArray = storedData.groupBy(column._1()).count()
						.filter("count >= " + value).select(column._1())
						.collect();
				if (rowArray.length > 0) {
					String frequentItem = rowArray[0].mkString(delimiter);
					defaultValuesProp.put(count + "", frequentItem);
				}
			}
			count++;
		}

	}

}
