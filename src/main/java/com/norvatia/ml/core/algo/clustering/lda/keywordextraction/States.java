/*
 * States of the phrase machine: Init and JJ collect adjectives and nouns, an adjective after a
 * noun starts a new phrase, and other tags go to Fail, which flushes and restarts. E.g. JJ NN VB
 * JJ keeps the first two words, and the final adjective is discarded.
 */
package com.norvatia.ml.core.algo.clustering.lda.keywordextraction;

enum States implements State{
	Init{
		@Override
		public State next(StateInput list) {
			switch(list.read()) {
			case "JJ":
				list.addResult();
				return JJ;
			case "NN":
				list.addResult();
				return NN;
			case " ":
				return null;
			default:
				return Fail;
			}
		}		
	},
	JJ{
		@Override
		public State next(StateInput list) {
			switch(list.read()) {
			case "JJ":
				list.addResult();
				return JJ;
			case "NN":
				list.addResult();
				return NN;
			case " ":
				return null;
			default:
				return Fail;
			}
		}		
	},
	/**
	 * Flushes before adding the adjective, so the noun phrase is kept and the adjective opens the
	 * next one.
	 */
	NN{
		@Override
		public State next(StateInput list) {
			switch(list.read()) {
			case "JJ":
				list.flush();
				list.addResult();
				return Init;
			case "NN":
				list.addResult();
				return NN;
			case " ":
				return null;
			
			default:
				return Fail;
			}
		}		
	},
	/**
	 * Reads nothing; flush sees the tag of the word before the rejected one.
	 */
	Fail{
		@Override
		public State next(StateInput list) {
			list.flush();
			
			return Init;
		}
	}
}
