/*
 * A checked exception that logs its message at WARNING level through the class logger each time
 * one is constructed, whether or not a caller catches it.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LdaWithVectorInValidException extends Exception {

	private static final Logger LOGGER = Logger
			.getLogger(LdaWithVectorInValidException.class.getName());

	private static final long serialVersionUID = -8583668998258540918L;

	public LdaWithVectorInValidException(String message) {
		super(message);
		LOGGER.log(Level.WARNING, message);
	}

}
