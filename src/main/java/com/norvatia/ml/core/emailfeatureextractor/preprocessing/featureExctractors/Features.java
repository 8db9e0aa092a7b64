package com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;

/**
 * Base class for all the features.
 */
public abstract class Features {
	
	/**
	 * gets the handle.
	 * 
	 * @return Handler<Context>
	 */
	public abstract Handler<Context> getHandle() ;		
}
