/*
 * Three entry points for cleaning. The query form returns nothing and takes a query object. The
 * Spark DataFrame form returns a list of strings. The subject-and-content form returns one string.
 */
package com.norvatia.ml.textanalysis.emailcontentcleaner;

import com.norvatia.ml.util.MLException;

import java.util.List;

import org.apache.spark.sql.DataFrame;

/**
 * Cleans mail text: removes quoted replies and signatures, noise sentences and e-mail addresses
 * and URLs.
 */
public interface EmailContentCleaner {

	void runModel(ECCQuery<?> eccQuery) throws MLException;

	List<String> runModel(DataFrame dataFrame) throws MLException;

	String runModel(String subject, String content) throws MLException;
}
