package com.norvatia.ml.algo.recommendation.agentpredictor;

public interface AgentPredictor {
}
