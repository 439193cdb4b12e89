package com.evretec.command;

import java.util.Arrays;

/**
 * One K21 reply as TransferManager hands it to the commands: the transfer's execute id, the
 * response code, the response command byte and the returned data. The setters return this so a
 * reply can be built in one expression.
 *
 * The response code and the command byte are read under several names, kept because the command
 * classes were written against each of them.
 */
public class CommandResponse {
	/**
	 * -9999 is the value left when no id has been set, as in TransferResult.
	 */
	private int executeId = -9999;
	private String respCode = "";
	private byte[] params = null;
	private byte respCmd;

	public CommandResponse() {
	}

	public CommandResponse setExecuteId(int executeId) {
		this.executeId = executeId;
		return this;
	}

	public CommandResponse setParams(byte[] params) {
		this.params = params;
		return this;
	}

	public CommandResponse setRespCmd(byte respCmd) {
		this.respCmd = respCmd;
		return this;
	}

	public CommandResponse setRespCode(String respCode) {
		this.respCode = respCode;
		return this;
	}

	/**
	 * 0 when the frame went through; TransferManager throws for any other id.
	 */
	public int getExecuteId() {
		return executeId;
	}

	/**
	 * Same as getExecuteId: 0 means the command was sent (and answered) without a transfer error.
	 */
	public int getStatus() {
		return executeId;
	}

	/** 返回数据 */
	public byte[] getData() {
		return params;
	}

	/** 终端返回码, "00" 为成功 */
	public String getRespCode() {
		return respCode;
	}

	public String getRspCode() {
		return respCode;
	}

	public String getResultCode() {
		return respCode;
	}

	public String getRetCode() {
		return respCode;
	}

	public String getResponseCode() {
		return respCode;
	}

	public String getCode() {
		return respCode;
	}

	/**
	 * The command byte of the reply; in listen mode (mode 2) it tells which request the K21 sent.
	 */
	public byte getCommand() {
		return respCmd;
	}

	public byte getCmdType() {
		return respCmd;
	}

	@Override
	public String toString() {
		return "CommandResponse [executeId=" + executeId + ", respCode=" + respCode
				+ ", respCmd=" + respCmd + ", params=" + Arrays.toString(params) + "]";
	}
}
