/*
 * Keeps one shared, fixed list of the Algorithm constants treated as classification, so callers
 * can test membership with contains. Arrays.asList gives a fixed-size list, so add and remove
 * throw UnsupportedOperationException, and every caller gets the same instance.
 */
package com.norvatia.ml.util;

import com.norvatia.ml.api.train.Algorithm;

import java.util.Arrays;
import java.util.List;

public class ListUtils {

	private static final List<Algorithm> CLASSIFICATION_ALGORITHMS = Arrays.asList(
			Algorithm.LOGISTICS_REGRESSION, Algorithm.RANDOM_FOREST_CLASSIFICATION,
			Algorithm.GRADIENT_BOOST_CLASSIFICATION, Algorithm.NAIVE_BAYES_CLASSIFICATION,
			Algorithm.EMAIL_ZONE_CLASSIFIER, Algorithm.DOC2VEC_CLASSIFIER);

	/**
	 * The algorithms whose label column is a class, not a number.
	 */
	public static List<Algorithm> getClassificationAlgorithms() {
		return CLASSIFICATION_ALGORITHMS;
	}
}
