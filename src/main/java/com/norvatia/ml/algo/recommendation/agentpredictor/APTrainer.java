package com.norvatia.ml.algo.recommendation.agentpredictor;

public class APTrainer {
}
