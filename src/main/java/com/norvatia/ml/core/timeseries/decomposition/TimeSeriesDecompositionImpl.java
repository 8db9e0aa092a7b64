/*
 * Decomposes a numeric series into trend, seasonal and remainder parts, both additively and
 * multiplicatively, and extends each model by a requested number of forecast steps. runModel
 * parses the series and fills a shared QueryResult; each model grid-searches STL bandwidths for
 * the lowest RMSE. Trend and remainder are forecast by whichever of a linear, log or exponential
 * regression fits best, and the seasonal part by repeating whole periods. When no frequency is
 * given, one is estimated from block correlations.
 */
package com.norvatia.ml.core.timeseries.decomposition;

import com.github.brandtg.stl.StlDecomposition;
import com.github.brandtg.stl.StlResult;
import com.norvatia.ml.analytics.correlation.AlgorithmParameters;
import com.norvatia.ml.analytics.correlation.CorrelationQuery;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.statistics.simpleregression.SimpleRegressionQuery;
import com.norvatia.ml.timeseries.decomposition.QueryResult;
import com.norvatia.ml.timeseries.decomposition.TimeSeriesDecomposition;
import com.norvatia.ml.timeseries.decomposition.TimeSeriesQuery;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang.ArrayUtils;

public class TimeSeriesDecompositionImpl implements TimeSeriesDecomposition{
	
	@Override
	public void runModel(TimeSeriesQuery timeSeriesQuery) throws MLException {	
		List<String> inputData;
		// A training file path, when set, takes precedence over the inline input list.
		if(timeSeriesQuery.getTrainerParams().getTrainingDataPath() != null) {
			inputData = Utils.convertFileToList(timeSeriesQuery.getTrainerParams().getTrainingDataPath());
		}else {
			inputData = timeSeriesQuery.getTrainerParams().getInput();
		}
		// Drops the header line so that every remaining line parses as a number.
		if (timeSeriesQuery.getTrainerParams().getColumnNameSpecified()) {inputData.remove(0);}
		QueryResult queryResult = new QueryResult();
		timeSeriesQuery.setQueryResult(queryResult);
		double[] series = new double[inputData.size()];
		double[] time = new double[inputData.size()];
		for (int i = 0; i < series.length; i++) {
			//get the time series data 
			time[i] = i + 1;
			// Only the first field of each line is read; the delimiter goes to String.split, so it
			// is treated as a regular expression.
			series[i] = Double.parseDouble(inputData.get(i).split(timeSeriesQuery.getTrainerParams().getDataProcessorObject().getDelimiter())[0]);
		}
		queryResult.setSeries(series);
		queryResult.setTime(time);
		
		// A frequency of 0 means "detect it"; the detected value is written back to the parameters
		// so every later step uses it, and the length check below applies only to a supplied
		// frequency.
		if(timeSeriesQuery.getAlgorithmParams().getFrequency() == 0) {
			//find the frequency of time series data
			int frequency = findFrequency(series);
			timeSeriesQuery.getAlgorithmParams().setFrequency(frequency);
		}else if(inputData.size() <= (2*timeSeriesQuery.getAlgorithmParams().getFrequency())){
			throw new MLException(getClass() + " :Number of data is not sufficient to decompose. it should be > (2*frequency)");
		}
		
		// Both models only read series and time from queryResult, so their order does not matter;
		// a model whose grid search found nothing leaves its trend unset.
		createMultiplicativeModel(queryResult,timeSeriesQuery.getAlgorithmParams().getFrequency());
		createAdditiveModel(queryResult,timeSeriesQuery.getAlgorithmParams().getFrequency());
		
		
		// Only a model that produced a trend is forecast, so a null trend here means that model's
		// decomposition failed for every bandwidth pair.
		if (queryResult.getAdditiveTrend() != null) {
			queryResult.setAdditiveForecasting(forecastUsingAdditiveModel(queryResult, timeSeriesQuery.getAlgorithmParams().getFrequency(),
					timeSeriesQuery.getAlgorithmParams().getForecast()));
		}
		if (queryResult.getMultiplicativeTrend() != null) {
			queryResult.setMultiplicativeForecasting(forecastUsingMultiplicativeModel(queryResult, timeSeriesQuery.getAlgorithmParams().getFrequency(),
					timeSeriesQuery.getAlgorithmParams().getForecast()));
		}
		// By this point any model that did succeed already has its forecast stored.
		if (queryResult.getAdditiveTrend() == null && queryResult.getMultiplicativeTrend() == null) {
			throw new MLException(getClass() + " :data is not following any pattern to decompose");
		}
	}

