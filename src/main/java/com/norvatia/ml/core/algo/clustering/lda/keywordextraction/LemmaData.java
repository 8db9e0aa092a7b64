/*
 * Immutable holder of one word with its part-of-speech tag and lemma; toString renders it as
 * word(lemma) : tag, e.g. "ran(run) : VBD".
 */
package com.norvatia.ml.core.algo.clustering.lda.keywordextraction;

public class LemmaData {
	private final String word;
	private final String tag;
	private final String lemma;
	
	public LemmaData(String word, String tag, String lemma) {
		this.word = word;
		this.tag = tag;
		this.lemma = lemma;
	}
	
	public String getWord() {
		return word;
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getLemma() {
		return lemma;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(word + "(" + lemma + ") : " + tag);
		
		return sb.toString();
	}
}
