package com.norvatia.ml.core.util;

import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.core.security.SecureObjectInputStream;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Patterns;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.linalg.Matrices;
import org.apache.spark.mllib.linalg.Matrix;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.linalg.distributed.RowMatrix;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.functions;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import scala.Option;
import scala.Predef;
import scala.Tuple2;
import scala.collection.JavaConverters;

/**
 * Util class that has functions frequently used 
*/
public class CoreUtils {
	private static final Logger LOGGER = Logger
			.getLogger(CoreUtils.class.getName());
	
	final static String SEPARATOR = "__";
	final static String EIGENVALUE_SEPERATOR = ":";
	
	private static DecimalFormat twoDecimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

	/**
	* This method will take a DataFrame and converts all its rows to String 
	* @param dataFrame
	* @param delimiter
	* @return data javaRDD<String>
	*/
	public static JavaRDD<String> convertDFtoJavaRDDString(DataFrame dataFrame,
			final String delimiter) {

		return dataFrame
				.toJavaRDD()
				.map(value -> value.mkString(delimiter));
	}

	/**
	* This method will take javaRDD and converts all rows to labelled points
	* @param data
	* @param delimiter
	* @return labeledPointData javaRDD<LabeledPoint>
	*/
	public static JavaRDD<LabeledPoint> convertRDDStringToLabeledPoint(
			JavaRDD<String> data, String delimiter) {

		// Each line is "label<delimiter>f1<delimiter>f2..."; the delimiter is a regex. Example:
		// "1,2.5,3" with "," gives label 1.0 and features [2.5, 3.0].
		JavaRDD<LabeledPoint> labeledPointData = data.map(value -> {

			String[] splitter = value.split(delimiter);
			// A line holding only a label gives an empty feature vector.
			double[] features = new double[splitter.length - 1];

			for (int i = 0; i < features.length; i++) {
				try {
					features[i] = Double.parseDouble(splitter[i + 1]);
				} catch (Exception e) {
					// Only feature values are wrapped in MLException; a non-numeric label surfaces
					// as NumberFormatException from the next statement.
					throw new MLException(CoreUtils.class
							+ " Cannot convert \"" + splitter[i + 1]
							+ "\" to double");
				}
			}

			return new LabeledPoint(Double.parseDouble(splitter[0]),
					Vectors.dense(features));

		});
		return labeledPointData;
	}

	/**
	* Validates data
	* @param inputData
	* @param delimiter
	* @return true if any row has a non-numeric first value
	*/
	public static Boolean validateData(JavaRDD<String> inputData,
			String delimiter) {

		// Only the first field of each line is checked.
		JavaRDD<String> invalidRows = inputData
				.filter(line -> {
							String[] splitter = line.split(delimiter);

							try {
								Double.parseDouble(splitter[0]);
							} catch (NumberFormatException ne) {
								return true;
							}

							return false;
		});

		// True means at least one line is invalid, not that the data is valid.
		if (invalidRows.collect().size() > 0) {
			return true;
		}
		return false;
	}

	/**
	* Removes empty lines and keylist
	* @param inputData
	* @param columnNameSpecified
	* @return processedData
	* @throws MLException
	*/
	public static JavaRDD<String> preProcess(JavaRDD<String> inputData,
			Boolean columnNameSpecified) throws MLException {

		JavaRDD<String> processedData = emptyLineRemover(inputData);
		if (columnNameSpecified) {
			return columnNameRemover(processedData);
		}
		 return processedData;
	}

	/**
	* Removes empty lines from JavaRDD
	* @param rdd
	* @return
	*/
	public static JavaRDD<String> emptyLineRemover(final JavaRDD<String> rdd) {
		// Any non-empty line is kept, including whitespace-only lines.
		return rdd.filter((line)-> {
					return (line.contains(",") || line.contains(";") || line
							.length() != 0);
		});
	}

