package com.norvatia.ml.algo.clustering.lda.topicmodeling;

public interface TopicModeling {
}
