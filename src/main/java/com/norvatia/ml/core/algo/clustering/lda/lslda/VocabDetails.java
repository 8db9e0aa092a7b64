/*
 * Holds a vocabulary word with its tf and df counts, its character length and an importance score
 * of tf divided by df, rounded to two decimals; there are no setters, and the getters are
 * protected.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class VocabDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String vocab;
	private Integer tf;
	private Long df;
	private int length;
	private BigDecimal vocabImp;

	public VocabDetails(String vocab, Integer tf, Long df) {
		this.vocab = vocab;
		this.tf = tf;
		this.df = df;
		this.length = vocab.length();
		// Example: tf 7 and df 2 give 3.5, stored as 3.50. A df of 0 makes the quotient infinite
		// or NaN, so new BigDecimal throws NumberFormatException, and a null tf or df throws on
		// unboxing.
		this.vocabImp = new BigDecimal((double) (tf) / df).setScale(2,
				RoundingMode.HALF_EVEN);
	}

	protected String getVocab() {
		return vocab;
	}

	protected Integer getTf() {
		return tf;
	}

	protected Long getDf() {
		return df;
	}

	protected int getLength() {
		return length;
	}

	protected BigDecimal getVocabImp() {
		return vocabImp;
	}

	@Override
	public String toString() {
		return "VocabDetails [vocab=" + vocab + ", tf=" + tf + ", df=" + df
				+ ", length=" + length + ", vocabImp=" + vocabImp + "]";
	}

}
