/*
 * Removes a feature column that correlates above the threshold with another, then checks the
 * remaining rows and the process log. Column 3 against column 1 gives deviation products summing
 * to 0. So only columns 1 and 2, with correlation 1, pass 0.9.
 */
package com.norvatia.ml.core.dataprocess;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.api.data.CorrelationType;
import com.norvatia.ml.api.data.Data;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;

import java.util.Arrays;

import org.junit.Test;

public class DataCorrelationTest {

	@Test
	public void dropsTheSecondOfTheMostCorrelatedPair() throws Exception {
		// column 2 is five times column 1; column 3 is uncorrelated with column 1
		Data data = new DataProcessor.TrainerBuilder(Algorithm.LINEAR_REGRESSION)
				.setListData(Arrays.asList("1,1,5,3", "0,2,10,1", "1,3,15,4", "0,4,20,2")).build()
				.getDataObject();
		data.doCorrelation(0.9, CorrelationType.PEARSON);
		// Column 2 is removed, while column 1, the first of the pair, stays.
		assertEquals(Arrays.asList("1,1,3", "0,2,1", "1,3,4", "0,4,2"), data.getProcessedListData());
		// The drop is logged under "columndrop_1" with the index of the removed column.
		assertEquals(Arrays.asList("0,colname false", "1,correlation 0.9 PEARSON", "columndrop_1,2"),
				data.getDataprocessList());
	}
}
