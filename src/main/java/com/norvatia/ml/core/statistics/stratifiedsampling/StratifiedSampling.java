package com.norvatia.ml.core.statistics.stratifiedsampling;

import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.util.MLException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;

import scala.Tuple2;

public class StratifiedSampling {	
	private static final String DELIMITER = ",";
	
	/**
	 * The key is the text before the first delimiter; String.split treats the delimiter as a
	 * regular expression, so characters such as "|" or "." must be escaped.
	 */
	private static JavaPairRDD<String, String> getCategorizedData(JavaRDD<String> data, String delimiter) {
		//Separate JavaPairRDD using 1st column value.
	    return data.mapToPair(s -> new Tuple2<String, String>(s.split(delimiter)[0], s));
	}
	
	private static <T> Map<String, Object> getFractionsMap(JavaPairRDD<String, T> categorizedData, 
			double fraction) {
		//Create a map which will be used to sample data.
		Map<String, Object> fractions = new HashMap<String, Object>();
        // keys() yields one key per record, so the driver receives as many keys as there are
        // records; the map below keeps one entry per distinct key.
        JavaRDD<String> keys = categorizedData.keys();
        List<String> keysList = keys.collect();
        //Generate equal sampling fraction.
        keysList.stream().forEach(key -> fractions.put(key, fraction));
        return fractions;
	}
	
	
	//************************************JavaRDD<String> : get Stratified sampled data *************************
	
	/**
	 * Stratified Sampling is based on the selected column and Class distribution
	 * This retrieves the sample data points from JavaRDD<String>
	 * @param data : JavaRDD<String> input data.Each line of data can have different class of records.
	 * @param fraction
	 * @param delimiter : string split delimiter.
	 * returns Stratified sampling
	 */
	public static JavaRDD<String> getSampleExact(JavaRDD<String> data, double fraction, String delimiter) {
		//Get categorized Data from given data.
		JavaPairRDD<String, String> categorizedRDD = getCategorizedData(data, delimiter);
		//create a fraction map that will be used during stratified sampling.
		Map<String, Object> fractionsMap = getFractionsMap(categorizedRDD, fraction);
		//Do sampling on key, value pairs.
		JavaPairRDD<String, String> sampledData = categorizedRDD.sampleByKeyExact(false, fractionsMap);
		//Return values after sampling.
		return sampledData.values();
	}
	
	//************************************JavaPairRDD<String, T> : get Stratified sampled data *************************
	
	/**
	 * Stratified Sampling is based on the selected column and Class distribution.
	 * This retrieves the sample data points from JavaPairRDD<String, T>
	 * @param categorizedRDD : JavaPairRDD<String, T> input data.
	 * @param fraction
	 * returns Stratified sampling
	 */
	public static <T> JavaPairRDD<String, T> getSampleExact(JavaPairRDD<String, T> categorizedRDD,
			double fraction) {
		//create a fraction map that will be used during stratified sampling.
		Map<String, Object> fractionsMap = getFractionsMap(categorizedRDD, fraction);
		//Do sampling on key, value pairs.
		return categorizedRDD.sampleByKeyExact(false, fractionsMap);
	}
	
	//************************************DataFrame : get Stratified sampled data *************************
	
	/**
	 * 
	 * @param df
	 * @param fraction
	 * @param keyColumnName
	 * @return
	 * @throws MLException
	 */
	public static StratifiedSampleResult getSampleExact(DataFrame df, double fraction, String keyColumnName) throws MLException {
		// A fraction of 1 returns the whole input as training data with a null testing frame, so
		// callers must handle a null getTestingDf().
		if (fraction == 1) {
			return new StratifiedSampleResult(df, null);
		}
		//Get category based data as JavaPairRDD<String, Row>
		JavaPairRDD<String, Row> categorizedRDD = CoreUtils.convertDFToPairRDD(df, keyColumnName);
		//Get sample data from JavaPairRDD<String, Row>
		JavaPairRDD<String, Row> trainingData = getSampleExact(categorizedRDD, fraction);
		//Calculate remaining data from the input data.
		JavaPairRDD<String, Row> testingData = categorizedRDD.subtract(trainingData);
		// Testing is empty when the sample takes every record. The 30% fallback is drawn from the
		// whole input, so those rows also appear in training.
		if (testingData == null || testingData.isEmpty()) {
			testingData = getSampleExact(categorizedRDD, 0.3);
		}
		//Convert Pair data to DataFrame.
		DataFrame trainingDf = CoreUtils.convertPairRDDToDF(trainingData, df.schema());
		DataFrame testingDf = CoreUtils.convertPairRDDToDF(testingData, df.schema());
		return new StratifiedSampleResult(trainingDf, testingDf);
	}
	

	/**
	 * Each record is kept independently with probability fraction, so stratum sizes only
	 * approximate count * fraction.
	 */
	public static JavaRDD<String> getSampleApprox(JavaRDD<String> data, double fraction, String delimiter) {
		JavaPairRDD<String, String> categorizedRDD = getCategorizedData(data, delimiter);
		Map<String, Object> fractionsMap = getFractionsMap(categorizedRDD, fraction);
		JavaPairRDD<String, String> sampledData = categorizedRDD.sampleByKey(false, fractionsMap);
		return sampledData.values();
	}
	/**
	 * Stratified Sampling result.
	 */
	public static class StratifiedSampleResult{
		
		private final DataFrame trainingDf;
		private final DataFrame testingDf;
		
		public StratifiedSampleResult(DataFrame trainingDf, DataFrame testingDf) {
			this.trainingDf = trainingDf;
			this.testingDf = testingDf;
		}
		
		public DataFrame getTrainingDf() {
			return this.trainingDf;
		}
		
		public DataFrame getTestingDf() {
			return this.testingDf;
		}
	}
	
}
