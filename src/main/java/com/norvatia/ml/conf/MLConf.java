/*
 * Holds the process-wide ZFS storage handler, which stays null until setZFSStorageHandler is
 * called.
 */
package com.norvatia.ml.conf;

import com.norvatia.ml.storage.ZFSStorageHandler;

/**
 * Run-time configuration of the library.
 */
public class MLConf {

	/**
	 * Volatile, so a handler set on one thread is seen by every other.
	 */
	private static volatile ZFSStorageHandler zfsStorageHandler;

	/**
	 * The configured ZFS storage handler, or null when models are kept as files.
	 */
	public static ZFSStorageHandler getZFSStorageHandler() {
		return zfsStorageHandler;
	}

	public static void setZFSStorageHandler(ZFSStorageHandler handler) {
		zfsStorageHandler = handler;
	}
}
