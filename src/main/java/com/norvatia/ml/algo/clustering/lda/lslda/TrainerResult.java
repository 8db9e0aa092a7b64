/*
 * Wraps the per-topic word weights from training in one settable map, stored by reference and null
 * until set; the setter returns this for chaining.
 */
package com.norvatia.ml.algo.clustering.lda.lslda;

import java.io.Serializable;
import java.util.Map;

/**
 * Result of latent-space LDA training: the weighted top words of each topic, topics numbered from
 * 1.
 */
public class TrainerResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<Integer, Map<String, Double>> topicWeightageMap;

	public Map<Integer, Map<String, Double>> getTopicWeightageMap() {
		return topicWeightageMap;
	}

	public TrainerResult setTopicWeightageMap(Map<Integer, Map<String, Double>> topicWeightageMap) {
		this.topicWeightageMap = topicWeightageMap;
		return this;
	}
}
