/*
 * Serves the optimiser through a small protocol. setParameters overwrites the topic vector and
 * clears the cache. getValue and getValueGradient both run compute, which fills value and gradient
 * in one pass over the words, and later calls at the same point reuse them. Row i of
 * wordEmbeddings and wordCounts[i] describe the same word; both arrays are kept by reference, and
 * only the start vector is copied.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

/**
 * The objective that fits one topic's vector in the word embedding space. The topic's
 * latent-feature word distribution is the softmax of the dot products of the topic vector t with
 * the word vectors w_i; with n_i the number of words i the topic holds in its latent-feature part
 * and N their total, the value minimised is the negative log-likelihood plus an L2 penalty:
 * <pre>
 *   f(t) = - sum_i n_i (t . w_i) + N log(sum_i exp(t . w_i)) + l2 |t|^2
 *   grad = - sum_i n_i w_i + N sum_i p_i w_i + 2 l2 t,   p_i = exp(t . w_i) / sum_j exp(t . w_j)
 * </pre>
 * It holds its own copy of the parameters, which the optimiser moves; getParameters copies them
 * out. Value and gradient are computed together and kept until the parameters change.
 */
public class TopicGradient {

	private final double[] parameters;
	private final int[] wordCounts;
	private final double[][] wordEmbeddings;
	private final double l2Regularizer;
	private final int totalCount;

	/**
	 * Cleared only by setParameters; true once compute has run at the current parameters.
	 */
	private boolean cached;
	private double value;
	/**
	 * A reused buffer; getValueGradient copies out of it, so callers never hold it.
	 */
	private final double[] gradient;

	public TopicGradient(double[] topicVector, int[] wordCounts, double[][] wordEmbeddings,
			double l2Regularizer) {
		this.parameters = topicVector.clone();
		this.wordCounts = wordCounts;
		this.wordEmbeddings = wordEmbeddings;
		this.l2Regularizer = l2Regularizer;
		int total = 0;
		for (int count : wordCounts) {
			total += count;
		}
		this.totalCount = total;
		this.gradient = new double[parameters.length];
	}

	public int getNumParameters() {
		return parameters.length;
	}

	/**
	 * Copies the current topic vector into buffer.
	 */
	public void getParameters(double[] buffer) {
		System.arraycopy(parameters, 0, buffer, 0, parameters.length);
	}

	public void setParameters(double[] values) {
		System.arraycopy(values, 0, parameters, 0, parameters.length);
		cached = false;
	}

	public double getValue() {
		compute();
		return value;
	}

	/**
	 * Copies the gradient at the current parameters into buffer.
	 */
	public void getValueGradient(double[] buffer) {
		compute();
		System.arraycopy(gradient, 0, buffer, 0, gradient.length);
	}

	/**
	 * Fills dotProd with t . w_i and expDotProd with exp(t . w_i) for every word i, and returns the
	 * sum of the exponentials (the softmax's partition function), unshifted.
	 */
	public double computePartitionFunction(double[] dotProd, double[] expDotProd) {
		// Works apart from compute and the cache. Because it does not shift, a dot product above
		// about 709 makes Math.exp return infinity. Both arrays need at least one slot per word.
		double sum = 0;
		for (int i = 0; i < wordEmbeddings.length; i++) {
			dotProd[i] = dot(parameters, wordEmbeddings[i]);
			expDotProd[i] = Math.exp(dotProd[i]);
			sum += expDotProd[i];
		}
		return sum;
	}

	private void compute() {
		if (cached) {
			return;
		}
		int words = wordEmbeddings.length;
		int dimension = parameters.length;
		double[] dots = new double[words];
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < words; i++) {
			dots[i] = dot(parameters, wordEmbeddings[i]);
			max = Math.max(max, dots[i]);
		}
		// log-sum-exp shifted by the largest dot product, so it neither overflows nor underflows
		double sumExp = 0;
		double[] expShifted = new double[words];
		for (int i = 0; i < words; i++) {
			expShifted[i] = Math.exp(dots[i] - max);
			sumExp += expShifted[i];
		}
		// Example: dot products 1000 and 999 would overflow exp, but shifted they give exp(0) = 1
		// and exp(-1) = 0.368, so the log partition is 1000 + log(1.368) = 1000.313.
		double logPartition = max + Math.log(sumExp);

		double result = totalCount * logPartition;
		for (int d = 0; d < dimension; d++) {
			gradient[d] = 2 * l2Regularizer * parameters[d];
			result += l2Regularizer * parameters[d] * parameters[d];
		}
		for (int i = 0; i < words; i++) {
			// N p_i - n_i is the coefficient of w_i in the gradient; a word whose expected count
			// equals its observed count adds nothing and is skipped below.
			double weight = totalCount * expShifted[i] / sumExp - wordCounts[i];
			result -= wordCounts[i] * dots[i];
			if (weight != 0) {
				double[] vector = wordEmbeddings[i];
				for (int d = 0; d < dimension; d++) {
					gradient[d] += weight * vector[d];
				}
			}
		}
		value = result;
		cached = true;
	}

	private static double dot(double[] a, double[] b) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += a[i] * b[i];
		}
		return sum;
	}
}
