/*
 * Minimises the function in place. optimize reads the start point, value and gradient from the
 * TopicGradient. Each iteration hands a direction to the LineSearchOptimizer, which leaves the
 * function's parameters at the accepted point, and the new point, value and gradient are read back
 * from there. The pairs s = x_new - x and y = g_new - g sit in three deques kept in step, newest
 * first, and they survive between calls of optimize on one instance.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Limited-memory BFGS minimiser of a TopicGradient. Each iteration builds a quasi-Newton direction
 * from the last MEMORY steps and gradient changes (the two-loop recursion, scaled by s.y / y.y),
 * takes a step along it with the line search, and stops once the gradient's norm is at most the
 * tolerance, the value no longer decreases, or after the given number of iterations. The first step, and any step after a failed
 * line search, goes along the negative gradient.
 */
public class LimitedMemoryBFGS {

	/**
	 * The number of (s, y) pairs kept; storing a sixth drops the oldest.
	 */
	private static final int MEMORY = 5;

	private final TopicGradient function;
	private final double tolerance;
	private final LineSearchOptimizer lineSearch;
	private final int maxIterations;

	private final Deque<double[]> steps = new ArrayDeque<double[]>();
	private final Deque<double[]> gradientChanges = new ArrayDeque<double[]>();
	/**
	 * 1 / (s . y) of each pair, at the same position as its s and y.
	 */
	private final Deque<Double> rhos = new ArrayDeque<Double>();

	public LimitedMemoryBFGS(TopicGradient function, double tolerance,
			LineSearchOptimizer lineSearch, int maxIterations) {
		this.function = function;
		this.tolerance = tolerance;
		this.lineSearch = lineSearch;
		this.maxIterations = maxIterations;
	}

	/**
	 * Moves the function's parameters to the minimum.
	 *
	 * @return true if the gradient norm fell to the tolerance, false if it stopped before
	 * @throws IllegalStateException if the value is not finite at the start, or no step along the
	 *         negative gradient decreases it
	 */
	public boolean optimize() {
		int n = function.getNumParameters();
		double[] x = new double[n];
		double[] g = new double[n];
		function.getParameters(x);
		double fx = function.getValue();
		function.getValueGradient(g);
		if (Double.isNaN(fx) || Double.isInfinite(fx)) {
			throw new IllegalStateException("Objective is not finite at the start: " + fx);
		}
		double[] newX = new double[n];
		double[] newG = new double[n];
		for (int iteration = 0; iteration < maxIterations; iteration++) {
			double gradientNorm = Math.sqrt(dot(g, g));
			if (gradientNorm <= tolerance) {
				return true;
			}
			double[] direction = direction(g);
			// With no memory the direction is -g, so this first trial moves a distance of at most
			// 1; for example, a gradient norm of 4 gives a step of 0.25. With memory the
			// quasi-Newton direction is already scaled, so the full step 1 is tried.
			double initialStep = steps.isEmpty() ? Math.min(1.0, 1.0 / gradientNorm) : 1.0;
			try {
				lineSearch.search(x, fx, g, direction, initialStep);
			} catch (IllegalStateException e) {
				// A failed search along -g means no descent was found, so optimize ends. After a
				// quasi-Newton direction, the pairs are dropped instead, and the next iteration
				// retries along -g from the same point. That retry still counts toward
				// maxIterations.
				if (steps.isEmpty()) {
					throw e;
				}
				clearMemory();
				continue;
			}
			function.getParameters(newX);
			double newF = function.getValue();
			function.getValueGradient(newG);
			double[] s = new double[n];
			double[] y = new double[n];
			for (int i = 0; i < n; i++) {
				s[i] = newX[i] - x[i];
				y[i] = newG[i] - g[i];
			}
			// A pair that fails the curvature test below is not stored, but the point still
			// advances.
			double sy = dot(s, y);
			// the update keeps the inverse Hessian estimate positive definite only when s.y > 0
			if (sy > 1e-10 * Math.sqrt(dot(s, s) * dot(y, y))) {
				if (steps.size() == MEMORY) {
					steps.removeLast();
					gradientChanges.removeLast();
					rhos.removeLast();
				}
				steps.addFirst(s);
				gradientChanges.addFirst(y);
				rhos.addFirst(1.0 / sy);
			}
			// The new point is kept even when the loop then stops, so x stays equal to the
			// function's parameters.
			System.arraycopy(newX, 0, x, 0, n);
			System.arraycopy(newG, 0, g, 0, n);
			// no decrease left at machine precision: further iterations cannot move
			if (newF >= fx) {
				break;
			}
			fx = newF;
		}
		// Reached after maxIterations (with zero the loop is skipped) or after the no-decrease
		// stop; the result judges the gradient at the last point.
		return Math.sqrt(dot(g, g)) <= tolerance;
	}

	/**
	 * The two-loop recursion: -H g, with H the inverse Hessian estimate of the stored pairs (newest
	 * first), or -g when none are stored.
	 */
	private double[] direction(double[] g) {
		int n = g.length;
		double[] q = g.clone();
		int m = steps.size();
		double[] alphas = new double[m];
		Iterator<double[]> sIt = steps.iterator();
		Iterator<double[]> yIt = gradientChanges.iterator();
		Iterator<Double> rhoIt = rhos.iterator();
		for (int j = 0; j < m; j++) {
			double[] s = sIt.next();
			double[] y = yIt.next();
			// First loop, newest pair to oldest: alphas[j] belongs to the j-th newest pair.
			alphas[j] = rhoIt.next() * dot(s, q);
			for (int i = 0; i < n; i++) {
				q[i] -= alphas[j] * y[i];
			}
		}
		if (m > 0) {
			double[] s = steps.peekFirst();
			double[] y = gradientChanges.peekFirst();
			// The scaling is gamma = s.y / y.y of the newest pair, which is positive because every
			// stored pair passed the curvature test.
			double gamma = dot(s, y) / dot(y, y);
			for (int i = 0; i < n; i++) {
				q[i] *= gamma;
			}
		}
		Iterator<double[]> sBack = steps.descendingIterator();
		Iterator<double[]> yBack = gradientChanges.descendingIterator();
		Iterator<Double> rhoBack = rhos.descendingIterator();
		// Walks the deques backwards, oldest to newest, so j names the same pair it named in the
		// first loop.
		for (int j = m - 1; j >= 0; j--) {
			double[] s = sBack.next();
			double[] y = yBack.next();
			double beta = rhoBack.next() * dot(y, q);
			for (int i = 0; i < n; i++) {
				q[i] += (alphas[j] - beta) * s[i];
			}
		}
		for (int i = 0; i < n; i++) {
			q[i] = -q[i];
		}
		return q;
	}

	private void clearMemory() {
		steps.clear();
		gradientChanges.clear();
		rhos.clear();
	}

	private static double dot(double[] a, double[] b) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += a[i] * b[i];
		}
		return sum;
	}
}
