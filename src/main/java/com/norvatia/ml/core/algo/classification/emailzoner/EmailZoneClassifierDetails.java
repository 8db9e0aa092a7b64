/*
 * Mutable holder that groups the data used by an email zone classifier: a DataFrame, an
 * EmailZonerData object, a path string and an RDD of labeled points. Each field stays null until
 * its setter is called, and getters return the stored references as they are.
 */
package com.norvatia.ml.core.algo.classification.emailzoner;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.sql.DataFrame;

public class EmailZoneClassifierDetails {
	
	private DataFrame nominalFrame;
	private EmailZonerData ezData;
	private String binaryFeaturePath;	
	/**
	 * Labeled points are the input form expected by Spark MLlib trainers.
	 */
	private JavaRDD<LabeledPoint> trainerData;
	
	public DataFrame getNominalFrame() {
		return nominalFrame;
	}
	public void setNominalFrame(DataFrame nominalFrame) {
		this.nominalFrame = nominalFrame;
	}
	public EmailZonerData getEzData() {
		return ezData;
	}
	public void setEzData(EmailZonerData ezData) {
		this.ezData = ezData;
	}
	public String getBinaryFeaturePath() {
		return binaryFeaturePath;
	}
	public void setBinaryFeaturePath(String binaryFeaturePath) {
		this.binaryFeaturePath = binaryFeaturePath;
	}
	public JavaRDD<LabeledPoint> getTrainerData() {
		return trainerData;
	}
	public void setTrainerData(JavaRDD<LabeledPoint> trainerData) {
		this.trainerData = trainerData;
	}

	
}
