/*
 * Contract for turning raw text into sentences and then into token lists, with each step given a
 * model file path by the caller.
 */
package com.norvatia.ml.algo.wordprediction;

import com.norvatia.ml.util.MLException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;

/**
 * Sentence splitting and tokenizing of the text that word prediction learns from.
 */
public interface WordPrediction {

	String[] detectSentences(String strContent, String strSentenceModelPath) throws MLException;

	LinkedList<ArrayList<String>> getTokenizedSentences(String[] strArrSentences, Set<String> hashSetProfaneWords,
			String strTokenModelPath) throws MLException;
}
