/*
 * One step of the phrase machine: reads from the StateInput and returns the next state, or null to
 * stop.
 */
package com.norvatia.ml.core.algo.clustering.lda.keywordextraction;

interface State {

	public State next(StateInput list);
}
