/*
 * Checks that the limited-memory BFGS optimizer fits a two-dimensional topic vector to three word
 * counts when driven by a topic gradient with a zero penalty. The fitted parameters are then read
 * back from that gradient object, because it holds the state the optimizer updates.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LimitedMemoryBFGSTest {

	/**
	 * Word vectors (0,0), (1,0), (0,1) and counts 1, 2, 5: without a penalty the softmax fits the
	 * counts exactly, so the topic vector must reach (ln 2, ln 5) and the word probabilities
	 * 1/8, 2/8, 5/8.
	 */
	@Test
	public void topicVectorReachesTheMaximumLikelihoodFit() {
		double[][] embeddings = { { 0, 0 }, { 1, 0 }, { 0, 1 } };
		TopicGradient grad = new TopicGradient(new double[2], new int[] { 1, 2, 5 }, embeddings, 0);
		// The same gradient object goes to both the optimizer and its line search, so both read
		// and move one shared parameter vector.
		LimitedMemoryBFGS lbfgs = new LimitedMemoryBFGS(grad, 1e-6, new LineSearchOptimizer(grad), 100);

		assertTrue(lbfgs.optimize());

		double[] topic = new double[2];
		grad.getParameters(topic);
		assertEquals(Math.log(2), topic[0], 1e-6);
		assertEquals(Math.log(5), topic[1], 1e-6);
		double[] dot = new double[3];
		double[] exp = new double[3];
		// The partition function sums exp of each word's dot product with the topic: exp(0) +
		// exp(ln 2) + exp(ln 5) = 1 + 2 + 5 = 8, and each word's term is left in exp.
		double sum = grad.computePartitionFunction(dot, exp);
		assertEquals(1 + 2 + 5, sum, 1e-6);
		assertEquals(5.0 / 8, exp[2] / sum, 1e-6);
	}
}
