/*
 * Reads rows from a list, and from a delimited file with a header, then checks the summary of
 * counts and inferred column types, the processed rows and the process log. String values are
 * lower-cased on read.
 */
package com.norvatia.ml.core.dataprocess;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.api.data.Data;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class DataReadTest {

	@Test
	public void readListDataAndSummarise() throws Exception {
		Data data = new DataProcessor.TrainerBuilder(Algorithm.LINEAR_REGRESSION)
				.setListData(Arrays.asList("1,2.5,Red", "0,3.5,blue")).build().getDataObject();
		HashMap<String, String> summary = data.getDataSummary();
		assertEquals("3", summary.get("Columns count"));
		assertEquals("2", summary.get("Row count"));
		// Without a header the features are named C1 and C2; 1 and 0 are read as integers, 2.5 as
		// a double and the colour as a string.
		assertEquals("[[label => IntegerType], [C1 => DoubleType], [C2 => StringType]]",
				summary.get("Column Detail"));
		// "Red" is lower-cased, and the numbers keep their text.
		assertEquals(Arrays.asList("1,2.5,red", "0,3.5,blue"), data.getProcessedListData());
		assertEquals(Arrays.asList("0,colname false"), data.getDataprocessList());
	}

	@Test
	public void readFileWithHeaderAndDelimiter() throws Exception {
		File file = File.createTempFile("rows", ".txt");
		file.deleteOnExit();
		// The header "y;x" is the first line, so two data rows follow.
		Files.write(file.toPath(), Arrays.asList("y;x", "4;A", "5;b"));
		Data data = new DataProcessor.TrainerBuilder(Algorithm.LINEAR_REGRESSION).setDataPath(file.getPath())
				.setIsColumnNameSpecified(true).setDelimiter(";").build().getDataObject();
		// The header's "y" is replaced by label, while the feature keeps its name x.
		assertEquals("[[label => IntegerType], [x => StringType]]", data.getDataSummary().get("Column Detail"));
		// Processed rows keep the ";" delimiter, and "A" is lower-cased.
		assertEquals(Arrays.asList("4;a", "5;b"), data.getProcessedListData());
		// The log records that a header was given.
		assertEquals(Arrays.asList("0,colname true"), data.getDataprocessList());
	}
}
