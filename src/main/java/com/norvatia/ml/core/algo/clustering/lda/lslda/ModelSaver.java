/*
 * Collects named model parameters into one in-memory JSON object and writes it to a file as a
 * single line, which is the one line ModelLoader's path constructor reads back. Scalars and maps
 * become JSON values. The int and double arrays are stored as text strings that ModelLoader splits
 * apart, while nested integer lists become real JSON arrays. Writing a key again replaces its
 * earlier value.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelSaver {

	public static final String SEPERATOR = ",";
	private JSONObject model = new JSONObject();

	public void writeParameter(String keyName, int value)
			throws JSONException {
		model.put(keyName, value);
	}

	public void writeParameter(String keyName, double value)
			throws JSONException {
		model.put(keyName, value);
	}

	public void writeParameter(String keyName, double[] value)
			throws JSONException {
		// Arrays.toString gives text such as [1.0, 2.5]; the loader strips brackets and spaces
		// before splitting on commas.
		model.put(keyName, Arrays.toString(value));
	}

	public void writeParameter(String keyName, int[] value)
			throws JSONException {
		model.put(keyName, Arrays.toString(value));
	}

	public void writeParameter(String keyName, double[][] values)
			throws JSONException {
		// Same layout as the int[][] version; an empty outer array yields an empty string.
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			result.append('[');
			for (int j = 0; j < values[i].length; j++) {
				if (j + 1 == values[i].length) {
					result.append(values[i][j]);
				} else {
					result.append(values[i][j]).append(SEPERATOR);
				}
			}
			if (i + 1 == values.length) {
				result.append(']');
			} else {
				result.append(']').append(SEPERATOR);
			}
		}
		model.put(keyName, result.toString());
	}

	public void writeParameter(String keyName, int[][] values)
			throws JSONException {
		// Rows have no enclosing outer bracket: {{1,2},{3}} becomes [1,2],[3].
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			result.append('[');
			for (int j = 0; j < values[i].length; j++) {
				if (j + 1 == values[i].length) {
					result.append(values[i][j]);
				} else {
					result.append(values[i][j]).append(SEPERATOR);
				}
			}
			if (i + 1 == values.length) {
				result.append(']');
			} else {
				result.append(']').append(SEPERATOR);
			}
		}
		model.put(keyName, result.toString());
	}

	public void writeParameter(String keyName, HashMap<?, ?> value)
			throws JSONException {
		// Keys become JSON member names as strings; the Integer-keyed loader parses them back.
		model.put(keyName, new JSONObject(value));

	}

	public void writeParameter(String keyName, List<List<Integer>> value)
			throws JSONException {
		JSONArray item_List = new JSONArray();

		for (int index = 0; index < value.size(); index++) {
			List<Integer> inner_val = value.get(index);
			JSONArray inner_item_List = new JSONArray();

			for (int index_j = 0; index_j < inner_val.size(); index_j++) {
				// Unboxing here throws on a null element.
				int item_value = inner_val.get(index_j);
				inner_item_List.put(item_value);
			}
			item_List.put(inner_item_List);
		}

		model.put(keyName, item_List);

	}

	/**
	 * Returns the live object, so later writes still show in it.
	 */
	public JSONObject getModel() {
		return model;
	}

	public void saveToFile(String outputPath) {
		try (BufferedWriter writer = new BufferedWriter(
				new FileWriter(outputPath));) {
			writer.write(model.toString());
			writer.flush();
		} catch (IOException e) {
			// A write failure is only printed; the method returns normally and the caller gets no
			// sign of it.
			e.printStackTrace();
		}
	}

	public void writeParameter(String keyName,
			Map<Integer, Map<String, Double>> topicWeightageMap)
					throws JSONException {
		JSONObject topicJSON = new JSONObject();

		Set<Integer> topicIds = topicWeightageMap.keySet();
		for (Integer topicId : topicIds) {

			Map<String, Double> weightageMap = topicWeightageMap.get(topicId);
			JSONObject weightageJSON = new JSONObject();

			Set<String> words = weightageMap.keySet();
			for (String word : words) {
				weightageJSON.put(word, weightageMap.get(word));
			}
			// Topic ids become string names, which the loader turns back with Integer.parseInt.
			topicJSON.put(topicId + "", weightageJSON);
		}

		model.put(keyName, topicJSON);
	}
}
