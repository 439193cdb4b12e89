/*
 * A CommException whose code is always BLUETOOTH_STATE_BUSY, -201.
 */
package com.welbera.keypos.exception;

/**
 * 连接状态异常<br/>
 * <br/>
 */
public class StateException extends CommException {

	private static final long serialVersionUID = 1L;

	public StateException() {
		super(CommException.BLUETOOTH_STATE_BUSY);
	}
}
