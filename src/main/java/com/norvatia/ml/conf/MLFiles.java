/*
 * Builds the paths of the application home, its models folder and the NLP resource files from
 * fixed names.
 */
package com.norvatia.ml.conf;

import java.io.File;

/**
 * Where the application's files are. The application home is the system property
 * {@code norvatia.ml.home}, else the environment variable {@code NORVATIA_ML_HOME}, else the
 * {@code home} folder of the working directory, which the repository ships. The data file paths
 * below are relative to the home unless they say otherwise.
 */
public class MLFiles {

	public static final String HOME_PROPERTY = "norvatia.ml.home";
	public static final String HOME_VARIABLE = "NORVATIA_ML_HOME";

	/**
	 * Read again on every call, so a property set at run time takes effect at once. A value that
	 * is only white space counts as unset, and a relative home is resolved against the current
	 * working directory.
	 */
	public static String getAppHomePath() {
		String home = System.getProperty(HOME_PROPERTY);
		if (home == null || home.trim().isEmpty()) {
			home = System.getenv(HOME_VARIABLE);
		}
		if (home == null || home.trim().isEmpty()) {
			home = "home";
		}
		return new File(home).getAbsolutePath();
	}

	/**
	 * The folder that holds one folder per trained model.
	 */
	public static String getModelsPath() {
		return getAppHomePath() + File.separator + "models";
	}

	/**
	 * Returned relative, without the home prefix that getModelsPath and getRakeStopwordPath add;
	 * the same holds for the four methods below.
	 */
	public static String getENSentPath() {
		return "nlp" + File.separator + "en-sent.bin";
	}

	public static String getTokenFilePath() {
		return "nlp" + File.separator + "en-token.bin";
	}

	public static String getPosTaggerPath() {
		return "nlp" + File.separator + "en-pos-maxent.bin";
	}

	public static String getNLPLemmaPath() {
		return "nlp" + File.separator + "en-lemmatizer.dict";
	}

	public static String getUnknownLemmaPath() {
		return "nlp" + File.separator + "unknown-lemmas.txt";
	}

	public static String getContractionPath() {
		return "nlp" + File.separator + "contractions.txt";
	}

	/**
	 * The full path of the RAKE stop word list.
	 */
	public static String getRakeStopwordPath() {
		return getAppHomePath() + File.separator + "nlp" + File.separator + "rake-stopwords.txt";
	}
}
