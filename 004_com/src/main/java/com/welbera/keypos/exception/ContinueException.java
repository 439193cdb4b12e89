/*
 * Signals an incomplete response, keeping the bytes received so far and the length still to
 * continue with.
 */
package com.welbera.keypos.exception;

/**
 * 
 *         数据不完整异常類
 */
public class ContinueException extends Exception{

	private static final long serialVersionUID = 1L;

	private byte[] receivedData;

	private int continueLength;

	public ContinueException(byte[] receivedData, int continueLength) {
		// An empty array leaves receivedData null, so getReceivedData then returns null rather
		// than an empty array.
		if (receivedData.length > 0) {
			this.receivedData = new byte[receivedData.length];
			System.arraycopy(receivedData, 0, this.receivedData, 0,
					receivedData.length);
		}
		this.continueLength = continueLength;
	}

	/**
	 * 获取指令继续发送长度<br/>
	 * <br/>
	 * 
	 * @return 继续发送长度
	 */
	public int getContinueLength() {
		return continueLength;
	}

	/**
	 * 接收的返回数据<br/>
	 * <br/>
	 * 
	 * @return 接收的数据
	 */
	public byte[] getReceivedData() {
		// Returns the internal copy itself, so a caller's changes alter the stored bytes.
		return receivedData;
	}
}
