/*
 * Names a model's place in storage by a location string. It reaches the ZFSStorageHandler through
 * MLConf on each call rather than holding one, so a serialized StorageInfo carries only the
 * location.
 */
package com.norvatia.ml.storage;

import com.norvatia.ml.conf.MLConf;

import java.io.Serializable;

/**
 * Where a model is stored: the location inside the storage, and the handler that stores it.
 */
public class StorageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String location;

	public StorageInfo(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Returns this, so it can be chained.
	 */
	public StorageInfo setLocation(String location) {
		this.location = location;
		return this;
	}

	/**
	 * The handler configured in MLConf, or null when models are kept as files.
	 */
	public ZFSStorageHandler getZFSStorageHandler() {
		return MLConf.getZFSStorageHandler();
	}
}
