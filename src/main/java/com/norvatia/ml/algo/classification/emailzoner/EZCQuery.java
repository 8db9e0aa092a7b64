package com.norvatia.ml.algo.classification.emailzoner;

public class EZCQuery {
}
