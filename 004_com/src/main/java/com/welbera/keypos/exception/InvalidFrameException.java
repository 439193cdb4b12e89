/*
 * Marks a command failure with the fixed MyCommandException error code -1.
 */
package com.welbera.keypos.exception;

public class InvalidFrameException extends MyCommandException {

	private static final long serialVersionUID = 1L;

	public InvalidFrameException() {
		super(-1);
	}
}
