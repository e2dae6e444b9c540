/*
 * Unchecked exception built from a message only; APPLICATION_CONTEXT_IS_NULL is a prepared message
 * for a missing application context.
 */
package com.torberel.sc.analysis.exceptions;

public class GlobalException extends RuntimeException {

	private static final long serialVersionID = 1L;

	public static final String APPLICATION_CONTEXT_IS_NULL = "Application context is null";

	public GlobalException(String detailMessage) {
		super(detailMessage);
	}

}
