package com.norvatia.ml.core.emailfeatureextractor.chainbuilder;

/**
 * Functional Interface defined for handling objects of type T in a chain
 */
@FunctionalInterface
public interface Handler<T> {

	/**
	 * Method to handle the objects of type T in the chain. 
	 * 
	 * @param object
	 * @return boolean - true, if the processing is success; false otherwise
	 */
	public boolean handle(T object);
}
