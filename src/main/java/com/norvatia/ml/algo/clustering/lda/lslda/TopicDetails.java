/*
 * Builds one topic's view of a query document by copying the topic's word order from the weightage
 * map and keeping the document words found among them.
 */
package com.norvatia.ml.algo.clustering.lda.lslda;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One topic's share of a query document: the topic id (from 1), its probability in percent, the
 * topic's words by descending weight as they stood when the document was queried, and the words of
 * the document that are among them.
 */
public class TopicDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int topicId;
	private final double probability;
	private final List<String> topicWords;
	private final List<String> matchingWords;

	public TopicDetails(int topicId, double probability,
			Map<Integer, Map<String, Double>> topicWeightageMap, List<String> keywords) {
		this.topicId = topicId;
		this.probability = probability;
		// A topic id missing from the map gives an empty, unmodifiable word list and so no
		// matches.
		Map<String, Double> weightage = topicWeightageMap.get(topicId);
		// Copying the key set fixes the order and contents, so later updates to the weightage map
		// do not change this object.
		this.topicWords = weightage == null ? Collections.<String> emptyList()
				: new ArrayList<String>(weightage.keySet());
		this.matchingWords = new ArrayList<String>();
		for (String word : topicWords) {
			// Matches keep the topic's word order, not the document's: topic words [mail, send,
			// meet] with keywords [meet, mail] give [mail, meet], and repeats in keywords add
			// nothing.
			if (keywords.contains(word)) {
				matchingWords.add(word);
			}
		}
	}

	public int getTopicId() {
		return topicId;
	}

	public double getProbability() {
		return probability;
	}

	public List<String> getTopicWords() {
		return topicWords;
	}

	public List<String> getMatchingWords() {
		return matchingWords;
	}
}
