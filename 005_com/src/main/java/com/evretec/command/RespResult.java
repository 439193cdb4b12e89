package com.evretec.command;

import com.evretec.aidl.command.TransferResult;

/**
 * 005's name for a K21 reply (see {@link CommandResponse}): the data is read as params and the
 * reply command byte as respCmd.
 */
public class RespResult extends CommandResponse {

	@Override
	public RespResult setExecuteId(int executeId) {
		super.setExecuteId(executeId);
		return this;
	}

	@Override
	public RespResult setParams(byte[] params) {
		super.setParams(params);
		return this;
	}

	@Override
	public RespResult setRespCmd(byte respCmd) {
		super.setRespCmd(respCmd);
		return this;
	}

	@Override
	public RespResult setRespCode(String respCode) {
		super.setRespCode(respCode);
		return this;
	}

	/**
	 * Takes the execute id, response code, reply command byte and data of a frame the serial
	 * transports parsed (FrameCodec.parseResponse).
	 */
	public RespResult copyFrom(TransferResult result) {
		return setExecuteId(result.getExecuteId()).setParams(result.getParams())
				.setRespCmd(result.getRespCmd()).setRespCode(result.getRespCode());
	}

	public byte[] getParams() {
		return getData();
	}

	public byte getRespCmd() {
		return getCommand();
	}
}
