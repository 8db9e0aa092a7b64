/*
 * Static helpers for the doc2vec classifier. They convert vectors, average Word2Vec word vectors
 * into one document vector, and turn keyword lists into index strings or index-to-keyword maps
 * through a keyword-to-index map. They also copy Scala tuple arrays into an ordered Java map.
 */
package com.norvatia.ml.core.algo.classification.doc2vec;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.spark.mllib.feature.Word2VecModel;

import scala.Tuple2;

public class Doc2VecUtils {

	protected static float[] doubleToFloatConv(double[] doubleArray) {
		float[] floatArray = new float[doubleArray.length];
		for (int i = 0; i < doubleArray.length; i++) {
			floatArray[i] = (float) doubleArray[i];
		}
		return floatArray;
	}

	/**
	 * Sums each known word's vector and divides by the count of words that were added, e.g.
	 * vectors [1,2] and [3,4] with dimension 2 give [2,3]; an empty list or one with no known
	 * words divides 0.0 by 0, so every entry becomes NaN.
	 */
	protected static double[] calcAvgVec(Word2VecModel wordVecModel, List<String> dataiter, int dimension) {
		double[] avgVec = new double[dimension];
		int size = 0;
		for (String word : dataiter) {
			// words the model cannot transform are skipped
			try {
				double[] wordDblVec = wordVecModel.transform(word).toArray();
				for (int i = 0; i < dimension; i++) {
					avgVec[i] = avgVec[i] + wordDblVec[i];
				}
				size++;
			} catch (Exception e) {
			}

		}

		for (int i = 0; i < dimension; i++) {
			avgVec[i] = avgVec[i] / size;
		}

		return avgVec;
	}

	protected static String joinKeywords(final List<String> keywords, final Map<String, String> stringToIndexMap) {

		// Duplicates are dropped before lookup and unmapped keywords are filtered out, e.g.
		// [a,b,a,z] with a→0 and b→3 gives "0,3"; an empty list gives "".
		return keywords.stream().distinct().map(cat -> stringToIndexMap.get(cat)).filter(cat -> cat != null)
				.collect(Collectors.joining(","));
	}

	/**
	 * Inverse view of stringToIndexMap limited to the given keywords; if two keywords share an
	 * index, the one later in the list overwrites the earlier.
	 */
	protected static Map<String, String> getIndexToKeywordMap(final List<String> keywords,
			final Map<String, String> stringToIndexMap) {
		Map<String, String> indexToKeywordMap = new HashMap<>();
		keywords.stream().distinct().forEach(keyword -> {
			String index = stringToIndexMap.get(keyword);
			if (index != null) {
				indexToKeywordMap.put(index, keyword);
			}
		});

		return indexToKeywordMap;

	}

	/**
	 * Keeps the array's order; a repeated key keeps its first position but takes the last value.
	 */
	protected static LinkedHashMap<String, Object> convertIntoJavaTuple(Tuple2<String, Object>[] tuples) {
		LinkedHashMap<String, Object> resultMap = new LinkedHashMap<>();

		for (Tuple2<String, Object> tuple : tuples) {
			resultMap.put(tuple._1(), tuple._2());
		}
		return resultMap;
	}
}
