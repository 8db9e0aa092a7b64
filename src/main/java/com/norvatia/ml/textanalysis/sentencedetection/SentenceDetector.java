/*
 * Contract for running sentence detection on a SentenceDetectorQuery.
 */
package com.norvatia.ml.textanalysis.sentencedetection;

import com.norvatia.ml.util.MLException;

/**
 * Splits texts into sentences.
 */
public interface SentenceDetector {

	void detectSentences(SentenceDetectorQuery sdQuery) throws MLException;
}
