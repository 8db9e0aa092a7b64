/*
 * Serializable holder for three string-to-string maps that the doc2vec code passes around together
 * with a trained model; stringToIndexMap has the shape that joinKeywords and getIndexToKeywordMap
 * in Doc2VecUtils take for turning keywords into indexes.
 */
package com.norvatia.ml.core.algo.classification.doc2vec;

import java.io.Serializable;
import java.util.Map;

public class Doc2VecModelDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps are kept as passed in, not copied, so later changes to a caller's map show here; Java
	 * serialization of this object only succeeds if each map instance is itself serializable.
	 */
	private final Map<String, String> stringToIndexMap;
	private final Map<String, String> templateKeywordMap;
	private final Map<String, String> idKeywordsMap;

	/**
	 * Protected, so instances are built from this package or subclasses; null maps are accepted
	 * and returned unchanged by the getters.
	 */
	protected Doc2VecModelDetails(Map<String, String> stringToIndexMap, Map<String, String> templateKeywordMap,
			Map<String, String> idKeywordsMap) {
		super();
		this.stringToIndexMap = stringToIndexMap;
		this.templateKeywordMap = templateKeywordMap;
		this.idKeywordsMap = idKeywordsMap;
	}

	protected Map<String, String> getStringToIndexMap() {
		return stringToIndexMap;
	}

	protected Map<String, String> getTemplateKeywordMap() {
		return templateKeywordMap;
	}

	protected Map<String, String> getIdKeywordsMap() {
		return idKeywordsMap;
	}

}
