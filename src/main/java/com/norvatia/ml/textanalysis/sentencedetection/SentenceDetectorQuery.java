package com.norvatia.ml.textanalysis.sentencedetection;

public class SentenceDetectorQuery {
}
