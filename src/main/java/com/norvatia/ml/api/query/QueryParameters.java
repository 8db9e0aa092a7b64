/*
 * Query input for one trained model: the model id is fixed at construction, the query comes in one
 * of three forms, and optional flags tune individual algorithms. Each query setter also records
 * its form in queryType, so algorithms can branch on the number rather than on which field is
 * non-null. QueryFactory fills in the model details after loading them, and every setter returns
 * this for chaining.
 */
package com.norvatia.ml.api.query;

import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.storage.StorageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What to ask a trained model: one string, a list of strings or a file of lines, with the
 * options that some algorithms take.
 */
public class QueryParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The form a query comes in, with the number the algorithms compare getQueryType() to.
	 */
	public enum QueryType {
		STRING(1), LIST(2), FILE(3);

		private final int typeID;

		QueryType(int typeID) {
			this.typeID = typeID;
		}

		public int getTypeID() {
			return typeID;
		}
	}

	private final String modelID;
	private ModelDetails modelDetails;
	/**
	 * Zero, which matches no QueryType, until one of the three query setters runs. The last setter
	 * called decides the type, while values from earlier setters stay stored.
	 */
	private int queryType;
	private String queryString;
	private List<String> queryList;
	private String queryFilePath;
	private List<String> columnDropList;
	/**
	 * Starts as an empty list rather than null, so it can be read without a null check unless a
	 * caller sets null.
	 */
	private List<String> excludeList = new ArrayList<>();
	private int agentCount = 3;
	/**
	 * All three flags default to false.
	 */
	private boolean cleanData;
	private boolean calculateProbabilities;
	private boolean removeHTML;
	private StorageInfo storageInfo;

	public QueryParameters(String modelID) {
		this.modelID = modelID;
		// Storage info is derived from the model id here and can be replaced later through
		// setStorageInfo.
		this.storageInfo = new StorageInfo(modelID);
	}

	public String getModelID() {
		return modelID;
	}

	public ModelDetails getModelDetails() {
		return modelDetails;
	}

	/**
	 * QueryFactory calls this after ModelDetails.load and before it creates the query object.
	 */
	public QueryParameters setModelDetails(ModelDetails modelDetails) {
		this.modelDetails = modelDetails;
		return this;
	}

	/**
	 * 1 for a string, 2 for a list, 3 for a file: the form last set.
	 */
	public int getQueryType() {
		return queryType;
	}

	public String getQueryString() {
		return queryString;
	}

	public QueryParameters setQueryString(String queryString) {
		this.queryString = queryString;
		// E.g. setQueryList followed by setQueryString leaves both values stored, but getQueryType
		// then returns 1, the string form.
		this.queryType = QueryType.STRING.getTypeID();
		return this;
	}

	public List<String> getQueryList() {
		return queryList;
	}

	public QueryParameters setQueryList(List<String> queryList) {
		this.queryList = queryList;
		this.queryType = QueryType.LIST.getTypeID();
		return this;
	}

	public String getQueryFilePath() {
		return queryFilePath;
	}

	public QueryParameters setQueryFilePath(String queryFilePath) {
		this.queryFilePath = queryFilePath;
		this.queryType = QueryType.FILE.getTypeID();
		return this;
	}

	/**
	 * The data preparation steps of training that a query must repeat, or null.
	 */
	public List<String> getColumnDropList() {
		return columnDropList;
	}

	public QueryParameters setColumnDropList(List<String> columnDropList) {
		this.columnDropList = columnDropList;
		return this;
	}

	public List<String> getExcludeList() {
		return excludeList;
	}

	public QueryParameters setExcludeList(List<String> excludeList) {
		this.excludeList = excludeList;
		return this;
	}

	public int getAgentCount() {
		return agentCount;
	}

	public QueryParameters setAgentCount(int agentCount) {
		this.agentCount = agentCount;
		return this;
	}

	public boolean isCleanData() {
		return cleanData;
	}

	public QueryParameters setCleanData(boolean cleanData) {
		this.cleanData = cleanData;
		return this;
	}

	public boolean isCalculateProbabilities() {
		return calculateProbabilities;
	}

	public QueryParameters setCalculateProbabilities(boolean calculateProbabilities) {
		this.calculateProbabilities = calculateProbabilities;
		return this;
	}

	public boolean isRemoveHTML() {
		return removeHTML;
	}

	public QueryParameters setRemoveHTML(boolean removeHTML) {
		this.removeHTML = removeHTML;
		return this;
	}

	public StorageInfo getStorageInfo() {
		return storageInfo;
	}

	public QueryParameters setStorageInfo(StorageInfo storageInfo) {
		this.storageInfo = storageInfo;
		return this;
	}
}
