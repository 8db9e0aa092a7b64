package com.norvatia.ml.core.util;

import com.norvatia.ml.core.security.SecureObjectInputStream;
import com.norvatia.ml.util.MLException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.logging.Logger;

/**
 * SerializationUtils is used to serialize objects as files.
 */
public class SerializationUtils {
	private static final Logger LOGGER = Logger
			.getLogger(SerializationUtils.class.getName());

	/**
	 * This method is used to read a serialized object
	 * 
	 * @param path
	 * @throws MLException
	 */
	public static Object deserialize(String path) throws MLException {
		Object result = null;

		LOGGER.info("reading object .........::" + path);

		// Unlike CoreUtils.readObjectFromDisk, failures here raise MLException instead of
		// returning null.
		try (FileInputStream fis = new FileInputStream(path); SecureObjectInputStream sois = new SecureObjectInputStream(fis)) {
			result = sois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			LOGGER.severe(e.toString());
			throw new MLException("MODEL_LOAD_FAILED");
		}

		return result;
	}

	/**
	 * This method is used to write a serialized object to the location
	 * specified.
	 * 
	 * @param obj
	 * @param path
	 * @throws MLException
	 */
	public static void serialize(Object obj, String path) throws MLException {
		try {
			// Creates missing parent directories before the stream opens.
			createFile(path);
		} catch (IOException e) {
			LOGGER.severe(e.getMessage());
			throw new MLException("Model Not Found - MODEL_LOAD_FAILED");
		}

		// Append false overwrites any previous content.
		try (FileOutputStream fileOut = new FileOutputStream(path, false); ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			out.writeObject(obj);
		} catch (IOException exception) {
			LOGGER.severe(exception.getMessage());
			throw new MLException("FILE_NOT_FOUND");
		}
	}

	/**
	 * This method is used to create the file, along with its parent
	 * directories, if it does not exist.
	 * 
	 * @param filePath
	 * @throws IOException
	 */
	public static void createFile(String filePath) throws IOException {
		File file = new File(filePath);
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			file.createNewFile();
		}
	}
}
