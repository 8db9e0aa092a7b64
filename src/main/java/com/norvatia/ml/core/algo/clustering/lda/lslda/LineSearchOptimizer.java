/*
 * Called by LimitedMemoryBFGS on every iteration. Each trial point is written into the
 * TopicGradient with setParameters and the value is read there, so the function ends at whichever
 * point the return value or the exception describes.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

/**
 * Backtracking line search with the Armijo (sufficient decrease) condition: from x along a descent
 * direction d, it accepts the first step a with f(x + a d) <= f(x) + C1 a (g . d), shrinking a by
 * the minimiser of the quadratic through f(x), its slope and the last trial, kept between a tenth
 * and a half of the last step. It leaves the function at the accepted point.
 */
public class LineSearchOptimizer {

	private static final double C1 = 1e-4;
	private static final int MAX_TRIALS = 60;

	private final TopicGradient function;

	public LineSearchOptimizer(TopicGradient function) {
		this.function = function;
	}

	/**
	 * @param x the current point, where the function's value is fx and its gradient g
	 * @param direction a descent direction (g . direction < 0)
	 * @param initialStep the first step tried
	 * @return the accepted step; the function's parameters are then x + step * direction
	 * @throws IllegalStateException if direction is not a descent direction or no step decreases
	 *         the value enough; the function's parameters are then x again
	 */
	public double search(double[] x, double fx, double[] g, double[] direction, double initialStep) {
		double slope = 0;
		for (int i = 0; i < x.length; i++) {
			slope += g[i] * direction[i];
		}
		// Written as !(slope < 0) so that a NaN slope is rejected too.
		if (!(slope < 0)) {
			throw new IllegalStateException("Line search needs a descent direction, slope " + slope);
		}
		double[] trial = new double[x.length];
		double step = initialStep;
		for (int t = 0; t < MAX_TRIALS; t++) {
			for (int i = 0; i < x.length; i++) {
				trial[i] = x[i] + step * direction[i];
			}
			function.setParameters(trial);
			double value = function.getValue();
			// With C1 = 1e-4, only a small fraction of the decrease the slope promises is
			// required.
			if (value <= fx + C1 * step * slope) {
				return step;
			}
			double next;
			if (Double.isNaN(value) || Double.isInfinite(value)) {
				next = 0.1 * step;
			} else {
				// minimiser of q(a) = fx + slope a + c a^2 through (step, value)
				next = -slope * step * step / (2 * (value - fx - slope * step));
				// The Armijo test has just failed, so value - fx - slope*step is positive and the
				// raw minimiser is positive. Example: fx = 10, slope = -4, step = 1 and value = 12
				// give 4 / 12 = 0.333, which lies inside [0.1, 0.5] and is tried next.
				next = Math.max(0.1 * step, Math.min(0.5 * step, next));
			}
			step = next;
		}
		function.setParameters(x);
		throw new IllegalStateException("Line search found no step that decreases the value");
	}
}
