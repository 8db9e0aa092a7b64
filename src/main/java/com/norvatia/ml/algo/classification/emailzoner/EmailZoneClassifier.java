package com.norvatia.ml.algo.classification.emailzoner;

public interface EmailZoneClassifier {
}
