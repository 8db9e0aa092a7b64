/*
 * Contract for computing column statistics for a SummaryReportQuery.
 */
package com.norvatia.ml.statistics.summaryreport;

import com.norvatia.ml.util.MLException;

/**
 * Column statistics of numeric data.
 */
public interface SummaryReport {

	void runModel(SummaryReportQuery query) throws MLException;
}
