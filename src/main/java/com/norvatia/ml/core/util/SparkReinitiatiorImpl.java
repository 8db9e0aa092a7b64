/*
 * Resets Spark state on request by reinitiating the SparkUtils singleton, then calling getInstance
 * on it again.
 */
package com.norvatia.ml.core.util;

import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.SparkInitiator;

public class SparkReinitiatiorImpl implements SparkInitiator {

	public void reinit() throws MLException {
		SparkUtils.getInstance().reinitiateInstance();
		SparkUtils.getInstance();
	}

}
