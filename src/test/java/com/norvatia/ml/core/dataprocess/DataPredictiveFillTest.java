/*
 * Fills the gaps in one column with a model trained on the other columns, then checks the filled
 * entries. The result is keyed by column index. Each entry reads "query = value", where the query
 * is the row without the gappy column.
 */
package com.norvatia.ml.core.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.api.data.Data;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataPredictiveFillTest {

	@Test
	public void categoricalGapIsPredictedByClassification() throws Exception {
		// two classes in the gappy categorical column: a random forest classification fills it,
		// with the label column of the data (categorical too) as a coded feature. The model is
		// trained with the gap holding the most frequent item ("a") first. The column beside it
		// has more than 40 distinct values.
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i <= 42; i++) {
			// Row i has label p for even i and q for odd i, the number i, and "a" up to 24 and "b"
			// after that, with row 3 left empty. Every near neighbour of row 3 holds "a".
			rows.add((i % 2 == 0 ? "p" : "q") + "," + i + "," + (i == 3 ? "" : i <= 24 ? "a" : "b"));
		}
		Data data = new DataProcessor.TrainerBuilder(Algorithm.RANDOM_FOREST_CLASSIFICATION).setListData(rows)
				.build().getDataObject();
		data.setCategoricalColumns(Arrays.asList(2));
		// Row 3 without column 2 reads "q,3", and it is predicted as "a".
		assertEquals(Arrays.asList("q,3 = a"), data.fillUsingPredictiveModel(Arrays.asList(2)).get(2));
	}

	@Test
	public void numericGapIsPredictedByRegression() throws Exception {
		// more than 40 distinct values in the gappy column: a random forest regression fills it
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i <= 45; i++) {
			// Column 2 is ten times column 1 except at row 20, which is left empty, so the
			// prediction should be near 200.
			rows.add(i + "," + i + "," + (i == 20 ? "" : String.valueOf(10 * i)));
		}
		Data data = new DataProcessor.TrainerBuilder(Algorithm.LINEAR_REGRESSION).setListData(rows).build()
				.getDataObject();
		List<String> filled = data.fillUsingPredictiveModel(Arrays.asList(2)).get(2);
		assertEquals(1, filled.size());
		String[] queryAndValue = filled.get(0).split(" = ");
		// The query keeps the label and column 1, "20,20".
		assertEquals("20,20", queryAndValue[0]);
		double value = Double.parseDouble(queryAndValue[1]);
		// The regression value is only required to lie within 30 of 200.
		assertTrue(filled.get(0), Math.abs(value - 200) < 30);
		// the data itself keeps its column order
		assertEquals("1,1,10", data.getProcessedListData().get(0));
	}
}
