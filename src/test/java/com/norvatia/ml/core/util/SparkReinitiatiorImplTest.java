/*
 * Checks that reinit swaps the context held by SparkUtils for a different instance, and that the
 * new one still runs a job, counting three parallelized elements.
 */
package com.norvatia.ml.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;

import org.apache.spark.api.java.JavaSparkContext;
import org.junit.Test;

public class SparkReinitiatiorImplTest {

	@Test
	public void reinitLeavesANewWorkingContext() throws Exception {
		JavaSparkContext before = SparkUtils.getInstance().getSparkContext();
		new SparkReinitiatiorImpl().reinit();
		JavaSparkContext after = SparkUtils.getInstance().getSparkContext();
		assertNotSame(before, after);
		assertEquals(3, after.parallelize(Arrays.asList(1, 2, 3)).count());
	}
}
