/*
 * A CommException whose code is always BLUETOOTH_IS_TIMEOUT, -601.
 */
package com.welbera.keypos.exception;

/**
 * 指令超时<br/>
 * <br/>
 */
public class TimeoutException extends CommException {

	private static final long serialVersionUID = 1L;

	public TimeoutException() {
		super(CommException.BLUETOOTH_IS_TIMEOUT);
	}
}
