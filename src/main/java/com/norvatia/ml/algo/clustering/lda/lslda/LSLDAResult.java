/*
 * Holds one query document's answer in final fields set once by the constructor; the collections
 * are kept as passed, so changes the caller makes to them show through the getters.
 */
package com.norvatia.ml.algo.clustering.lda.lslda;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The topics of one query document: its text, the words of its key phrases, its top key phrases,
 * and the details of every topic keyed by topic id, most probable topic first.
 */
public class LSLDAResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String queryContent;
	private final List<String> keywords;
	private final Set<String> topKeywords;
	/**
	 * Iteration order is that of the map passed in, so the most-probable-first order holds only if
	 * the caller supplies an ordered map.
	 */
	private final Map<Integer, TopicDetails> topics;

	public LSLDAResult(String queryContent, List<String> keywords, Set<String> topKeywords,
			Map<Integer, TopicDetails> topics) {
		this.queryContent = queryContent;
		this.keywords = keywords;
		this.topKeywords = topKeywords;
		this.topics = topics;
	}

	public String getQueryContent() {
		return queryContent;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public Set<String> getTopKeywords() {
		return topKeywords;
	}

	public Map<Integer, TopicDetails> getTopics() {
		return topics;
	}
}
