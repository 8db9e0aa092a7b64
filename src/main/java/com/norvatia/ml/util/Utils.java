/*
 * Static helpers for reading and writing text and properties files, checking values and detecting
 * the platform, plus enums that name model files, shared models and cleaning stages. Text files
 * use UTF-8. IOException is wrapped in MLException, except that loadUniqueStopwords throws
 * IllegalStateException and deleteFile reports nothing.
 */
package com.norvatia.ml.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

/**
 * File, list and platform helpers shared by every job.
 */
public class Utils {

	/**
	 * The names of the files and folders inside a model's folder.
	 */
	public enum Filename {
		MODEL_DIR("model"),
		DATA_DIR("data"),
		ALGORITHM_DETAILS("algorithmDetails"),
		DATASET_PROP_FILE("dataset.properties"),
		LSLDA_MODEL_FILE("lsldaModel.json"),
		TOPIC_WEIGHTAGE_FILE("topicWeightage.json"),
		WORD2VEC_MODEL_DIR("word2vec"),
		DOC2VEC_MODEL_DIR("doc2vec");

		/**
		 * This is the text used on disk, and it differs from the constant name, so use getName
		 * rather than name() or toString().
		 */
		private final String name;

		Filename(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Models that the whole application shares, found by these names in the model store.
	 */
	public enum GlobalModels {
		EMAIL_ZONE_CLASSIFIER, NOISE_REMOVER
	}

	/**
	 * The steps of e-mail content cleaning.
	 */
	public enum Stage {
		SIGNATURE_REMOVAL, NOISE_REMOVAL, URL_REMOVER
	}

	public static boolean isWindows() {
		// An absent os.name reads as empty and gives false; lower-casing makes the check
		// case-insensitive.
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	public static boolean isExist(String path) {
		// Null gives false rather than an exception, and a directory counts as existing.
		return path != null && new File(path).exists();
	}

	public static boolean hasValue(String value) {
		// Null or whitespace-only text gives false.
		return value != null && !value.trim().isEmpty();
	}

	public static boolean hasValue(List<?> value) {
		return value != null && !value.isEmpty();
	}

	public static boolean hasValue(Double value) {
		// NaN counts as no value, the same as null.
		return value != null && !value.isNaN();
	}

	/**
	 * The lines of a text file, in order.
	 */
	public static List<String> convertFileToList(String path) throws MLException {
		try {
			// Reads the whole file into memory and copies it into a mutable ArrayList.
			return new ArrayList<String>(Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Any IOException, not only a missing file, gets this message; the wrapped cause keeps
			// the real reason.
			throw new MLException("FILE_NOT_FOUND " + path, e);
		}
	}

	/**
	 * Writes the list one element a line, making the parent folders.
	 */
	public static void writeListAsFile(List<String> list, String path) throws MLException {
		try {
			File file = new File(path);
			// getParentFile is null for a bare file name, which is then written in the working
			// directory. A failed mkdirs shows up as the write's IOException.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// With no open options, Files.write creates the file or truncates an existing one.
			Files.write(file.toPath(), list, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new MLException("Unable to write " + path, e);
		}
	}

	/**
	 * The stop words of a file, one a line, lower-cased, blanks and duplicates left out.
	 */
	public static List<String> loadUniqueStopwords(String path) {
		// Keeps first-seen order while dropping duplicates after trimming and lower-casing; for
		// example the lines The, the and " THE " give a single entry, the.
		LinkedHashSet<String> words = new LinkedHashSet<String>();
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				// Lines that start with # after trimming are treated as comments and skipped.
				if (hasValue(line) && !line.trim().startsWith("#")) {
					words.add(line.trim().toLowerCase());
				}
			}
		} catch (IOException e) {
			// Unchecked, unlike the other readers here, so callers need not handle MLException.
			throw new IllegalStateException("Stop word file not readable: " + path, e);
		}
		return new ArrayList<String>(words);
	}

	public static Properties loadProperties(String path) throws MLException {
		Properties properties = new Properties();
		// try-with-resources closes the stream even when load fails. Properties.load on a stream
		// reads ISO 8859-1, matching the escapes that store writes.
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		} catch (IOException e) {
			throw new MLException("Unable to read " + path, e);
		}
		return properties;
	}

	public static void writeProperties(Properties properties, String path) throws MLException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// A null comment still leaves the date comment line that store always writes before
			// the entries.
			properties.store(out, null);
		} catch (IOException e) {
			throw new MLException("Unable to write " + path, e);
		}
	}

	/**
	 * Deletes a file or a folder with all it holds; a missing path is left alone.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		// listFiles gives null for plain files and missing paths, which ends the recursion.
		// Children are deleted first because File.delete removes only empty folders.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		// The boolean result of delete is not checked, so a path that remains raises nothing.
		file.delete();
	}
}
