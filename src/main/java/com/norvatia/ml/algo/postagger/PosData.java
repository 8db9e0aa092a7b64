/*
 * Immutable word and tag pair. toString joins them with an underscore, so the word runs with the
 * tag VBZ prints as runs_VBZ.
 */
package com.norvatia.ml.algo.postagger;

import java.io.Serializable;

/**
 * One word and its part-of-speech tag.
 */
public class PosData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String word;
	private final String tag;

	public PosData(String word, String tag) {
		this.word = word;
		this.tag = tag;
	}

	public String getWord() {
		return word;
	}

	public String getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return word + "_" + tag;
	}
}
