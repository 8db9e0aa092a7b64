/*
 * One operation: estimate densities for a KernelDensityQuery.
 */
package com.norvatia.ml.statistics.KDE;

import com.norvatia.ml.util.MLException;

/**
 * Kernel density estimation of a sample.
 */
public interface KernelDensityEstimation {

	void estimateDensity(KernelDensityQuery kdeQuery) throws MLException;
}
