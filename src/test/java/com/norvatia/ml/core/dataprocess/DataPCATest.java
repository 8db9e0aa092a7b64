/*
 * Replaces two feature columns with their principal components, then checks the projected values
 * and the logged steps.
 */
package com.norvatia.ml.core.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.api.data.Data;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataPCATest {

	@Test
	public void pcaOfTwoCorrelatedColumns() throws Exception {
		// the second column is twice the first: all variance lies along (1, 2) / sqrt(5)
		Data data = new DataProcessor.TrainerBuilder(Algorithm.LINEAR_REGRESSION)
				.setListData(Arrays.asList("7,1,2", "8,2,4", "9,3,6", "6,4,8")).build().getDataObject();
		data.doPCA(2);
		List<String> rows = data.getProcessedListData();
		// The labels pass through untouched in column 0.
		int[] labels = { 7, 8, 9, 6 };
		for (int i = 0; i < 4; i++) {
			String[] values = rows.get(i).split(",");
			assertEquals(labels[i], Integer.parseInt(values[0]));
			// Row i+1 holds (i+1, 2(i+1)), whose projection on (1, 2)/sqrt(5) is 5(i+1)/sqrt(5) =
			// sqrt(5)(i+1), rounded to two decimals, so 2.24 for the first row. These values come
			// from the raw rows, with no column means taken off. An eigenvector's sign is
			// arbitrary, so absolute values are compared.
			assertEquals(Math.round(Math.sqrt(5) * (i + 1) * 100) / 100.0, Math.abs(Double.parseDouble(values[1])),
					1e-9);
			// No variance lies across that direction, so the second component is 0.
			assertEquals(0, Double.parseDouble(values[2]), 1e-9);
		}
		List<String> steps = data.getDataprocessList();
		assertEquals("1,pca 2", steps.get(1));
		// The eigenvector entry starts with the two sizes 2:2; the values after them are not
		// compared.
		assertTrue(steps.get(2), steps.get(2).startsWith("eigen_vector,2:2:"));
		// Dropping the original columns is logged as its own step.
		assertEquals("columndrop_1,pca", steps.get(3));
	}
}