	/**
	* Removes keylist from JavaRDD
	* @param rdd
	* @return
	* @throws MLException
	*/
	public static JavaRDD<String> columnNameRemover(final JavaRDD<String> rdd)
			throws MLException {
		// The first line is taken as the header. Every line equal to it is removed, and subtract
		// does not guarantee line order.
		String columnName = JavaRDD.toRDD(rdd).first();

		JavaRDD<String> firstRDD = SparkUtils.getInstance().getSparkContext()
				.parallelize(Arrays.asList(columnName));
		return rdd.subtract(firstRDD);
	}

	/**
	* replaces categogical column containing string in the query with double or int based on the String index
	* @param queryAsDF
	* @param dataSetProp
	* @return queryAsDF
	* @throws MLException
	*/
	public static DataFrame findAndReplaceInQuery(DataFrame queryAsDF,
			Properties dataSetProp) throws MLException {
		// String values are lowered first, so category keys must be lowercase to match.
		queryAsDF = convertToLowerCase(queryAsDF);
		Map<Integer, Map<String, String>> replacement = new HashMap<Integer, Map<String, String>>();
		for (String key : dataSetProp.stringPropertyNames()) {
			// Keys are "<column>__<category>" with 1-based columns, and column 0 is skipped.
			// Example: "3__red=2" replaces "red" with "2" in the third column.
			Integer colNo = Integer.parseInt(key.split(SEPARATOR)[0]);
			if (colNo != 0) {
				colNo = colNo - 1;
				Map<String, String> categoryAndEnum;
				if (replacement.containsKey(colNo)) {
					categoryAndEnum = replacement.get(colNo);
				} else {
					categoryAndEnum = new HashMap<String, String>();
				}
				if (dataSetProp.getProperty(key) != null) {
					if (key.split(SEPARATOR).length == 1) {
						// A key without "__" maps the empty string.
						categoryAndEnum.put("", dataSetProp.getProperty(key));
					} else {
						categoryAndEnum.put(key.split(SEPARATOR)[1],
								dataSetProp.getProperty(key));
					}

				}
				replacement.put(colNo, categoryAndEnum);
			}
		}

		for (Map.Entry<Integer, Map<String, String>> entry : replacement.entrySet()) {

			try {
				queryAsDF = queryAsDF
						.na()
						.replace(queryAsDF.columns()[entry.getKey()],
								entry.getValue());
			} catch (ArrayIndexOutOfBoundsException exception) {
				throw new MLException(CoreUtils.class
						+ " : query contains missing value");
			}
		}

		return queryAsDF;
	}

	public static String getSeparator() {
		return SEPARATOR;
	}

	public static DecimalFormat getTwoDecimalFormat() {
		return twoDecimalFormat;
	}

	public static String getEigenValueSeperator() {
		return EIGENVALUE_SEPERATOR;
	}

	public static void writeObjectIntoDisk(Object obj, String path) throws MLException {
		FileOutputStream fileOut = null;
		ObjectOutputStream out = null;
		try {
			// Creates missing parent directories.
			CoreUtils.createFile(path);
		} catch (IOException exception) {
			LOGGER.severe(exception.getMessage());
			throw new MLException("Model Not Found - MODEL_LOAD_FAILED");
		}
		try {
			fileOut = new FileOutputStream(path);
			out = new ObjectOutputStream(fileOut);
			out.writeObject(obj);
		} catch (IOException exception) {
			throw new MLException("Model Not Saved - " + path, exception);
		} finally {
			try {
				if (fileOut != null)
					fileOut.close();
				if (out != null)
					out.close();
			} catch (IOException exception) {
				throw new MLException("Model Not Saved - " + path, exception);
			}
		}
	}