	private void  createAdditiveModel(QueryResult queryResult,int frequency){
		StlDecomposition stldecomp = new StlDecomposition(frequency);
		stldecomp.getConfig().setLoessRobustnessIterations(10);
		StlResult additiveModel = null;
		TreeMap<Double, Double[]> rmseMap = new TreeMap<>();
		// Grid of trend bandwidth i and seasonal bandwidth j, each stepped by 0.05 from 0; pairs
		// whose decomposition throws are simply left out of the map.
		for (double i = 0.0; i <= 1.0; i += 0.05) {
			for (double j = 0.0; j <= 1.0; j += 0.05) {
				try {
					stldecomp.getConfig().setSeasonalComponentBandwidth(j);
					stldecomp.getConfig().setTrendComponentBandwidth(i);
					additiveModel = stldecomp.decompose(queryResult.getTime(), queryResult.getSeries());
					// Keyed by RMSE, so a later pair with exactly the same RMSE replaces the
					// earlier one, and firstEntry is the lowest error.
					rmseMap.put(getRmse(additiveModel, queryResult.getSeries()), new Double[] { i, j }); //store the rmse and the bandwidths used
				} catch (Exception e) {
				}
			}
		}
		if(rmseMap.size() > 0) {
			stldecomp.getConfig().setSeasonalComponentBandwidth(rmseMap.firstEntry().getValue()[1]);
			stldecomp.getConfig().setTrendComponentBandwidth(rmseMap.firstEntry().getValue()[0]);
			// The decomposer's last result belongs to the final grid point, so the best pair has
			// to be decomposed again.
			additiveModel = stldecomp.decompose(queryResult.getTime(), queryResult.getSeries());
			queryResult.setAdditiveRmse(rmseMap.firstKey());
			queryResult.setAdditiveTrend(twoDecimalFormat(additiveModel.getTrend()));
			queryResult.setAdditiveSeason(twoDecimalFormat(additiveModel.getSeasonal()));
			queryResult.setAdditiveRandom(twoDecimalFormat(additiveModel.getRemainder()));
		}
	}
	
	private void createMultiplicativeModel(QueryResult queryResult,int frequency) throws MLException {
		StlDecomposition stldecomp = new StlDecomposition(frequency);
		stldecomp.getConfig().setLoessRobustnessIterations(10);
		StlResult multiplicativeModel = null;
		TreeMap<Double,Double[]> rmseMap = new TreeMap<>();
		for (double i = 0.0; i <= 1.0; i += 0.05) {
			for (double j = 0.0; j <= 1.0; j += 0.05) {
				try {
					stldecomp.getConfig().setSeasonalComponentBandwidth(j);
					stldecomp.getConfig().setTrendComponentBandwidth(i);
					// Decomposing the log of the series makes the parts add in log space, so after
					// exp they multiply back to the series.
					multiplicativeModel = stldecomp.decompose(queryResult.getTime(), findLog(queryResult.getSeries()));
					rmseMap.put(getRmse(multiplicativeModel, findLog(queryResult.getSeries())), new Double[] { i, j }); //store the rmse and the bandwidths used
				} catch (Exception e) {
					
				}
			}
		}
		if (rmseMap.size() > 0) {
			stldecomp.getConfig().setSeasonalComponentBandwidth(rmseMap.firstEntry().getValue()[1]);
			stldecomp.getConfig().setTrendComponentBandwidth(rmseMap.firstEntry().getValue()[0]);
			multiplicativeModel = stldecomp.decompose(queryResult.getTime(), findLog(queryResult.getSeries()));
			queryResult.setMultiplicativeRmse(rmseMap.firstKey());
			// exp undoes findLog for positive values; findAntiLog and twoDecimalFormat both work
			// in place on the arrays from the result.
			queryResult.setMultiplicativeTrend(twoDecimalFormat(findAntiLog(multiplicativeModel.getTrend())));
			queryResult.setMultiplicativeSeason(twoDecimalFormat(findAntiLog(multiplicativeModel.getSeasonal())));
			queryResult.setMultiplicativeRandom(twoDecimalFormat(findAntiLog(multiplicativeModel.getRemainder())));
		}
	}
	
