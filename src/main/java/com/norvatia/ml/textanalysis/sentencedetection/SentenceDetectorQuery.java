/*
 * Each constructor fixes dataType and sets only the matching field, leaving the other two null, so
 * readers should branch on getDataType before calling getData, getList or getPath. runQuery uses
 * the SentenceDetectorImpl instance from getInstance rather than creating a new one.
 * getQueryResult casts the stored result.
 */
package com.norvatia.ml.textanalysis.sentencedetection;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.core.textanalysis.sentencedetection.SentenceDetectorImpl;
import com.norvatia.ml.util.MLException;

import java.io.File;
import java.util.List;

/**
 * Sentence detection of one text (data type 1), a list of texts (2) or the lines of a file (3).
 */
public class SentenceDetectorQuery extends Query {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and set once by the chosen constructor; the other fields have no setters.
	 */
	private final int dataType;
	private String data;
	private List<String> list;
	private File path;

	public SentenceDetectorQuery(String data) {
		this.dataType = 1;
		this.data = data;
	}

	public SentenceDetectorQuery(List<String> list) {
		this.dataType = 2;
		this.list = list;
	}

	public SentenceDetectorQuery(File path) {
		this.dataType = 3;
		this.path = path;
	}

	public int getDataType() {
		return dataType;
	}

	public String getData() {
		return data;
	}

	public List<String> getList() {
		return list;
	}

	public File getPath() {
		return path;
	}

	@Override
	public void runQuery() throws MLException {
		SentenceDetectorImpl.getInstance().detectSentences(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
