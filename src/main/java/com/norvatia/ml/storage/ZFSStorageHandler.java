/*
 * Persists a model map as a properties file at mountPoint, then location, then MODEL_FILE, and
 * reads it back. Both saveModel and loadModel build that path through modelFile. saveModel turns
 * every value into text, and loadModel returns every value as a String except "algo", which it
 * turns back into an Algorithm constant.
 */
package com.norvatia.ml.storage;

import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps models on a ZFS dataset. A dataset is a mounted directory, so a model map is saved as a
 * properties file under the dataset's mount point, in the folder that the StorageInfo names.
 * Values are stored as text; the "algo" entry comes back as an Algorithm.
 */
public class ZFSStorageHandler {

	public static final String MODEL_FILE = "model.properties";

	private final String mountPoint;

	public ZFSStorageHandler(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	/**
	 * Example: mount point A and location b give A/b/model.properties, joined with the platform
	 * separator.
	 */
	private String modelFile(StorageInfo storageInfo) {
		return mountPoint + File.separator + storageInfo.getLocation() + File.separator + MODEL_FILE;
	}

	public void saveModel(Map<String, Object> model, StorageInfo storageInfo) throws MLException {
		Properties properties = new Properties();
		for (Map.Entry<String, Object> entry : model.entrySet()) {
			// A null value becomes the text "null", which loadModel returns as that string, not as
			// null.
			properties.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
		}
		Utils.writeProperties(properties, modelFile(storageInfo));
	}

	public Map<String, Object> loadModel(StorageInfo storageInfo) throws MLException {
		// A missing or unreadable file comes back as the MLException thrown by
		// Utils.loadProperties.
		Properties properties = Utils.loadProperties(modelFile(storageInfo));
		Map<String, Object> model = new HashMap<String, Object>();
		for (String key : properties.stringPropertyNames()) {
			model.put(key, properties.getProperty(key));
		}
		if (model.containsKey("algo")) {
			// Algorithm.valueOf throws an unchecked IllegalArgumentException when the stored text
			// names no constant, and that exception is not wrapped in MLException.
			model.put("algo", Algorithm.valueOf((String) model.get("algo")));
		}
		return model;
	}
}
