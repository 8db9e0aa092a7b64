/*
 * APTrainer calls createModel and APQuery calls runModel, each on a new AgentPredictorImpl.
 */
package com.norvatia.ml.algo.recommendation.agentpredictor;

import com.norvatia.ml.util.MLException;

/**
 * Learns which agents resolve which ticket keywords and ranks agents for query tickets.
 */
public interface AgentPredictor {

	void createModel(APTrainer apTrainer) throws MLException;

	void runModel(APQuery apQuery) throws MLException;
}
