/*
 * Wraps an AlgorithmParameters subclass, and the type parameter lets getAlgorithmParams return the
 * caller's own type without a cast. runQuery passes the query to EmailContentCleanerImpl.
 * getQueryResult casts the stored result to this package's QueryResult.
 */
package com.norvatia.ml.textanalysis.emailcontentcleaner;

import com.norvatia.ml.api.query.Query;
import com.norvatia.ml.core.nlp.EmailContentCleanerImpl;
import com.norvatia.ml.util.MLException;

/**
 * Cleans the data points that its algorithm parameters carry; needs no trained model of its own.
 *
 * @param <T> the kind of algorithm parameters that carry the data points
 */
public class ECCQuery<T extends AlgorithmParameters> extends Query {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; null is not replaced.
	 */
	private final T algorithmParams;

	public ECCQuery(T algorithmParams) {
		this.algorithmParams = algorithmParams;
	}

	public T getAlgorithmParams() {
		return algorithmParams;
	}

	@Override
	public void runQuery() throws MLException {
		new EmailContentCleanerImpl().runModel(this);
	}

	@Override
	public QueryResult getQueryResult() throws MLException {
		return (QueryResult) super.getQueryResult();
	}
}
