package com.norvatia.ml.algo.classification.emailzoner;

public class EZCTrainer<T> {
}
