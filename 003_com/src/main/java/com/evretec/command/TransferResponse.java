package com.evretec.command;

/**
 * 003's name for a K21 reply, as {@link Transfer#translate} returns it. It is also a Response,
 * RespResult and CommandResponse, so the commands of every part read the one reply. Extra names
 * used by the 003 commands: getRespData (data),
 * getCommandType (reply command byte), setRspCode, setData.
 */
public class TransferResponse extends Response {

	@Override
	public TransferResponse setExecuteId(int executeId) {
		super.setExecuteId(executeId);
		return this;
	}

	@Override
	public TransferResponse setParams(byte[] params) {
		super.setParams(params);
		return this;
	}

	@Override
	public TransferResponse setRespCmd(byte respCmd) {
		super.setRespCmd(respCmd);
		return this;
	}

	@Override
	public TransferResponse setRespCode(String respCode) {
		super.setRespCode(respCode);
		return this;
	}

	public TransferResponse setRspCode(String respCode) {
		return setRespCode(respCode);
	}

	public TransferResponse setData(byte[] data) {
		return setParams(data);
	}

	public byte[] getRespData() {
		return getData();
	}

	public byte getCommandType() {
		return getCommand();
	}

	/**
	 * Reads an APDU answer: the data, then the two status bytes SW1 SW2, which become the
	 * response code as hex (e.g. "9000").
	 */
	public TransferResponse parse(byte[] apduAnswer) {
		int dataLength = Math.max(apduAnswer.length - 2, 0);
		setParams(java.util.Arrays.copyOf(apduAnswer, dataLength));
		if (apduAnswer.length >= 2) {
			setRespCode(com.evretec.utils.StringUtil.byte2HexStr(
					java.util.Arrays.copyOfRange(apduAnswer, dataLength, apduAnswer.length)));
		}
		return this;
	}
}
