package com.norvatia.ml.textanalysis.sentencedetection;

public interface SentenceDetector {
}
