/*
 * Codes the categorical columns of a random forest classification dataset, writes the value codes
 * to a properties file, and checks the coded rows against those codes. The label column becomes
 * categorical without being listed. "Red" and "red" share one code after lower-casing, and numeric
 * columns pass through unchanged.
 */
package com.norvatia.ml.core.dataprocess;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.api.data.Data;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class DataCategoricalTest {

	@Test
	public void categoricalColumnsAreCodedAndCounted() throws Exception {
		Data data = new DataProcessor.TrainerBuilder(Algorithm.RANDOM_FOREST_CLASSIFICATION)
				.setListData(Arrays.asList("yes,Red,1.5", "no,blue,2.5", "yes,red,3.5")).build().getDataObject();
		data.setCategoricalColumns(Arrays.asList(1));
		// the label of a classification is categorical too
		assertEquals(Arrays.asList(0, 1), data.getCategoricalColumns());
		// Entry 0 of the process list records the header setting, so the categorical step is entry
		// 1.
		assertEquals("categorical_columns,0: 1", data.getDataprocessList().get(1));

		File props = File.createTempFile("dataset", ".properties");
		props.deleteOnExit();
		// Keys are feature indexes that leave out the label, so data column 1 becomes 0 and the
		// label column becomes -1. Each key maps to its count of distinct values: 2 for yes/no and
		// 2 for red/blue.
		HashMap<Integer, Integer> features = data.constructCategorialFeaturesHashMap(props.getPath());
		HashMap<Integer, Integer> expected = new HashMap<Integer, Integer>();
		expected.put(-1, 2);
		expected.put(0, 2);
		assertEquals(expected, features);

		Properties codes = Utils.loadProperties(props.getPath());
		// Four codes: yes and no for column 0, red and blue for column 1.
		assertEquals(4, codes.size());
		List<String> rows = data.getProcessedListData();
		String[][] original = { { "yes", "red", "1.5" }, { "no", "blue", "2.5" }, { "yes", "red", "3.5" } };
		// Each coded row must be the code of its label, then the code of its colour, then the
		// untouched number.
		for (int i = 0; i < 3; i++) {
			assertEquals(codes.getProperty("0__" + original[i][0]) + "," + codes.getProperty("1__" + original[i][1])
					+ "," + original[i][2], rows.get(i));
		}
		// Codes within a column are 0 and 1, in an order the test does not fix.
		assertEquals(codes.getProperty("0__yes").equals("0") ? "1" : "0", codes.getProperty("0__no"));
	}
}
