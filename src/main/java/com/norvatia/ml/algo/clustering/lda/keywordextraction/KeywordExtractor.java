/*
 * Both steps report failure through MLException; execute returns the mail's scored phrases wrapped
 * in a QueryResult.
 */
package com.norvatia.ml.algo.clustering.lda.keywordextraction;

import com.norvatia.ml.api.datapoint.MailDataPoint;
import com.norvatia.ml.util.MLException;

/**
 * Extracts the scored key phrases of a mail with RAKE: createModel prepares the extractor from
 * the executor's settings, execute then runs on one mail.
 */
public interface KeywordExtractor {

	void createModel(KEExecutor executor) throws MLException;

	QueryResult execute(MailDataPoint data) throws MLException;
}
