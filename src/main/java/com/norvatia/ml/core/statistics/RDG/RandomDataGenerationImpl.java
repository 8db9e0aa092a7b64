package com.norvatia.ml.core.statistics.RDG;

import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.statistics.RDG.QueryResult;
import com.norvatia.ml.statistics.RDG.RandomDataGeneration;
import com.norvatia.ml.statistics.RDG.RandomDataGenerationQuery;
import com.norvatia.ml.util.MLException;

import java.util.List;

import org.apache.spark.api.java.JavaDoubleRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.random.RandomRDDs;

public class RandomDataGenerationImpl  
	implements RandomDataGeneration {

	public static void generateData(RandomDataGenerationQuery query) 
			throws MLException {

		generateDoubleData(query);
	}
	
	public static void generateDoubleData(RandomDataGenerationQuery query) 
			throws MLException {
		
		int numDoubles = query.getNumDouble();
		int numPartitions = query.numPartition();	
		
		// Generate a random double RDD
		JavaDoubleRDD doubleData = 
				RandomRDDs.normalJavaRDD(
						SparkUtils.getInstance().getSparkContext(),
						numDoubles,  
						numPartitions);
		
		// Transform the standard normal values to mean 1.0 and standard deviation 2.0
		JavaRDD<Double> generatedData = doubleData.map(new Function<Double, Double>() {
			@Override
			public Double call(Double x) {
				// For example, a standard normal draw of -0.5 becomes 1.0 + 2.0 * -0.5 = 0.0.
				return (1.0 + 2.0 * x);
			}
		});
		
		// This brings all numDoubles values to the driver, so driver memory limits the usable
		// count.
		List<Double> listData = generatedData.collect();
		Object[] data = listData.toArray();
		double[] generatedValues = new double[numDoubles]; 
		for (int i = 0; i < data.length; i++){
			// toArray yields Object[], so each boxed Double is unboxed through Number.
			generatedValues[i] = ((Number)data[i]).doubleValue();
		} 
		// set query result, a new one for each query
		QueryResult rdgResult = new QueryResult();
		rdgResult.setGeneratedDoubleData(generatedValues);
		query.setQueryResult(rdgResult);
	}
	
	/**
	 * Runs the given RDG model, generates random double data
	 * 
	 * @param query
	 *            the RDG query containing the input data and query details
	 * @throws MLException
	 */
	@Override
	public void runModel(RandomDataGenerationQuery query) 
		throws MLException {
		generateData(query);
	}

}
