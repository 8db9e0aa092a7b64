/*
 * Projects numeric rows onto their top principal components with Spark's RowMatrix. Rows come
 * either from delimited strings or from DataFrame rows, each column parsed as a double, and both
 * paths feed computePC. The shared instance keeps the feature count, component count and
 * eigenvector matrix of the most recent run, so getEigenVector reflects only the last call;
 * getInstance is not synchronized.
 */
package com.norvatia.ml.core.preprocess;

import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.FlatMapFunction;
import org.apache.spark.mllib.linalg.Matrix;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.linalg.distributed.RowMatrix;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;

public class PCA implements Serializable {
	private static final long serialVersionUID = 1L;
	private static PCA pca;
	private int numPC;
	private int numFeatures;
	private Matrix eigenVector;

	public static PCA getInstance() {
		if (pca == null) {
			pca = new PCA();
		}
		return pca;
	}

	public List<Vector> computePCFromList(List<String> list, int pc,
			final String delimiter) throws Exception {
		JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();

		if (list == null) {
			throw new Exception(getClass() + " : List cannot be null");
		}
		JavaRDD<String> stringData = jsc.parallelize(list);

		// Convert String data to double type
		JavaRDD<Vector> parsedData = stringData
				.flatMap(new FlatMapFunction<String, Vector>() {
					private static final long serialVersionUID = 1L;

					@Override
					public Iterable<Vector> call(String s) {
						List<Vector> doubleData = new ArrayList<Vector>();

						// Pattern.quote makes the delimiter literal, so "|" or "." split as plain
						// characters; "1.5,2,3" with "," gives the vector [1.5, 2.0, 3.0].
						String[] sarray = s.split(Pattern.quote(delimiter));
						double[] values = new double[sarray.length];
						for (int i = 0; i < sarray.length; i++)
							values[i] = Double.parseDouble(sarray[i]);
						doubleData.add(Vectors.dense(values));
						return doubleData;
					}
				});
		return computePC(parsedData, pc);
	}

	public List<Vector> computePCFromData(DataFrame processedData, int pc)
			throws MLException {

		JavaRDD<Row> rowData = processedData.javaRDD();
		JavaRDD<Vector> parsedData = rowData
				.flatMap(new FlatMapFunction<Row, Vector>() {
					private static final long serialVersionUID = 1L;

					@Override
					public Iterable<Vector> call(Row rw) {
						List<Vector> doubleData = new ArrayList<Vector>();
						double[] token = new double[rw.length()];
						for (int i = 0; i < rw.length(); i++)
							token[i] = Double.parseDouble(rw.get(i).toString());

						doubleData.add(Vectors.dense(token));
						return doubleData;
					}
				});
		return computePC(parsedData, pc);

	}

	private List<Vector> computePC(JavaRDD<Vector> parsedData, int pc)
			throws MLException {

		RowMatrix inputDataSet = new RowMatrix(parsedData.rdd());
		// numFeatures must be set before setNumPC, which validates pc against it.
		numFeatures = (int) inputDataSet.numCols();
		setNumPC(pc);
		// compute eigenvector
		eigenVector = inputDataSet.computePrincipalComponents(numPC);

		// multiply original points with eigenvector to get principal component
		RowMatrix projectedPC = inputDataSet.multiply(eigenVector);

		List<Vector> principalComponents = projectedPC.rows().toJavaRDD()
				.collect();

		return principalComponents;
	}

	/**
	 * set dimensions of number of PrincipalComponent to be returned
	 */
	private void setNumPC(int pc) throws MLException {
		// Accepts 1 through the column count, so with 5 columns a pc of 0 or 6 throws.
		if (pc > 0 && pc <= numFeatures) {
			numPC = pc;
		} else {
			throw new MLException(
					getClass()
							+ " : Number of components cannot be zero/negative or greater than Features in dataset ("
							+ numFeatures + ")");
		}
	}

	public Matrix getEigenVector() {

		return eigenVector;

	}

}
