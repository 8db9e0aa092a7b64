/*
 * Cursor over one line's tagged words for the States machine; it buffers the current phrase,
 * remembers the previous tag and, on flush, moves the phrase into the result unless it ended on an
 * adjective.
 */
package com.norvatia.ml.core.algo.clustering.lda.keywordextraction;

import com.norvatia.ml.algo.postagger.PosData;

import java.util.ArrayList;
import java.util.List;

class StateInput {
	private List<PosData> input;
	private int current;
	private PosData currentData;
	
	private List<String> keyphrase;
	private List<String> result;
	private String lastTag = "";
	
	public StateInput(List<PosData> input){
		this.input = input;
		keyphrase = new ArrayList<String>();
		result = new ArrayList<String>();
	}
	
	/**
	 * Returns the first two characters of the next tag, so every tag needs at least two; at the
	 * end it flushes and returns " ". lastTag comes from the word read before, not the one
	 * returned.
	 */
	String read() {
		
		if(current != 0) {
			lastTag = currentData.getTag();
		}
		
		if(input.size() == current) {
			flush();
			return " ";
		}
		
		currentData = input.get(current++);	
		return currentData.getTag().substring(0, 2);
	}
	
	void addResult() {
		keyphrase.add(currentData.getWord());
	}
		
	void flush() {
		
		// a phrase ending with an adjective is discarded
		if(lastTag.startsWith("JJ")) {
			keyphrase.clear();
		}

		
		if(!keyphrase.isEmpty()) {
			result.add(String.join(" ",keyphrase));
			keyphrase.clear();
		}
		
	}
	
	//when it just finish
	List<String> getResult(){
		return result;
	}
}
