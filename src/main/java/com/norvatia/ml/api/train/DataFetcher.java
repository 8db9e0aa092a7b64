/*
 * Callback that returns the documents of a corpus as a list of strings.
 */
package com.norvatia.ml.api.train;

import java.util.List;

/**
 * Supplies the documents of a corpus from a source of the caller's.
 */
public interface DataFetcher {

	List<String> fetchList();
}
