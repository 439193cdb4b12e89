/*
 * Marks a command failure with the fixed MyCommandException error code -2.
 */
package com.welbera.keypos.exception;

public class InvalidStateException extends MyCommandException {

	private static final long serialVersionUID = 1L;

	public InvalidStateException() {
		super(-2);
	}

}
