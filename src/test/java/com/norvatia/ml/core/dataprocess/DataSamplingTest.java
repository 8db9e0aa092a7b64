/*
 * Draws a stratified sample by label with an exact fraction, then checks its size, that it holds
 * only original rows, and its log entry.
 */
package com.norvatia.ml.core.dataprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.api.data.Data;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.data.SampleBy;
import com.norvatia.ml.api.train.Algorithm;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataSamplingTest {

	@Test
	public void exactSampleTakesHalfOfEachLabel() throws Exception {
		List<String> rows = Arrays.asList("1,10", "1,11", "1,12", "1,13", "0,20", "0,21");
		Data data = new DataProcessor.TrainerBuilder(Algorithm.LINEAR_REGRESSION).setListData(rows).build()
				.getDataObject();
		// With fraction 0.5 and exact sizes, four rows of label 1 give 2 and two rows of label 0
		// give 1, so the sample has 3 rows.
		data.doStratifiedSampling(0.5, SampleBy.ExactValue);
		List<String> sample = data.getProcessedListData();
		assertEquals(3, sample.size());
		// Sampled rows are whole original rows, unchanged.
		assertTrue(rows.containsAll(sample));
		assertEquals(2, sample.stream().filter(row -> row.startsWith("1,")).count());
		assertEquals("1,sampling 0.5 ExactValue", data.getDataprocessList().get(1));
	}
}
