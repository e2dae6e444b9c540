/*
 * Unchecked exception for this library's failures; callers may supply a message, a cause, or both,
 * and need not declare it.
 */
package com.torberel.sc.analysis.exceptions;

public class AnalysisException extends RuntimeException {

	private static final long serialVersionUID = -2912559384646531479L;

	public AnalysisException(String detailMessage) {
		super(detailMessage);
	}

	public AnalysisException(Throwable throwable) {
		super(throwable);
	}

	public AnalysisException(String message, Throwable cause) {
		super(message, cause);
	}

}
