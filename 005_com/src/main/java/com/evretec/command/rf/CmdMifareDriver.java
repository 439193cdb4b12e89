/*
 * Wraps the contactless memory-card commands, each an 0xE2 prefix plus a sub-command byte from
 * 0x01 to 0x09, sent through the shared Transfer singleton. Methods check argument sizes first
 * (4-byte SNR, 6-byte external key, 16-byte block data, 4-byte value data) and throw
 * SDK_CMD_ERROR_PARAM before sending anything. Parameters are packed with the inherited
 * appandFIXEDBuffer helper, whose returned offset is used wherever more bytes follow. A reply code
 * other than TERMINAL_CMD_RSP_CODE_OK[0] becomes an SDKException, and a card-level status byte
 * from the reply is turned into a MifareDriverException carrying its hex text.
 */
package com.evretec.command.rf;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

public class CmdMifareDriver extends Command{
	/**
	 * The private constructor leaves getInstance as the only way to obtain the object, which is
	 * created on the first call.
	 */
	private static CmdMifareDriver self = null;
	private CmdMifareDriver(){
		
	}
	public static CmdMifareDriver getInstance(){
		if(self == null)
			self = new CmdMifareDriver();
		return self;
	}
	
	/**
	 * The layout is keyType, keyIdx, then the key bytes copied at offset 2. The key is only
	 * checked for null; its length is not checked here.
	 */
	public boolean saveKey(byte keyType, byte keyIdx, byte[] key)
			throws SDKException {
		byte[] cmd = {(byte)0xE2,0x01};
		if (key==null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int pos = 0;
		byte[] params=new byte[2+key.length];
		params[pos++]=keyType;
		params[pos++]=keyIdx;
		appandFIXEDBuffer(params, pos, key);
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	/**
	 * Sends only the keyType and keyIdx pair, the same two leading bytes that saveKey writes
	 * before its key.
	 */
	public boolean loadKey(byte keyType, byte keyIdx) throws SDKException {
		byte[] cmd = {(byte)0xE2,0x02};
		int pos = 0;
		byte[] params = new byte[2];
		params[pos++]=keyType;
		params[pos++]=keyIdx;
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	/**
	 * Sends keyType, the 4-byte SNR and blockNo, which is 1 + 4 + 1 = 6 bytes and matches the 2 +
	 * SNR.length allocation.
	 */
	public boolean certificationWithLoadKey(byte keyType, byte[] SNR,
			byte blockNo) throws SDKException {
		if (SNR == null || SNR.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// blockNo is a byte, so this rejects every negative value and only 0 to 127 get through.
		if(blockNo < 0 || blockNo > 255){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = {(byte)0xE2,0x03};
		int pos = 0;
		byte[] params = new byte[2+SNR.length];
		params[pos++] = keyType;
		pos = appandFIXEDBuffer(params, pos, SNR);
		params[pos++] = blockNo;
		
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			return true;
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	public void certificationWithExternalKey(byte keyType, byte[] SNR,
			byte blockNo, byte[] key) throws SDKException,
			MifareDriverException {
		if (SNR == null || SNR.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if(key == null || key.length != 6 ){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if(blockNo < 0 || blockNo > 255){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = {(byte)0xE2,0x04};
		
		int pos = 0;
		// Uses the same layout as certificationWithLoadKey with the 6-byte key appended: 1 + 4 + 1
		// + 6 = 12 bytes, which equals 2 + SNR.length + key.length.
		byte[] params = new byte[2+SNR.length+key.length];
		params[pos++] = keyType;
		pos = appandFIXEDBuffer(params, pos, SNR);
		params[pos++] = blockNo;
		pos = appandFIXEDBuffer(params, pos, key);
		
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte ret = respResult.getParams()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{ret}));
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	/**
	 * The first reply byte is a status. A status of 0x00 returns the next 0x10 (16) bytes, taken
	 * from offset 1 by getFIXBuffer; any other value is thrown as a MifareDriverException holding
	 * its hex form.
	 */
	public byte[] read(byte blockNo) throws SDKException, MifareDriverException {
		byte[] cmd = {(byte)0xE2,0x05};
		
		byte params[] = new byte[] {blockNo};
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			int p = 0;
			byte ret = respResult.getParams()[p++];
			if (ret == 0x00) {
				DataWithOffset dataWithOffset =getFIXBuffer(respResult.getParams(), 0x10, p);
				return dataWithOffset.buffer;
			} else {
				throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{ret}));
			}
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	public void write(byte blockNo, byte[] data) throws SDKException,
			MifareDriverException {
		// Block data must be exactly 16 bytes, the same size that read returns, so params are
		// blockNo followed by the data, 17 bytes in total.
		if (data == null || data.length != 16) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = {(byte)0xE2,0x06};

		byte[] params = new byte[1+data.length];
		int pos = 0;
		params[pos++] = blockNo;
		appandFIXEDBuffer(params, pos, data);
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte ret = respResult.getParams()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{ret}));
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	public void appand(byte blockNo, byte[] data) throws SDKException,
			MifareDriverException {
		// Value data must be exactly 4 bytes and is sent after blockNo as 5 parameter bytes;
		// reduction uses the same layout under sub-command 0x08.
		if (data == null || data.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = {(byte)0xE2,0x07};

		byte[] params = new byte[1+data.length];
		int pos = 0;
		params[pos++] = blockNo;
		appandFIXEDBuffer(params, pos, data);
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte ret = respResult.getParams()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{ret}));
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	
	public void reduction(byte blockNo, byte[] data) throws SDKException,
			MifareDriverException {
		if (data == null || data.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = {(byte)0xE2,0x08};

		byte[] params = new byte[1+data.length];
		int pos = 0;
		params[pos++] = blockNo;
		appandFIXEDBuffer(params, pos, data);
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte ret = respResult.getParams()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{ret}));
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
	/**
	 * Sends the two block numbers in argument order, toBackUpBlockNo first and then
	 * waitBackUpBlockNo, with no range check.
	 */
	public void backup(byte toBackUpBlockNo, byte waitBackUpBlockNo)
			throws SDKException, MifareDriverException {
		byte[] cmd = {(byte)0xE2,0x09};
		byte[] params = new byte[]{toBackUpBlockNo,waitBackUpBlockNo};
		RespResult respResult = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
			byte ret = respResult.getParams()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{ret}));
		} else {
			throw new SDKException(respResult.getRespCode());
		}
	}
}
