/*
 * Reads a CSV of email thread rows and runs each HTML body (column 7) through a one-handler chain.
 * It writes id, subject (column 6) and the chain's cleaned text to numbered annotator_N.csv files.
 * Consecutive rows with the same column-0 id form one ticket. A NEW_TICKET marker row goes before
 * a ticket's first row, and a NEW_RESPONCE marker before each later row. The output moves to a new
 * file every 5 tickets, and the whole run stops after 2000 tickets. A single Context is reused
 * across all rows.
 */
package com.norvatia.ml.core.emailfeatureextractor.generateCSV;

import com.norvatia.ml.core.emailfeatureextractor.Html2Text.Html2Text;
import com.norvatia.ml.core.emailfeatureextractor.Html2Text.Html2TextJsoupImpl;
import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Chain;
import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.ChainBuilder;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.HtmlFilterHandler;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

public class AnnotatorGenerator {

	/**
	 * Written at the top of each output file. Preprocessor later reads column 1 as the subject and
	 * column 2 as the content.
	 */
	private static final Object[] FILE_HEADER = { "id",
			"SUBJECT", "CONTENT" };
	/**
	 * Each marker is printed as a one-field row. Preprocessor drops rows whose first field equals
	 * either marker or "id".
	 */
	public static final String NEW_TICKET = "####################################################################NEW TICKET####################################################################################";
	public static final String NEW_RESPONCE = "####################################################################NEW RESPONCE####################################################################################";

	public static void main(String[] args) throws IOException {

		try {
			Html2Text htmlCleanser = new Html2TextJsoupImpl();
			HtmlFilterHandler handler = new HtmlFilterHandler(htmlCleanser);
			final ChainBuilder<Context> chainBuilder = ChainBuilder
					.chainBuilder();
			// The chain result is taken from context.getText() after chain.handle.
			Chain<Context> chain = chainBuilder.first(handler.handle).build();
			Reader in = new FileReader(
					"/Users/example-user/data/html/threads_4241905_1479793641119-0.csv");
			CSVFormat format = CSVFormat.RFC4180
					.withSkipHeaderRecord(false);
			Iterable<CSVRecord> records = format.parse(in);
			Context context = new Context();
			String recordId = "";
			// Starts at 0 so the first parsed row is skipped, then equals 1 plus the number of
			// tickets started. Example: at the sixth ticket, count is 6, lastIndex is 5, and
			// output rolls to annotator_2.csv.
			int count = 0;
			FileWriter writter = new FileWriter(
					"/Users/example-user/data/html/annotated/annotator_1.csv");

			CSVFormat csvFileFormat = CSVFormat.RFC4180
					.withRecordSeparator("\n");
			CSVPrinter csvFilePrinter = new CSVPrinter(writter, csvFileFormat);
			csvFilePrinter.printRecord(FILE_HEADER);

			// The break happens when count reaches 2001 at a new id, so tickets 1 to 2000 are
			// written in full.
			final int TOTAL_RECORDS = 2000;
			int chunkRecords = 1;
			outerloop:
			for (CSVRecord record : records) {
				try {
					if (count == 0) {
						count++;
						continue;
					}
					// Cell order is id, subject, cleaned text, matching FILE_HEADER.
					ArrayList<String> recordList = new ArrayList<>();
					final String current_recordId = record.get(0);
					recordList.add(current_recordId);
					context.setSubject(record.get(6));
					if (!recordId.equals(current_recordId)) {
						
						if(count > TOTAL_RECORDS){
							break outerloop;
						}
						
						// start a new output file every 5 tickets
						final int lastIndex = count - 1;
						if ((lastIndex != 0) && lastIndex % 5 == 0) {
							writter.flush();
							writter.close();
							csvFilePrinter.close();
							chunkRecords = chunkRecords + 1;
							writter = new FileWriter(
									"/Users/example-user/data/html/annotated/annotator_"
											+ chunkRecords + ".csv");
							csvFilePrinter = new CSVPrinter(writter,
									csvFileFormat);
							csvFilePrinter.printRecord(FILE_HEADER);
						}
						csvFilePrinter.printRecord(NEW_TICKET);
						csvFilePrinter.flush();
						context.setpreviousOriginalString(null);
						count = count + 1;
					} else {
						csvFilePrinter.printRecord(NEW_RESPONCE);
						csvFilePrinter.flush();
					}
					recordId = current_recordId;
					recordList.add(record.get(6));
					final String originalText = record.get(7);
					context.setOriginalText(originalText);
					chain.handle(context);
					recordList.add(context.getText());
					csvFilePrinter.printRecord(recordList);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// Reached both at the end of input and after the ticket-limit break, so the last file
			// is always flushed and closed.
			writter.flush();
			writter.close();
			csvFilePrinter.close();
			in.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
