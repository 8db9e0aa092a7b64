/*
 * Holds how many values to generate and over how many partitions, and hands the run to a new
 * RandomDataGenerationImpl.
 */
package com.norvatia.ml.statistics.RDG;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.core.statistics.RDG.RandomDataGenerationImpl;
import com.norvatia.ml.util.MLException;

/**
 * Generates values of a normal distribution with mean 1 and standard deviation 2.
 */
public class RandomDataGenerationQuery extends Query {

	private static final long serialVersionUID = 1L;

	private final int numDouble;
	private final int numPartition;

	public RandomDataGenerationQuery(int numDouble, int numPartition) {
		this.numDouble = numDouble;
		this.numPartition = numPartition;
	}

	public int getNumDouble() {
		return numDouble;
	}

	public int numPartition() {
		return numPartition;
	}

	@Override
	public void runQuery() throws MLException {
		new RandomDataGenerationImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		// The cast requires the run to have stored this package's QueryResult; any other type
		// throws ClassCastException.
		return (QueryResult) super.getQueryResult();
	}
}
