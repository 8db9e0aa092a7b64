/*
 * Feeds synthetic period-4 series as text rows to TimeSeriesDecompositionImpl and checks its
 * trend, season, remainder, RMSE and forecast arrays. A forecast array holds the 24 fitted points
 * followed by the requested horizon, so index 24 is the first forecast step. Additive results are
 * checked on linear and logarithmic series, multiplicative ones on an exponential series.
 */
package com.norvatia.ml.core.timeseries.decomposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.timeseries.decomposition.AlgorithmParameters;
import com.norvatia.ml.timeseries.decomposition.QueryResult;
import com.norvatia.ml.timeseries.decomposition.TimeSeriesQuery;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TimeSeriesDecompositionImplTest {

	@Test
	public void decomposesASeasonalSeriesAndForecastsIt() throws Exception {
		double[] season = { 3, -1, 0, -2 };
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			// Linear trend 20 + 0.5i plus a season summing to zero: row 0 is 23, row 1 is 19.5,
			// row 4 is 25.
			rows.add(String.valueOf(20 + 0.5 * i + season[i % 4]));
		}
		TimeSeriesQuery query = new TimeSeriesQuery(new TrainerParameters(rows, null),
				new AlgorithmParameters().setFrequency(4).setForecast(4));
		new TimeSeriesDecompositionImpl().runModel(query);
		QueryResult result = query.getQueryResult();
		assertNotNull(result.getAdditiveTrend());
		assertEquals(24, result.getAdditiveTrend().length);
		double[] forecast = result.getAdditiveForecasting();
		// 24 fitted points plus a forecast of 4 gives 28.
		assertEquals(28, forecast.length);
		for (int i = 24; i < 28; i++) {
			assertEquals(20 + 0.5 * i + season[i % 4], forecast[i], 1.0);
		}
		List<Double> seasonal = result.getAdditiveResults().get("SEASON");
		// The season must repeat every 4 steps and keep the input ordering 3 > 0 > −2.
		assertEquals(seasonal.get(0), seasonal.get(4), 1e-9);
		assertTrue(seasonal.get(0) > seasonal.get(2) && seasonal.get(2) > seasonal.get(3));
	}

	@Test
	public void forecastsFollowALogarithmicOrExponentialTrend() throws Exception {
		double[] season = { 3, -1, 0, -2 };
		List<String> logarithmic = new ArrayList<String>();
		List<String> exponential = new ArrayList<String>();
		for (int t = 1; t <= 24; t++) {
			// t starts at 1 so log(t) is defined. The small sine term leaves a non-zero remainder
			// for the RMSE check.
			logarithmic.add(String.valueOf(20 + 10 * Math.log(t) + season[t % 4] + 0.3 * Math.sin(t)));
			exponential.add(String.valueOf(10 * Math.exp(0.1 * t) * (1 + season[t % 4] / 10)));
		}
		// forecast further than the 24 rows reach
		QueryResult result = decompose(logarithmic, 30);
		double[] forecast = result.getAdditiveForecasting();
		// A horizon of 30 is longer than the 24 rows, and the array grows to 24 + 30 = 54.
		assertEquals(54, forecast.length);
		for (int t = 25; t <= 28; t++) {
			// The index is t − 1 because t counts from 1.
			assertEquals(20 + 10 * Math.log(t) + season[t % 4], forecast[t - 1], 1.0);
		}
		// the best bandwidths leave the smallest remainder, and their RMSE is the remainder's
		double squares = 0;
		for (double r : result.getAdditiveRandom()) {
			squares += r * r;
		}
		// RMSE is sqrt(sum of squared remainders / 24), checked against the additive random
		// component.
		assertEquals(Math.sqrt(squares / 24), result.getAdditiveRmse(), 0.01);

		forecast = decompose(exponential, 4).getMultiplicativeForecasting();
		for (int t = 25; t <= 28; t++) {
			double expected = 10 * Math.exp(0.1 * t) * (1 + season[t % 4] / 10);
			// The multiplicative forecast may miss by up to 10% of the expected value.
			assertEquals(expected, forecast[t - 1], 0.1 * expected);
		}
	}

	private static QueryResult decompose(List<String> rows, int forecast) throws Exception {
		TimeSeriesQuery query = new TimeSeriesQuery(new TrainerParameters(rows, null),
				new AlgorithmParameters().setFrequency(4).setForecast(forecast));
		new TimeSeriesDecompositionImpl().runModel(query);
		return query.getQueryResult();
	}
}
