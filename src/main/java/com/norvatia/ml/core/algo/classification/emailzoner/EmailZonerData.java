/*
 * Holds what training learns and querying reuses: the Scala category map per frame column, the
 * "column_category" names in vector order, and the positions of class entries in that list.
 * createModel writes it to disk beside the model and runModel reads it back.
 */
package com.norvatia.ml.core.algo.classification.emailzoner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import scala.collection.immutable.Map;

public class EmailZonerData implements Serializable {

	private Map immutablefeatureMap;
	private List<String> featureList = new ArrayList<>();
	private List<Integer> classificationLabelIndex = new ArrayList<>();

	public Map getImmutablefeatureMap() {
		return immutablefeatureMap;
	}

	public void setImmutablefeatureMap(Map immutablefeatureMap) {
		this.immutablefeatureMap = immutablefeatureMap;
	}

	public List<String> getFeatureList() {
		return featureList;
	}

	public void setFeatureList(List<String> featureList) {
		this.featureList = featureList;
	}

	public List<Integer> getClassificationLabelIndex() {
		return classificationLabelIndex;
	}

	public void setClassificationLabelIndex(List<Integer> classificationLabelIndex) {
		this.classificationLabelIndex = classificationLabelIndex;
	}

}
