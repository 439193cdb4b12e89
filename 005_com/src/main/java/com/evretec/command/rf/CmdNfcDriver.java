/*
 * Drives the contactless reader through 0x2E commands for power on, search, data exchange and
 * power off, each a single Transfer round trip. A reply code other than
 * TERMINAL_CMD_RSP_CODE_OK[0] is thrown as an SDKException, while card-level results come from the
 * first reply byte, where 0 means success. Variable-length fields carry two-byte length prefixes
 * handled by the inherited LLVAR helpers.
 */
package com.evretec.command.rf;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.card.rf.NfcCommInfo;

public class CmdNfcDriver extends Command{
	private static CmdNfcDriver self = null;
	private CmdNfcDriver(){
		
	}
	/**
	 * Checks self again while holding the class lock before creating the instance.
	 */
	public static CmdNfcDriver getInstance(){
		if (self == null){
			synchronized (CmdNfcDriver.class) {
				if (self == null){
					self = new CmdNfcDriver();
				}
			}
		}
		return self;
	}
	
	/**
	 * Returns true only when the reply's first byte is 0; an empty reply or any other byte gives
	 * false, which is separate from the exception thrown for a rejected reply code.
	 */
	public boolean nfcPowerOn(byte cardType) throws SDKException {
		byte[] cmd = {(byte)0x2E,0x01};
		int pos = 0;
		byte[] params = new byte[1];
		params[pos++] = cardType;
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			if(respResult.getParams() != null && respResult.getParams().length>0
					&& respResult.getParams()[0] == (byte)0){
				return true;
			}
			return false;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	/**
	 * Sends no parameters. The reply is parsed only when its first byte is 0x04, followed by a
	 * card type byte and up to three length-prefixed fields (SNR, ATQA, info); parsing stops once
	 * the offset reaches the end. A null reply or any other first byte returns null.
	 */
	public RFSearchResult searchCard(byte cardType) throws SDKException {
		byte[] cmd = {(byte)0x2E,0x04};
		RespResult respResult = Transfer.getInstance().translate(cmd, null, 1000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte[] params = respResult .getParams();
			int pos = 0;
			if (params != null && params[pos++] == (byte) 0x04) {
				RFSearchResult result = new RFSearchResult();
				result.setCaryType(params[pos++]);
				DataWithOffset snrData = getLLVARBuffer(params, pos);
				result.setSNR(snrData.buffer);
				pos = snrData.offset;
				// A reply may end after the SNR or after the ATQA, leaving the later fields of the
				// result unset.
				if (pos >= params.length) {
					return result;
				}

				DataWithOffset atqaData = getLLVARBuffer(params, pos);
				result.setATQA(atqaData.buffer);
				pos = atqaData.offset;
				if (pos >= params.length) {
					return result;
				}

				DataWithOffset infoData = getLLVARBuffer(params, pos);
				result.setInfo(infoData.buffer);

				return result;
			}
			return null;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	/**
	 * Parameters are cardType, a two-byte length and the data, so 5 data bytes give 8 bytes. Null
	 * data is sized as length 0.
	 */
	public NfcCommInfo nfcComm(byte cardType, byte[] data) throws SDKException {
		byte[] cmd = {(byte)0x2E,0x02};
		int pos = 0;
		int dataLen = 0;
		if(data != null){
			dataLen = data.length;
		}
		byte[] params = new byte[1 + 2 + dataLen];
		params[pos++] = cardType;
		pos = appendLLVARBuffer(params, pos, data);
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			NfcCommInfo info = new NfcCommInfo();
			// The status byte is stored even when it is nonzero, but reply data is read from
			// offset 1 only when the status is 0. An empty reply returns an info object with
			// nothing set.
			if(respResult.getParams() != null && respResult.getParams().length > 0){
				info.setCode(respResult.getParams()[0]);
				if(info.getCode() ==0 ){
				DataWithOffset dataWithOffset = getLLVARBuffer(respResult.getParams(), 1);
				info.setData(dataWithOffset.buffer);
				}
			}
			return info;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	/**
	 * Follows the same reply rule as nfcPowerOn: it returns true only when the first reply byte is
	 * 0.
	 */
	public boolean nfcPowerOff(byte cardType) throws SDKException {
		byte[] cmd = {(byte)0x2E,0x03};
		int pos = 0;
		byte[] params = new byte[1];
		params[pos++] = cardType;
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			if(respResult.getParams() != null && respResult.getParams().length>0
					&& respResult.getParams()[0] == (byte)0){
				return true;
			}
			return false;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
}
