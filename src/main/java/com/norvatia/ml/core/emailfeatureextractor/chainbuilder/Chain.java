package com.norvatia.ml.core.emailfeatureextractor.chainbuilder;

/**
 * This is the Chain FI ( FI = Functional Interface ). The only method defined is
 * 'handle', to process the objects in the chain.
 */
public interface Chain<T> {

	/**
	 * Results are written into arg; nothing is returned to the caller.
	 */
	public void handle(T arg);

}
