/*
 * Supplies the email zone classifier that the zoner tests query. Four annotated mails are written
 * to a temporary CSV, the Preprocessor turns that annotator file into a features CSV, and a
 * DataProcessor built on the features file trains through TrainerFactory. zoneClassifierID trains
 * a default model once and caches its id for every caller, while train can be called directly to
 * get a fresh model with other parameters.
 */
package com.norvatia.ml.core.algo.classification.emailzoner;

import com.norvatia.ml.algo.classification.emailzoner.AlgorithmParameters;
import com.norvatia.ml.api.TrainerFactory;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.Preprocessor;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * A zone classifier trained once per test run on a few mails whose own content is marked
 * #sen#...#sen#; greetings, signatures and quoted replies stay unmarked (category 0).
 */
public final class AnnotatedMails {

	/**
	 * Cached id of the default model, null until the first zoneClassifierID call.
	 */
	private static String modelID;

	private static final String[][] MAILS = {
			{ "Server down", "Hi team,\n#sen#The build server is down again since this morning.#sen#\n"
					+ "#sen#Please restart it and check the logs today.#sen#\nRegards,\nJohn\n"
					+ "On Mon, Bob wrote:\n> is the server fine?" },
			{ "Re: Invoice", "Hello Anna,\n#sen#The invoice for March is still missing from the portal.#sen#\n"
					+ "#sen#Could you send it to our finance team this week?#sen#\nRegards,\nMark\n"
					+ "On Tue, Anna wrote:\n> I have sent the invoice." },
			{ "Access", "Hi Bob,\n#sen#I cannot open the shared drive since the update.#sen#\n"
					+ "#sen#Please give me access to the project folder again.#sen#\nThanks,\nEve\n"
					+ "On Fri, Bob wrote:\n> the drive was moved." },
			{ "Build failed", "Hi John,\n#sen#The nightly build failed, see http://ci.example.com/build for details.#sen#\n"
					+ "#sen#Please check the test logs and fix it before noon.#sen#\nThanks,\nAnna\n"
					+ "On Wed, John wrote:\n> the build is green." } };

	private AnnotatedMails() {
	}

	/**
	 * The id of the zone classifier trained through the TrainerFactory on the mails' feature rows.
	 */
	public static synchronized String zoneClassifierID() throws Exception {
		// The method is synchronized, so concurrent first callers still train the default model
		// only once.
		if (modelID == null) {
			modelID = train(null);
		}
		return modelID;
	}

	/**
	 * Trains a zone classifier with the given parameters (null: the defaults) and gives its id.
	 */
	public static String train(AlgorithmParameters params) throws Exception {
		// Each call gets a new temporary directory, so trainings with different parameters never
		// share files.
		File dir = Files.createTempDirectory("annotated").toFile();
		// The file name is the "annotator_" prefix followed by 1, the same prefix and number
		// handed to the Preprocessor below.
		try (CSVPrinter printer = new CSVPrinter(new FileWriter(new File(dir, "annotator_1.csv")),
				CSVFormat.RFC4180.withRecordSeparator("\n"))) {
			// The mail texts contain commas and line breaks, and RFC 4180 quoting keeps each text
			// inside one field.
			printer.printRecord("id", "subject", "text");
			for (int i = 0; i < MAILS.length; i++) {
				printer.printRecord(i, MAILS[i][0], MAILS[i][1]);
			}
		}
		File features = new File(dir, "features.csv");
		new Preprocessor(dir.getPath() + File.separator, "annotator_", 1, false)
				.processCSV(features.getPath());
		DataProcessor data = new DataProcessor.TrainerBuilder(Algorithm.EMAIL_ZONE_CLASSIFIER)
				.setDataPath(features.getPath()).setIsColumnNameSpecified(true).build();
		Trainer trainer = TrainerFactory.getTrainer(new TrainerParameters(data).setAlgorithmParams(params));
		trainer.train();
		// The id is read from the trainer after train() has run.
		return trainer.getModelDetails().getModelID();
	}
}
