package com.norvatia.ml.core.algo.clustering.lda.lslda;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ModelLoader.
 */
public class ModelLoader {

	/** The model. */
	private JSONObject model;

	/**
	 * Instantiates a new model loader.
	 *
	 * @param inputPath
	 *            the input path
	 */
	public ModelLoader(String inputPath) {
		// Only the first line is read, so the whole model must be one JSON line, as saveToFile
		// writes it. Any read or parse failure is thrown as a JSONException.
		try (BufferedReader br = new BufferedReader(new FileReader(inputPath))) {

			this.model = new JSONObject(br.readLine());

		} catch (Exception e) {
			throw new JSONException("Unable to read the model " + inputPath, e);
		}
	}

	/**
	 * Instantiates a new model loader.
	 *
	 * @param model
	 *            the model
	 */
	public ModelLoader(JSONObject model) {
		this.model = model;
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the int
	 * @throws JSONException
	 *             the JSON exception
	 */
	public int loadParameter(String name, int value) throws JSONException {
		// In these overloads, the value argument only picks the return type and is not used as a
		// default. A missing key throws JSONException.
		return model.getInt(name);
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the double
	 * @throws JSONException
	 *             the JSON exception
	 */
	public double loadParameter(String name, double value) throws JSONException {
		return model.getDouble(name);
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the string
	 * @throws JSONException
	 *             the JSON exception
	 */
	public String loadParameter(String name, String value)
			throws JSONException {
		return model.getString(name);
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the double[]
	 * @throws JSONException
	 *             the JSON exception
	 */
	public double[] loadParameter(String name, double[] value)
			throws JSONException {
		// Parses a string in Arrays.toString form, such as "[1.0, 2.5]". Brackets and whitespace
		// are stripped, then the rest is split on commas.
		String val = model.getString(name);

		String[] items = val.replaceAll("\\[", "").replaceAll("\\]", "")
				.replaceAll("\\s", "").split(",");
		// "[]" leaves one empty item, which stands for none.
		double[] results = new double[items.length == 1 && items[0].isEmpty() ? 0 : items.length];

		for (int i = 0; i < results.length; i++) {
			try {
				results[i] = Double.parseDouble(items[i]);
			} catch (NumberFormatException nfe) {
				// An unparseable item fails the load (in the int version too).
				throw new JSONException(name + ": " + nfe.getMessage(), nfe);
			}

		}
		return results;
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the int[]
	 * @throws JSONException
	 *             the JSON exception
	 */
	public int[] loadParameter(String name, int[] value) throws JSONException {

		String val = model.getString(name);
		String[] items = val.replaceAll("\\[", "").replaceAll("\\]", "")
				.replaceAll("\\s", "").split(",");
		int[] results = new int[items.length == 1 && items[0].isEmpty() ? 0 : items.length];

		for (int i = 0; i < results.length; i++) {
			try {
				results[i] = Integer.parseInt(items[i]);
			} catch (NumberFormatException nfe) {
				throw new JSONException(name + ": " + nfe.getMessage(), nfe);
			}

		}

		return results;
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the double[][]
	 * @throws JSONException
	 *             the JSON exception
	 */
	public double[][] loadParameter(String name, double[][] value)
			throws JSONException {
		String val = model.getString(name);
		// The expected form is "[1.0,2.0],[3.0,4.0]" with no outer brackets. Trimming the ends
		// gives "1.0,2.0],[3.0,4.0". Splitting on "]," gives "1.0,2.0" and "[3.0,4.0", and the
		// leftover brackets are removed below.
		String[] items = val.substring(1, val.length() - 1).split("],");
		double[][] results = null;

		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			String[] inner_items = item.replaceAll("\\[", "")
					.replaceAll("\\]", "").replaceAll("\\s", "").split(",");
			// The column count comes from the first row, so a longer later row throws
			// ArrayIndexOutOfBoundsException and a shorter one leaves trailing zeros. A bad number
			// here throws NumberFormatException instead of being skipped.
			results = results == null ? new double[items.length][inner_items.length]
					: results;
			for (int j = 0; j < inner_items.length; j++) {
				results[i][j] = Double.parseDouble(inner_items[j]);
			}
		}
		return results;
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the int[][]
	 * @throws JSONException
	 *             the JSON exception
	 */
	public int[][] loadParameter(String name, int[][] value)
			throws JSONException {
		String val = model.getString(name);
		String[] items = val.substring(1, val.length() - 1).split("],");
		int[][] results = null;

		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			String[] inner_items = item.replaceAll("\\[", "")
					.replaceAll("\\]", "").replaceAll("\\s", "").split(",");
			results = results == null ? new int[items.length][inner_items.length]
					: results;
			for (int j = 0; j < inner_items.length; j++) {
				results[i][j] = Integer.parseInt(inner_items[j]);
			}
		}
		return results;
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the hash map
	 * @throws JSONException
	 *             the JSON exception
	 */
	public HashMap<String, Integer> loadParameter(String name,
			HashMap<String, Integer> value) throws JSONException {
		// Reads a nested JSON object. Its values are read with getInt, so they must be numeric.
		value = (value == null) ? new HashMap<>() : value;
		JSONObject val = model.getJSONObject(name);
		if (val != JSONObject.NULL) {
			value = toMap(val);
		}

		return value;
	}

	/**
	 * To map.
	 *
	 * @param val
	 *            the val
	 * @return the hash map
	 * @throws JSONException
	 *             the JSON exception
	 */
	public HashMap<String, Integer> toMap(JSONObject val) throws JSONException {
		HashMap<String, Integer> map = new HashMap<>();
		Iterator<String> keys = val.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			int value = val.getInt(key);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @param stringVal
	 *            the string val
	 * @return the hash map
	 * @throws JSONException
	 *             the JSON exception
	 */
	public HashMap<Integer, String> loadParameter(String name,
			HashMap<Integer, String> value, boolean stringVal)
					throws JSONException {
		value = (value == null) ? new HashMap<>() : value;
		JSONObject val = model.getJSONObject(name);
		if (val != JSONObject.NULL) {
			value = toMap(val, stringVal);
		}

		return value;
	}

	/**
	 * To map.
	 *
	 * @param val
	 *            the val
	 * @param stringVal
	 *            the string val
	 * @return the hash map
	 * @throws JSONException
	 *             the JSON exception
	 */
	public HashMap<Integer, String> toMap(JSONObject val, boolean stringVal)
			throws JSONException {
		// The boolean only selects this overload. Keys are parsed back to Integer, so a
		// non-numeric key throws NumberFormatException.
		HashMap<Integer, String> map = new HashMap<>();
		Iterator<String> keys = val.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = val.getString(key);
			map.put(Integer.parseInt(key), value);
		}
		return map;
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the list
	 * @throws JSONException
	 *             the JSON exception
	 */
	public List<List<Integer>> loadParameter(String name,
			List<List<Integer>> value) throws JSONException {
		// The rows go into a new list; the value argument only picks this overload.
		value = new ArrayList<>();
		JSONArray val = model.getJSONArray(name);

		if (val.length() == 0)
			;
		else {
			for (int index = 0; index < val.length(); index++) {
				JSONArray innerVal = val.getJSONArray(index);
				List<Integer> inner_list = new ArrayList<>();

				for (int innerIndex = 0; innerIndex < innerVal
						.length(); innerIndex++) {
					int integerVal = innerVal.getInt(innerIndex);
					inner_list.add(integerVal);
				}
				value.add(inner_list);
			}
		}

		return value;
	}

	/**
	 * Load parameter.
	 *
	 * @param name
	 *            the name
	 * @param topicWeightageMap
	 *            the topic weightage map
	 * @return the map
	 * @throws JSONException
	 *             the JSON exception
	 */
	public Map<Integer, Map<String, Double>> loadParameter(String name,
			Map<Integer, Map<String, Double>> topicWeightageMap)
					throws JSONException {
		// Entries are added to the caller's map, which must not be null, and that same map is
		// returned. Topic keys are parsed as Integer to match the topicId + "" keys written by
		// ModelSaver.
		JSONObject topicJSON = model.getJSONObject(name);

		Iterator<String> topicIds = topicJSON.keys();
		while (topicIds.hasNext()) {
			String topicId = topicIds.next();
			JSONObject weightageJSON = topicJSON.getJSONObject(topicId);

			Map<String, Double> weightageMap = new HashMap<>();
			Iterator<String> words = weightageJSON.keys();
			while (words.hasNext()) {
				String word = words.next();
				Double weight = weightageJSON.getDouble(word);
				weightageMap.put(word, weight);
			}
			topicWeightageMap.put(Integer.parseInt(topicId), weightageMap);
		}

		return topicWeightageMap;
	}
}
