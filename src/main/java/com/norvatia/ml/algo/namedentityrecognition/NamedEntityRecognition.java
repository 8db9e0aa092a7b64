package com.norvatia.ml.algo.namedentityrecognition;

public interface NamedEntityRecognition {
}
