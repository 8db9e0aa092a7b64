/*
 * Runs each cleaning operation of a regression dataset on a few inline rows and compares the
 * processed rows afterwards. Column 0 is the label. An empty field between delimiters is a null
 * that the operations remove or fill.
 */
package com.norvatia.ml.core.dataprocess;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.api.data.Data;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataCleaningTest {

	/**
	 * A linear regression dataset, so column 0 is the label in every case below.
	 */
	private static Data read(String... rows) throws Exception {
		return new DataProcessor.TrainerBuilder(Algorithm.LINEAR_REGRESSION).setListData(Arrays.asList(rows))
				.build().getDataObject();
	}

	private static void assertRows(Data data, String... rows) throws Exception {
		List<String> processed = data.getProcessedListData();
		assertEquals(Arrays.asList(rows), processed);
	}

	@Test
	public void replaceNullValue() throws Exception {
		Data data = read("1,2.5,a", "2,,b");
		data.replaceNullValue(9);
		// In the numeric column the fill is written as 9.0; the string column is untouched.
		assertRows(data, "1,2.5,a", "2,9.0,b");
		// Entry 1 of the process log records the step with its value as a double.
		assertEquals("1,replacenull 9.0", data.getDataprocessList().get(1));
	}

	@Test
	public void removeNullData() throws Exception {
		Data data = read("1,2.5,a", "2,,b", "3,4.5,,1", "4,5.5,c");
		data.removeNullData();
		// Every row with an empty field goes, including "3,4.5,,1", whose empty field sits in a
		// column the other rows fill.
		assertRows(data, "1,2.5,a", "4,5.5,c");
	}

	@Test
	public void replaceStringNullValue() throws Exception {
		Data data = read("1,a,5", "2,,6");
		data.replaceStringNullValue("z");
		// Only the empty string column is filled; numeric columns keep their values.
		assertRows(data, "1,a,5", "2,z,6");
	}

	@Test
	public void removeAndReplaceNull() throws Exception {
		Data data = read("1,a,2.0", "2,b,", "3,,10.0", "4,c,6.0");
		data.removeAndReplaceNull();
		// The row with the empty string goes before the mean is taken, so the gap becomes (2.0 +
		// 6.0) / 2 = 4.0, not the 6.0 that counting 10.0 would give.
		assertRows(data, "1,a,2.0", "2,b,4.0", "4,c,6.0");
	}

	@Test
	public void replaceNegativeWithPositive() throws Exception {
		Data data = read("1,-2.5", "2,3.5");
		data.replaceNegativeWithPositive();
		// A negative value becomes its absolute value.
		assertRows(data, "1,2.5", "2,3.5");
	}

	@Test
	public void removeSymbol() throws Exception {
		Data data = read("1,$100", "2,200");
		data.removeSymbol("$");
		// The symbol is stripped and the number is left as written, not turned into a double.
		assertRows(data, "1,100", "2,200");
	}

	@Test
	public void replaceNullWithFrequentItem() throws Exception {
		Data data = read("1,a,1", "2,b,1", "3,a,1", "4,,1");
		data.replaceNullWithFrequentItem();
		// "a" occurs twice against once for "b", so it fills the gap.
		assertRows(data, "1,a,1", "2,b,1", "3,a,1", "4,a,1");
	}

	@Test
	public void replaceNegativeWithMean() throws Exception {
		Data data = read("1,-4.0", "2,2.0", "3,4.0");
		// (2.0 + 4.0) / 2 = 3.0 replaces -4.0.
		data.replaceNegativeWithMean();
		// the mean of the values that are not negative; the label column turns double too
		assertRows(data, "1.0,3.0", "2.0,2.0", "3.0,4.0");
	}

	@Test
	public void replaceNullWithMean() throws Exception {
		Data data = read("1,2.0,x", "2,,x", "3,4.0,x");
		data.replaceNullWithMean();
		// (2.0 + 4.0) / 2 = 3.0 fills row 2.
		assertRows(data, "1,2.0,x", "2,3.0,x", "3,4.0,x");
	}

	@Test
	public void sortByFeatures() throws Exception {
		Data data = read("1,3.0", "2,1.0", "3,2.0");
		data.sortByFeatures(Arrays.asList(1));
		// Rows are ordered by column 1 ascending and carry their labels with them.
		assertRows(data, "2,1.0", "3,2.0", "1,3.0");
	}
}
