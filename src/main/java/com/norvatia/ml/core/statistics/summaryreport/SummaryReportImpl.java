/*
 * Reads comma-separated lines, either from an in-memory list or from a file path, and stores
 * per-column distinct values and numeric column statistics in a QueryResult attached to the query.
 * The list is used when present, and the path only when the list is null. Each line is parsed
 * twice: once into a dense vector for Spark's colStats, and once into a DataFrame through
 * CoreUtils for the distinct-value counts. Both maps of distinct values use the zero-based column
 * index as the key.
 */
package com.norvatia.ml.core.statistics.summaryreport;

import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.statistics.summaryreport.QueryResult;
import com.norvatia.ml.statistics.summaryreport.SummaryReport;
import com.norvatia.ml.statistics.summaryreport.SummaryReportQuery;
import com.norvatia.ml.util.MLException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.hadoop.fs.Path;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.stat.MultivariateStatisticalSummary;
import org.apache.spark.mllib.stat.Statistics;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.types.DataTypes;

public class SummaryReportImpl implements SummaryReport, Serializable {
	
	private static final String DELIMITER = ",";
	
public void runModel(SummaryReportQuery summaryReportQuery) throws MLException {
		
		String dataPath = summaryReportQuery.getDataPath();
		List<String> listData = summaryReportQuery.getInputData();
		JavaRDD<Vector> data;
		QueryResult summaryResult = new QueryResult();
		JavaSparkContext sparkContext = SparkUtils.getInstance().getSparkContext();
		JavaRDD<String> stringData = null;
		if (listData != null) {
			stringData = sparkContext.parallelize(listData);
		} else if (dataPath != null) {
			// The check uses the file system that Spark reads the path from.
			Path path = new Path(dataPath);
			try {
				// The path's own Hadoop FileSystem, such as HDFS or local, is resolved with the
				// same configuration textFile uses, so a missing file fails here with MLException
				// rather than at a later Spark action; an IOException during the check is reported
				// with the same message.
				if (!path.getFileSystem(sparkContext.hadoopConfiguration()).exists(path)) {
					throw new MLException(SummaryReportImpl.class + ": File not found");
				}
			} catch (IOException exception) {
				throw new MLException(SummaryReportImpl.class + ": File not found", exception);
			}
			stringData = sparkContext.textFile(dataPath);
		}
		
		// colStats expects every vector to have the same size, and each vector's length is the
		// line's token count, so rows must have equal field counts.
		data = stringData.map(new Function<String, Vector>() {
			@Override
			public Vector call(String s) throws Exception {
				// For example, the line " 1.5,abc,3 " becomes the vector [1.5, 0.0, 3.0].
				String[] stringValues = s.trim().split(DELIMITER);
				double[] values = new double[stringValues.length];

				for (int i = 0; i < stringValues.length; i++) {
					try {
						values[i] = Double.parseDouble(stringValues[i]);
					} catch (Exception e) {
						// Non-numeric values are left as 0.
					}
				}
				return Vectors.dense(values);
			}
	
		});
		
		DataFrame storedData = CoreUtils.createDFFromJavaRDDString(stringData, DELIMITER);

		HashMap<Integer, Integer> uniqueValuesCount = new HashMap<Integer, Integer>();
		HashMap<Integer, List> uniqueValueMap = new HashMap<Integer, List>();
		String[] columns = storedData.columns();
		int numColumns = columns.length;
		List<String> uniqueValuesList = new ArrayList<String>();
		for(int i=0; i<numColumns; i++) {
			String colName = columns[i];
			// Each column is cast to string before distinct, so values are compared as text;
			// storedData is reassigned so later selects see the cast column.
			storedData = storedData.withColumn(colName, storedData.col(colName).cast(DataTypes.StringType));

			DataFrame uniqueValues;

			try {
				uniqueValues = storedData.select(colName).distinct();
			} catch (Exception exception) {
				exception.printStackTrace();
				throw new MLException(this.getClass() + " Problem in finding unique values " );
			}
			// collect brings every distinct value of the column to the driver, and the count is
			// the list size; a column holding a, b, a gives 2.
			uniqueValuesList = CoreUtils.convertDFtoJavaRDDString(uniqueValues, DELIMITER).collect();
			uniqueValuesCount.put(i, uniqueValuesList.size());
			uniqueValueMap.put(i, uniqueValuesList);
		}
		summaryResult.setUniqueValuesCount(uniqueValuesCount);
		summaryResult.setUniqueValues(uniqueValueMap);
		summaryResult.setColCount(numColumns);
		
		// Compute column summary statistics.
		MultivariateStatisticalSummary summary = Statistics.colStats(data.rdd());
		
		// Statistics are per vector position, so non-numeric fields count as 0 in min, mean and
		// numNonzeros.
		summaryResult.setRowCount(summary.count());
		
		summaryResult.setMin(summary.min().toArray());
		summaryResult.setMax(summary.max().toArray());
		
		summaryResult.setMean(summary.mean().toArray());
		summaryResult.setVariance(summary.variance().toArray());
		
		summaryResult.setNormL1(summary.normL1().toArray());
		summaryResult.setNormL2(summary.normL2().toArray());
		
		summaryResult.setNumNonZeroes(summary.numNonzeros().toArray());
		// The caller reads the result back from the same query object.
		summaryReportQuery.setQueryResult(summaryResult);
		
	}
}
