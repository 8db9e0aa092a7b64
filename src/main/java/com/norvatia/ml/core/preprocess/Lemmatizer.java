/*
 * Maps words to dictionary lemmas using a POS tag from the shared tagger, and remembers words it
 * could not lemmatize so that close can append them to a file. A static block opens the dictionary
 * file, the SimpleLemmatizer field initializer reads it, and the constructor closes it, which is
 * why only the one lazily created instance is usable.
 */
package com.norvatia.ml.core.preprocess;

import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.core.algo.postagger.PosTaggerImpl;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import opennlp.tools.lemmatizer.SimpleLemmatizer;

public class Lemmatizer implements Serializable, AutoCloseable {
	static final Logger LOGGER = Logger.getLogger(Lemmatizer.class.toString());
	private final Set<String> notInDictionary = new HashSet<>();
	public static Lemmatizer instance;

	private final SimpleLemmatizer lemmatizer = new SimpleLemmatizer(inputStream);

	public PosTaggerImpl posTag = PosTaggerImpl.getInstance();
	
	private static InputStream inputStream;

	static {
		String fileLocation = MLFiles.getAppHomePath() + File.separator
				+ MLFiles.getNLPLemmaPath();
		try {
			inputStream = new FileInputStream(new File(fileLocation));
			LOGGER.info("Lemmatizer Module loaded successfully");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Lemmatizer() {
		// the lemmatizer above has read the whole dictionary
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// the dictionary stream can only be read once, so a single instance is shared
	public static synchronized Lemmatizer getInstance() {
		if (instance == null) {
			instance = new Lemmatizer();
		}
		return instance;
	}

	/**
	 * support function for handling lexical(dictionary). Spark tasks share the one instance, and
	 * its POS tagger is not thread-safe, so calls are serialised.
	 */
	public synchronized String getLemma(String word) {

		if (!Utils.hasValue(word)) {
			return "";
		}

		String res =null ;
		try {
			res = lemmatize(word, posTag.tagSingleWord(word));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null lemma and a thrown tagging or lemmatizing error both fall through to recording
		// the word as unknown and returning it unchanged.
		if (res != null) {
			return res;
		}
		
		
		notInDictionary.add(word);
		return word;
	}


	@Override
	public void close() throws IOException {
		// The set is never cleared, so each close appends every unknown word collected so far
		// again.
		storeUnknown(notInDictionary);
	}

	public static void storeUnknown(Set<String> words) {
		FileWriter out = null;
		try {
			String unknownFilePath = MLFiles.getAppHomePath() + File.separator
					+ MLFiles.getUnknownLemmaPath();

			// The true flag appends to the existing file rather than replacing it, and each word
			// goes on its own line.
			out = new FileWriter(unknownFilePath, true);
			for (String word : words) {
				out.append(word);
				out.write('\n');
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String lemmatize(String word, String postag) {
		String lemma = lemmatizer.lemmatize(word, postag);
		return lemma;
	}
}
