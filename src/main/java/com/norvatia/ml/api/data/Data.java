/*
 * Contract of a loaded data set. DataProcessor.getDataObject creates the implementation and calls
 * readData once. After that, callers read its summary and apply cleaning, sampling, reduction and
 * feature steps to it in place, before fetching rows or a DataFrame.
 */
package com.norvatia.ml.api.data;

import com.norvatia.ml.util.MLException;

import java.util.HashMap;
import java.util.List;

/**
 * The data set of a training run, read once by its DataProcessor, with the preparation steps
 * that can be applied to it before training.
 */
public interface Data {

	/**
	 * In the shown code this is called only by DataProcessor.getDataObject, before the object is
	 * cached.
	 */
	void readData(DataProcessor dataProcess) throws MLException;

	HashMap<String, String> getDataSummary();

	void doPCA(int pcCount) throws MLException;

	/**
	 * The method is passed as a CorrelationType rather than as the free string that
	 * AlgorithmParameters holds.
	 */
	void doCorrelation(double threshold, CorrelationType correlationType) throws MLException;

	/**
	 * SampleBy selects the exact or the approximate form of stratified sampling.
	 */
	void doStratifiedSampling(double fraction, SampleBy sampleBy) throws MLException;

	List<String> getProcessedListData() throws MLException;

	void replaceNullValue(double value) throws MLException;

	void removeNullData() throws MLException;

	void replaceStringNullValue(String value) throws MLException;

	void removeAndReplaceNull() throws MLException;

	void replaceNegativeWithPositive() throws MLException;

	void removeSymbol(String find) throws MLException;

	void replaceNullWithFrequentItem() throws MLException;

	void replaceNegativeWithMean() throws MLException;

	void replaceNullWithMean() throws MLException;

	void sortByFeatures(List<Integer> colNos);

	List<String> getDataprocessList();

	/**
	 * The data as a Spark DataFrame.
	 */
	Object getDataFrame() throws MLException;

	HashMap<Integer, Integer> constructCategorialFeaturesHashMap(String dataSetPropPath) throws MLException;

	void setCategoricalColumns(List<Integer> columns) throws MLException;

	List<Integer> getCategoricalColumns();

	HashMap<Integer, List<String>> fillUsingPredictiveModel(List<Integer> columnList) throws MLException;
}
