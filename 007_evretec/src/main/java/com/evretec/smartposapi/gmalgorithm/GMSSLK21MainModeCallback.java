package com.evretec.smartposapi.gmalgorithm;

/**
 * 国密SSL: the K21 events of one GM-SSL session (key negotiation in K21 "main mode"), handed to
 * the host, which carries the data to and from the server.
 */
public interface GMSSLK21MainModeCallback {

	/** 密钥协商初始化结果 */
	void onInitResultCallback(boolean isSuccess);

	/** K21 hands back data to be sent to the server. */
	void onSendResultCallback(byte[] sendResult);

	/** K21 hands back the server's data, decrypted. */
	void onReceiveResultCallback(byte[] receiveResult);

	/**
	 * K21 asks the host to send data to the server.
	 *
	 * @return true when sent
	 */
	boolean onSendCallback(byte[] data);

	/** K21 asks for length bytes of server data, to be read into data. */
	void onReceiveCallback(int length, byte[] data);
}