	/**
	 * Maps each value into log space: positive values take ln, negatives take ln(x)/ln(2x) of
	 * their magnitude (for -4 that is ln 4 / ln 8, about 0.667), and zero takes ln(1E-102), about
	 * -234.9. Returns a new array and leaves the input unchanged.
	 */
	private double[] findLog(double[] data) {
		double[] logData = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			if (data[i] > 0) {
				logData[i] = Math.log(data[i]);
			}else if(data[i] < 0) {
				double x = -1 * data[i];
				logData[i] = Math.log(x)/Math.log(2*x);
			}else {
				logData[i] = Math.log(1E-102);
			}
		}
		return logData;
	}
	
	/**
	 * Overwrites the given array with e raised to each element and returns that same array.
	 */
	private double[] findAntiLog(double[] value) {
		for(int i=0;i<value.length;i++) {
			value[i] = Math.exp(value[i]);
		}
		return value;
	}
	
	/**
	 * Measures how far trend + seasonal is from the decomposed input, per element. The remainder
	 * is left out, as it makes up the whole difference.
	 */
	private double getRmse(StlResult timeSeriesModel,double[] expected) {
		double[] trend = timeSeriesModel.getTrend();
		double[] season = timeSeriesModel.getSeasonal();
		double sum = 0.0;
		// Loops over the trend length, so expected must be at least that long.
		for (int i = 0; i < trend.length; i++) {
			sum = sum + Math.pow((expected[i] - (trend[i] + season[i])), 2);
		}
		return Math.sqrt(sum/trend.length);
	}
	
	/**
	 * Fits linear, log and exponential trends to the series and keeps the one with the lowest RMSE
	 * over the known points. On equal RMSE the later put wins, so Exp beats Log and Log beats
	 * Linear. Returns series.length + forecast values in which the first series.length entries are
	 * the original series.
	 */
	private double[] forecastSeries(double[] series, double[] timeSeries,int forecast) throws MLException {
		double[] predicted;
		TreeMap<Double, String> rmseMap = new TreeMap<>();
		rmseMap.put(getRmseValue(forecastLinear(series, timeSeries, forecast), series),"Linear");
		// Log fits the series on ln(time) and Exp fits ln(series) on time, which their forecasts
		// read back; the chosen fit below is built the same way.
		rmseMap.put(getRmseValue(forecastLog(series, findLog(timeSeries), forecast), series), "Log");
		rmseMap.put(getRmseValue(forecastExp(findLog(series), timeSeries, forecast), series), "Exp");
		predicted = new double[series.length + forecast];
		String forecastType = rmseMap.firstEntry().getValue();
		if (forecastType.equals("Linear")) {
			predicted = forecastLinear(series, timeSeries, forecast);
		} else if (forecastType.equals("Log")) {
			predicted = forecastLog(series, findLog(timeSeries), forecast);
		} else if (forecastType.equals("Exp")) {
			predicted = forecastExp(findLog(series), timeSeries, forecast);
		}
		// Puts the observed values back over the fitted ones, so only the forecast tail comes from
		// the model.
		System.arraycopy(series, 0, predicted, 0, series.length);
		return predicted;
	}
	
	/**
	 * Output index k stands for time k + 1, matching the 1-based time array. For example, slope 2,
	 * intercept 1, three points and forecast 2 give [3, 5, 7, 9, 11].
	 */
	private double[] forecastLinear(double[] series,double[] timeSeries,int forecast) throws MLException{
		double[] predicted = new double[series.length + forecast];
		double[] slopeIntercept = applyRegression(series, timeSeries);
		for (int i = 1; i <= predicted.length; i++) {
			// for next forecast data
			predicted[i - 1] = slopeIntercept[0] * i + slopeIntercept[1];
		}
		return predicted;
	}
	
	/**
	 * Same as forecastLinear but evaluated at ln(time), so index 0 (time 1) yields the intercept.
	 */
	private double[] forecastLog(double[] series,double[] timeSeries,int forecast) throws MLException{
		double[] predicted = new double[series.length + forecast];
		double[] slopeIntercept = applyRegression(series, timeSeries);
		for (int i = 1; i <= predicted.length; i++) {
			// for next forecast data
			predicted[i - 1] = slopeIntercept[0] * Math.log(i) + slopeIntercept[1];
		}
		return predicted;
	}
	
	/**
	 * Fits on the log of the series and reads the fit back through exp, so its output is on the
	 * original scale and comparable by RMSE.
	 */
	private double[] forecastExp(double[] series,double[] timeSeries,int forecast) throws MLException{
		double[] predicted = new double[series.length + forecast];
		double[] slopeIntercept = applyRegression(series, timeSeries);
		for (int i = 1; i <= predicted.length; i++) {
			// for next forecast data
			predicted[i - 1] = Math.exp(slopeIntercept[0] * i + slopeIntercept[1]);
		}
		return predicted;
	}

	/**
	 * Builds one "series,time" row per point for a simple regression and reads slope and intercept
	 * from the query's result right after construction. timeSeries must be at least as long as
	 * series.
	 */
	private double[] applyRegression(double[] series,double[] timeSeries) throws MLException {
		List<String> seriesList = new ArrayList<>();
		for (int i = 0; i < series.length; i++) {
			seriesList.add(series[i] + "," + timeSeries[i]);
		}
		SimpleRegressionQuery simpleRegression = new SimpleRegressionQuery(seriesList,false);
		double[] slopeIntercept = { simpleRegression.getQueryResult().getSlope(),simpleRegression.getQueryResult().getIntercept() };
		return slopeIntercept;
	}

	/**
	 * Averages only over expected's length, so passing a longer forecast as observed compares just
	 * the known points.
	 */
	private double getRmseValue(double[] observed,double[] expected) {
		double sum = 0.0;
		for (int i = 0; i < expected.length; i++) {
			sum = sum + Math.pow(expected[i] - observed[i], 2);
		}
		return Math.sqrt(sum / expected.length);
	}

	/**
	 * Runs a Pearson correlation over "a,b" rows and returns the coefficient map from its result.
	 */
	private HashMap<String, Double> getCorrelationMap(List<String> correlationData) throws MLException {
		AlgorithmParameters alg = new AlgorithmParameters().setCorrelationType("pearson");
		TrainerParameters trainerParams = new TrainerParameters(correlationData, Algorithm.CORRELATION);
		CorrelationQuery query = new CorrelationQuery(trainerParams, alg);
		com.norvatia.ml.analytics.correlation.QueryResult queryResult = query.getQueryResult();
		return queryResult.getCorrelationCoefficient();
	}

	private double[] forecastUsingAdditiveModel(QueryResult queryResult, int frequency, int forecast) throws MLException {	
		// Trend and remainder are each forecast independently, and the season is carried forward
		// by whole periods; all three have length time + forecast.
		double[] trend = forecastSeries(queryResult.getAdditiveTrend(),queryResult.getTime(),forecast);
		double[] seasonal = seasonalForecast(queryResult.getAdditiveSeason(), frequency, forecast);
		double[] random = forecastSeries(queryResult.getAdditiveRandom(), queryResult.getTime(),forecast);
		double[] additiveResult = new double[trend.length];
		for(int i=0;i < trend.length;i++) {
		additiveResult[i] = trend[i] + seasonal[i] + random[i]; 
		}
		HashMap<String,List<Double>> resultMap = new HashMap<>();
		// twoDecimalFormat rounds in place, so these puts also round trend, seasonal and random
		// themselves; the sum above was taken from unrounded values, and the returned array is
		// rounded here too.
		resultMap.put("TREND", Arrays.asList(ArrayUtils.toObject(twoDecimalFormat(trend))));
		resultMap.put("SEASON", Arrays.asList(ArrayUtils.toObject(twoDecimalFormat(seasonal))));
		resultMap.put("RANDOM", Arrays.asList(ArrayUtils.toObject(twoDecimalFormat(random))));
		resultMap.put("RESULT", Arrays.asList(ArrayUtils.toObject(twoDecimalFormat(additiveResult))));
		queryResult.setAdditiveResults(resultMap);
		return additiveResult;
	}
	
	/**
	 * Copies the seasonal values and appends forecast values taken from the whole periods at the
	 * end. The seasonal length must be at least frequency, or the modulo divisor is zero once
	 * forecast is positive.
	 */
	private double[] seasonalForecast(double[] seasonal,int frequency,int forecast) {
		double[] seasonalForecasted = new double[seasonal.length + forecast];
		System.arraycopy(seasonal, 0, seasonalForecasted, 0, seasonal.length);
		for(int i=0;i<forecast;i++) {
			// Forecast values restart at position length % frequency. For example, length 30 and
			// frequency 12 give indices 6, 7, 8 and so on, back to 6 after index 29 (whole periods
			// on, so the season stays in step).
			seasonalForecasted[seasonal.length + i] = seasonal[(seasonal.length % frequency)
					+ i % (seasonal.length - seasonal.length % frequency)];
		}
		return seasonalForecasted;
	}
	
	private double[] forecastUsingMultiplicativeModel(QueryResult queryResult, int frequency, int forecast) throws MLException {	
		double[] trend = forecastSeries(queryResult.getMultiplicativeTrend(),queryResult.getTime(),forecast);
		double[] seasonal = seasonalForecast(queryResult.getMultiplicativeSeason(),frequency,forecast);
		double[] random = forecastSeries(queryResult.getMultiplicativeRandom(), queryResult.getTime(),forecast);
		double[] multiplicativeResult = new double[trend.length];
		for (int i = 0; i < trend.length; i++) {
			// Components multiply, because the multiplicative parts came back from log space
			// through exp.
			multiplicativeResult[i] = trend[i] * seasonal[i] * random[i];
		}
		HashMap<String,List<Double>> resultMap = new HashMap<>();
		resultMap.put("TREND", Arrays.asList(ArrayUtils.toObject(twoDecimalFormat(trend))));
		resultMap.put("SEASON", Arrays.asList(ArrayUtils.toObject(twoDecimalFormat(seasonal))));
		resultMap.put("RANDOM", Arrays.asList(ArrayUtils.toObject(twoDecimalFormat(random))));
		resultMap.put("RESULT", Arrays.asList(ArrayUtils.toObject(twoDecimalFormat(multiplicativeResult))));
		queryResult.setMultiplicativeResults(resultMap);
		return multiplicativeResult;
	}
		
	/**
	 * Tries each candidate period from 2 up to below half the length and keeps the one whose
	 * blocks correlate best on average with the folded sum. Equal averages keep the larger period,
	 * because later puts overwrite. A series of fewer than 6 points yields no candidate and
	 * throws.
	 */
	private int findFrequency(double[] inputSeries) throws MLException{
		double[] sumArray;
		double[] correlation;
		double avgCorrelation;
		TreeMap<Double,Integer> correlationMap = new TreeMap<>();
		for (int i = 2; i < inputSeries.length / 2; i++) {
			// get the sum array
			sumArray = findSumArray(inputSeries, i);
			// find out the seasonality of data
			correlation = findCorrelation(inputSeries, sumArray);
			// find out the average correlation
			avgCorrelation = findAverage(correlation);
			correlationMap.put(avgCorrelation, i);
		}
		int frequency = 0;
		if(correlationMap.size() > 0) {
			// lastEntry is the highest average correlation.
			frequency = correlationMap.lastEntry().getValue();
		}else {
			throw new MLException(getClass() + " :Number of data is not sufficient to decompose");
		}
		return frequency;
	}
	
	/**
	 * An empty array gives 0.0 / 0, which is NaN.
	 */
	private double findAverage(double[] correlation) {
		double sum = 0.0;
		for (int i = 0; i < correlation.length; i++) {
			sum = sum + correlation[i];
		}
		return sum / correlation.length;
	}
	
	private double getCorrelationCoefficient(double[] subArray,double[] sumArray) throws MLException {
		List<String> correlationList = new ArrayList<>();
		for (int i = 0; i < subArray.length; i++) {
			correlationList.add(subArray[i] + "," + sumArray[i]);
		}
		HashMap<String, Double> correlationCoef = getCorrelationMap(correlationList);
		// Reads the coefficient the correlation result stores under this exact key.
		return correlationCoef.get("Correlation : ");
	}
	
	/**
	 * Splits data into whole blocks of the sum array's length and correlates each block with it.
	 * For 25 points and length 4 there are 6 blocks covering indices 0 to 23, and index 24 is
	 * ignored.
	 */
	private double[] findCorrelation(double[] data,double[] sumArray) throws MLException {
		double[] correlationArray = new double[data.length/sumArray.length];
		for(int i=0;i<correlationArray.length;i++) {
			//get the array from the actual data equal to the sum array length 
			double[] subArray = new double[sumArray.length];
			System.arraycopy(data, i*sumArray.length, subArray, 0, subArray.length);
			correlationArray[i] = getCorrelationCoefficient(subArray,sumArray);
		}
		return correlationArray;
	}
	/**
	 * Folds the series into buckets by index modulo the length: [1, 2, 3, 4, 5] with length 2
	 * gives [1+3+5, 2+4] = [9, 6].
	 */
	private double[] findSumArray(double[] data, int sumArrayLength) {
		double[] tempArray = new double[sumArrayLength];
		for (int i = 0; i < data.length; i++) {
			int tempArrayPos = i % sumArrayLength;
			tempArray[tempArrayPos] = tempArray[tempArrayPos] + data[i];
		}
		return tempArray;
	}
	
	/**
	 * Rounds each value through CoreUtils' two-decimal format and parses it back, overwriting and
	 * returning the same array.
	 */
	private double[] twoDecimalFormat(double[] data) {
		for(int i=0;i<data.length;i++) {
		data[i]  = Double.valueOf(CoreUtils.getTwoDecimalFormat().format(data[i]));
		}
		return data;
	}
}