	/**
	 * Returns null on any read or class failure, so callers get null rather than an exception.
	 */
	public static Object readObjectFromDisk(String path) {
		Object result = null;
		FileInputStream fileIn = null;
		SecureObjectInputStream in = null;
		try {
			fileIn = new FileInputStream(path);
			in = new SecureObjectInputStream(fileIn);
			result = in.readObject();
			in.close();
			fileIn.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				if (fileIn != null)
					fileIn.close();
				if (in != null)
					in.close();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * validate the datapath.
	 * 
	 * @param dataPath
	 * @throws MLException
	 */
	public static void checkPathInPropertyFile(String dataPath)
			throws MLException {
		// Null, empty and whitespace-only paths are all rejected.
		String path = dataPath != null ? dataPath.trim() : "";
		if (path.equals("")) {
			throw new MLException(
					Utils.class + " : path cannot be null in property file");
		}
	}
	
	/**
	*Transforms the PCA query if required, drops columns specified in drop list
	and transforms the query, append all categ columns to the query
	* @param query
	* @param columnDropList
	* @param delimiter
	* @param delimiterString
	* @throws MLException
	*/
	public static DataFrame dropColumns(DataFrame query,
			List<String> columnDropList, String delimiter,String delimiterString)
			throws MLException {
		DataFrame actualQueryDF = query;
		String[] entryParts;
		DataFrame categColumnsInDF = null;

		String propName = Trainer.PropertyFields.CATEGORICAL_COLUMNS.getPropertyName();
		for (String dropEntry : columnDropList) {
			if (dropEntry.contains(propName)) {

				// The rest is ":"-separated; the first token is skipped and the others are 1-based
				// column numbers. Example: ":2:5" copies columns 1 and 4 and drops C1 and C4.
				dropEntry = dropEntry.replace(propName, "");
				String[] columns = dropEntry.trim().split(
						CoreUtils.getEigenValueSeperator());
					String[] columnNames =new String[columns.length-1];
					int count =0;

					for (int i = 1; i < columns.length; i++) {
					int columnValue = Integer.valueOf(columns[i].trim());
					columnNames[count++]= actualQueryDF.columns()[columnValue-1];
					// Dropping by name relies on columns being named C0, C1..., as
					// createDFFromJavaRDDString names them.
					query=query.drop("C" + (columnValue - 1));
				}
					categColumnsInDF=actualQueryDF.selectExpr(columnNames);
				// Only the first categorical entry is used.
				break;
			}
		}
		for (String dropEntry : columnDropList) {
			if (dropEntry.contains(Trainer.PropertyFields.PCA
					.getPropertyName())) {
				// PCA runs after categorical columns are removed, and they are appended back
				// afterwards, so they are not projected.
				query = transformQuery(query, columnDropList,
						delimiter,delimiterString);
			} else if (!(dropEntry
					.contains(Trainer.PropertyFields.EIGEN_VECTOR
							.getPropertyName()) || dropEntry
							.contains(Trainer.PropertyFields.CATEGORICAL_COLUMNS
									.getPropertyName()))) {
				// The entry is "<name> <n>"; column index n-2 of the current query is dropped.
				// Example: "x 3" drops index 1. Indexes shift after each drop.
				entryParts = dropEntry.split(" ");
				int colNo = Integer.valueOf(entryParts[1]) - 1;
				query = query.drop(Arrays.asList(query.columns()).get(
						colNo - 1));
			}
		}
		if (categColumnsInDF != null) {
			if (query.columns().length != 0) {
				// Rows are paired by position; if nothing is left, the categorical columns alone
				// form the result.
				query = appendDF(query, categColumnsInDF,delimiter);
			} else {
				query = categColumnsInDF;
			}
		}
		return query;
	}
	
	/**
	*Transforms the PCA query by multiplying with eigen rows matrix
	* @param queryAsDF
	* @param columnDropList
	* @param delimiter
	* @param delimiterString
	* @throws MLException
	*/
public static DataFrame transformQuery(DataFrame queryAsDF,
			List<String> columnDropList, final String delimiter,
			final String delimiterString)
			throws MLException {

		Matrix matrix = null;
		RowMatrix outputQuery;
		for (String dropEntry : columnDropList) {
			// An eigen entry must be present; the matrix comes only from here.
			if (dropEntry.contains(Trainer.PropertyFields.EIGEN_VECTOR
					.getPropertyName())) {
				dropEntry = dropEntry.replace(Trainer.PropertyFields.EIGEN_VECTOR
						.getPropertyName(), "");
				String[] values = dropEntry.split(CoreUtils
						.getEigenValueSeperator());
				// After the property name, the format is "rows:cols:v1:v2...". Values fill the
				// matrix column by column. Example: "2:1:0.5:0.5" is a 2x1 matrix.
				int row = Integer.parseInt(values[0]);
				int col = Integer.parseInt(values[1]);
				double[] eigen=new double[values.length-2];
				int count=0;
				for (int i = 2; i < values.length; i++) {
					eigen[count++] = Double.valueOf(values[i]);
				}
				matrix = Matrices.dense(row,col,eigen);
				break;
			}
		}
		
		JavaRDD<Vector> queryRDD = queryAsDF
				.javaRDD()
				.map(row -> {
							// delimiterString is the literal separator written between values, and
							// delimiter is the regex that splits it back, so both must describe
							// the same separator.
							String[] stringquery = row.mkString(
									delimiterString).split(delimiter);
							double[] doublequery = new double[stringquery.length];
							for (int i = 0; i < doublequery.length; i++) {
								doublequery[i] = Double
										.parseDouble(stringquery[i]);
							}
							return Vectors.dense(doublequery);
		});

		RowMatrix query = new RowMatrix(queryRDD.rdd());
		// A query with k columns needs a k-row matrix; the output has one column per matrix
		// column.
		outputQuery = query.multiply(matrix);
		JavaRDD<Vector> outputQueryRDD = outputQuery.rows().toJavaRDD();
		JavaRDD<String> outputqueryRDDS = outputQueryRDD
				.map(value -> {
							String stringquery = "";
							double[] doublequery = value
									.toArray();
							for (double element : doublequery) {
								stringquery = stringquery + delimiterString
										+ String.valueOf(element);
							}
							// Strips the leading separator; this assumes delimiterString is one
							// character.
							return stringquery.substring(1);
		});

		queryAsDF = createDFFromJavaRDDString(outputqueryRDDS,delimiter);
		
		 return queryAsDF;
	}


	/**
	* Returns the DataFrame from the javaRDD 
	* @param stringRDD
	* @param delimiter
	* @throws MLException
	*/
	public static DataFrame createDFFromJavaRDDString(
			JavaRDD<String> stringRDD, final String delimiter)
			throws MLException {
		
		JavaRDD<Row> rawData = stringRDD.map(data -> {
			Row newrow = RowFactory.create(data);
			Object[] colArray = newrow.getString(0).split(delimiter);

			return RowFactory.create(colArray);
		});

		// The schema width comes from the first row, and an empty RDD fails here. Every column is
		// a non-nullable string named C<i>.
		StructField[] structField = new StructField[(rawData
				.first()).size()];
		for (int i = 0; i < structField.length; i++) {
			structField[i] = new StructField("C" + i, DataTypes.StringType,
					false, Metadata.empty());
		}
		StructType schema = new StructType(structField);
		return SparkUtils.getInstance().getSQLContext()
				.createDataFrame(rawData, schema);
	}

	/**
	 * The values in all string columns are converted to lower case.
	 * 
	 * @param storedData
	 * @return DataFrame
	 */
	public static DataFrame convertToLowerCase(DataFrame storedData) {
		for (Tuple2<String, String> column : storedData.dtypes()) {
			// Only string-typed columns are changed.
			if (column._2.equals(DataTypes.StringType.toString())) {
				storedData = storedData
						.withColumn(column._1,
								functions.lower(storedData.col(column._1)));
			}
		}
		return storedData;
	}

	/**
	* merges the two dataFrames by concatinating i'th row of both datasets
	* @param leftDF
	* @param rightDF
	* @param delimiter
	* @throws MLException
	*/
	private static DataFrame appendDF(DataFrame leftDF, DataFrame rightDF,
			String delimiter) throws MLException {
		// Both sides are collected to the driver. The loop runs over the right side's rows, so the
		// left needs at least as many rows; extra left rows are dropped.
		List<Row> rightDFAsList = Arrays.asList(rightDF.collect());
		List<Row> leftDFAsList = Arrays.asList(leftDF.collect());
		List<String> dataFrameAsListString = new ArrayList<String>();
		for (int i = 0; i < rightDFAsList.size(); i++) {
			String row = leftDFAsList.get(i).mkString(delimiter);
			row += delimiter + rightDFAsList.get(i).mkString(delimiter);
			dataFrameAsListString.add(row);

		}
		JavaRDD<String> dataFrameAsRDDString = SparkUtils.getInstance()
				.getSparkContext().parallelize(dataFrameAsListString);

		// Re-splitting makes every resulting column a string.
		return createDFFromJavaRDDString(dataFrameAsRDDString,delimiter);
	}

	/**
	* Loads all the file contents a directory into a single rdd
	* @param dataPath
	* @throws MLException
	*/
	public static JavaRDD<String> loadMutilpleFilesIntoSameRDD(
			String dataPath) throws MLException {
		JavaRDD<String> corpus = null;
		File folder = new File(dataPath);
		File[] fileList = folder.listFiles();
		// A missing or empty folder throws.
		if (fileList != null && fileList.length > 0) {
			JavaSparkContext jsc = SparkUtils.getInstance()
					.getSparkContext();
			// The first listed entry is loaded without a directory check; later entries skip
			// directories. listFiles gives no fixed order.
			corpus = jsc.textFile(dataPath + File.separator
					+ fileList[0].getName());
			for (int i = 1; i < fileList.length; i++) {
				if (!fileList[i].isDirectory() && fileList[i].exists()) {
					corpus = corpus.union(jsc.textFile(dataPath + File.separator
							+ fileList[i].getName()));
				}
			}
		} else {
			throw new MLException(Utils.class + "Files not present");
		}

		return corpus;
	}

	/**
	* converts the dataframe to javaPairRdd with key as the keyColumn
	* @param trainingData
	* @param colName
	* @throws MLException
	*/
	public static JavaPairRDD<String, Row> convertDFToPairRDD(
			DataFrame trainingData, String colName) throws MLException {
		JavaPairRDD<String, Row> trainingRDD = null;

		Option<Object> colIndex = trainingData.schema().getFieldIndex(colName);
		if (colIndex.nonEmpty()) {
			int index = (int) colIndex.get();
			trainingRDD = trainingData
					.javaRDD()
					.mapToPair(
							row -> {
										// The key is the column value's toString.
										String lable = row.getAs(index).toString();
										return new Tuple2<String, Row>(lable, row);
							});

		} else {

			LOGGER.severe(" ColumnName doesn't exist ");
			throw new MLException("ColumnName doesn't exist");
		}
		return trainingRDD;
	}

	/**
	* Returns converted dataFrame from javaPairRDD using modified schema
	* @param trainingRDD
	* @param schema
	* @throws MLException
	*/
	public static DataFrame convertPairRDDToDF(
			JavaPairRDD<String, Row> trainingRDD, StructType schema)
			throws MLException {
		DataFrame df = null;
		try {
			// Keys are discarded; the rows must match the given schema.
			df = SparkUtils.getInstance().getSQLContext()
					.createDataFrame(trainingRDD.values(), schema);
		} catch (MLException e) {
			LOGGER.severe(" DataFrame creation failed ");
			throw new MLException(" DataFrame creation failed");
		}
		return df;
	}

	/**
	* Convert java Map to Scala immutable Map 
	* @param javaMap
	*/
	public static <A, B> scala.collection.immutable.Map<A, B> toScalaMap(
			Map<A, B> javaMap) {
		// conforms supplies the evidence toMap needs when called from Java.
		return JavaConverters.mapAsScalaMapConverter(javaMap).asScala()
				.toMap(Predef.<Tuple2<A, B>>conforms());
	}

	/**
	 * This method is used to count number of all html elements in the content
	 * 
	 * @param content
	 * @return elements count
	 */
	public static int countHtmlElements(String content) {
		// Jsoup always adds html, head and body, and selecting "*" also matches the document
		// itself. Hence the 4 subtracted below; for example, "<p>hi</p>" counts 1.
		Document doc = Jsoup.parse(content);
		Elements elements = doc.select("*");
		int count = elements.size();

		for (Element el : elements) {
			// Tags whose name matches the email pattern are not counted.
			if (el.nodeName().matches(Patterns.EMAIL_ADDRESS.toString())) {
				count--;
			}
		}

		return count - 4;
	}

	/**
	* create empty file in given path
	* @param filePath
	* @throws IOException
	*/
	public static void createFile(String filePath) throws IOException {
		File file = new File(filePath);
		// An existing file is left untouched here; the output stream that opens it later truncates
		// it.
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			file.createNewFile();
		}
	}

	/**
	* saves the dataFrame in windows filesystem as rdd and schema
	* @param df
	* @param filePath
	* @throws MLException  
	*/
	public static void writeDfinWindows(DataFrame df, String filePath)
			throws MLException {
		// The layout is <path>/rdd for the rows and <path>/schema for the Java-serialized schema;
		// readDfFromWindows expects the same layout.
		String rddPath = filePath + File.separator + "rdd";
		String schemaPath = filePath + File.separator + "schema";
		df.toJavaRDD().saveAsObjectFile(rddPath);
		CoreUtils.writeObjectIntoDisk(df.schema(), schemaPath);
	}

	/**
	* reads the dataframe from the windows filesystem
	* @param filePath
	* @throws MLException
	*/
	public static DataFrame readDfFromWindows(String filePath)
			throws MLException {
		String rddPath = filePath + File.separator + "rdd";
		String schemaPath = filePath + File.separator + "schema";
		JavaRDD<Row> dataRDD = SparkUtils.getInstance().getSparkContext()
				.objectFile(rddPath);
		// The schema is null if it could not be read.
		StructType schema = (StructType) CoreUtils
				.readObjectFromDisk(schemaPath);
		if (schema == null) {
			throw new MLException("Model Not Found - MODEL_LOAD_FAILED");
		}
		return SparkUtils.getInstance().getSQLContext()
				.createDataFrame(dataRDD, schema);
	}

	/**
	* checks whether there any corrupted records in Dataframe
	* @param dataFrame
	* @throws MLException
	*/
	public static void dataFrameChecksum(DataFrame dataFrame)
			throws MLException {
		// Spark's JSON reader adds this column when records fail to parse.
		Option<Object> colIndex = dataFrame.schema().getFieldIndex(
				"_corrupt_record");
		if (colIndex.nonEmpty()) {
			LOGGER.severe("Given json data is corrupted, not in proper format");
			throw new MLException(
					"Given json data is corrupted, not in proper format");
		}
	}

	/**
	* checks the availability of given columns in dataFrame
	* @param dataFrame
	* @param column
	* @throws MLException
	*/
	public static void outputColChecksum(DataFrame dataFrame, String column)
			throws MLException {
		try {
			// Used only as an existence check; the result is discarded.
			dataFrame.select(column);
		} catch (Exception ae) {
			LOGGER.severe(column
					+ " column is not available in given json dataset");
			throw new MLException(column
					+ " column is not available in given json dataset");
		}

	}

	/**
	* loads the parentModel from the parentDataPath
	* @param parentDataPath
	* @throws MLException
	*/
	public static DataFrame loadParentModel(String parentDataPath)
			throws MLException {
		DataFrame parentDf;
		// Windows uses the rdd+schema layout written by writeDfinWindows; other systems read
		// parquet.
		if (Utils.isWindows()) {
			parentDf = CoreUtils.readDfFromWindows(parentDataPath);
		} else {
			parentDf = SparkUtils.getInstance().getSQLContext().read()
					.parquet(parentDataPath);
		}
		return parentDf;
	}

}
