package com.evretec.command;

import com.evretec.aidl.command.TransferResult;

/**
 * 004's name for a K21 reply, as CommandBase and its commands read it (getRespCode, getData).
 * The serial transports also set and read the execute id as result / status (0 = the frame went
 * through, -1 wrong reply command, -2 LRC error).
 */
public class Response extends RespResult {

	@Override
	public Response setExecuteId(int executeId) {
		super.setExecuteId(executeId);
		return this;
	}

	@Override
	public Response setParams(byte[] params) {
		super.setParams(params);
		return this;
	}

	@Override
	public Response setRespCmd(byte respCmd) {
		super.setRespCmd(respCmd);
		return this;
	}

	@Override
	public Response setRespCode(String respCode) {
		super.setRespCode(respCode);
		return this;
	}

	@Override
	public Response copyFrom(TransferResult result) {
		super.copyFrom(result);
		return this;
	}

	public Response setResult(int result) {
		return setExecuteId(result);
	}

	public Response setStatus(int status) {
		return setExecuteId(status);
	}

	public int getResult() {
		return getExecuteId();
	}
}
