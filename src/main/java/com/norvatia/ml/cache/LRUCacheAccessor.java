/*
 * Keeps loaded models in one shared map keyed by string, behind synchronized methods, and evicts
 * the least recently used entry once a put takes it past CAPACITY.
 */
package com.norvatia.ml.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-memory cache of loaded models, one for the application; the least recently used entry
 * goes first once it holds more than its capacity.
 */
public class LRUCacheAccessor {

	public static final int CAPACITY = 50;

	private static final LRUCacheAccessor INSTANCE = new LRUCacheAccessor();

	/**
	 * The true flag selects access order, so get, or a put of an existing key, moves that key to
	 * the newest end. Once the 51st distinct key is put, the oldest entry is dropped. containsKey
	 * leaves the order unchanged.
	 */
	private final Map<String, Object> cache = new LinkedHashMap<String, Object>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
			return size() > CAPACITY;
		}
	};

	private LRUCacheAccessor() {
	}

	public static LRUCacheAccessor getInstance() {
		return INSTANCE;
	}

	public synchronized void put(String key, Object value) {
		cache.put(key, value);
	}

	public synchronized Object get(String key) {
		return cache.get(key);
	}

	public synchronized boolean contains(String key) {
		return cache.containsKey(key);
	}
}
