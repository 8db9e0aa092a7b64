package com.norvatia.ml.algo.clustering.lda.topicmodeling;

public class TMQuery {
}
