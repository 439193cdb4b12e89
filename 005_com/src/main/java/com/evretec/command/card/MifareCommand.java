/*
 * Sends MIFARE card operations to the terminal, one request per method, through the shared
 * Transfer singleton. Each method joins a two-byte command code (E2 then 01 to 09) with a payload
 * it packs from its arguments, waits 2000 or 5000 ms, and throws SDKException when the terminal's
 * response code is not the first entry of TERMINAL_CMD_RSP_CODE_OK. Card-level methods then read
 * the first data byte as a card status. Only readBlock returns data; the other status-reading
 * methods report through MifareDriverException.
 */
package com.evretec.command.card;

import com.evretec.command.Transfer;
import com.evretec.command.BaseCommand;
import com.evretec.command.CommandResponse;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

public class MifareCommand extends BaseCommand {

	private MifareCommand() {
	}

	/**
	 * Lazily created by getInstance; the null check and assignment are not synchronized, so
	 * concurrent first calls can each construct an instance.
	 */
	private static MifareCommand instance = null;

	public static MifareCommand getInstance() {
		if(instance == null) {
			instance = new MifareCommand();
		}
		return instance;
	}
	
	/**
	 * 加载秘钥
	 * @param keyType A密钥为00，B密钥为01
	 * @param keyIndex 索引
	 * @param keyBuffer 秘钥数据
	 * @throws SDKException
	 *\n交易示例-在扇区2的密钥存储区中保存密钥A：
　　命令名: 加载密钥 命令码 CMD： E201
　　终端发送包数据：000206 FFFFFFFFFFFF
　　加密数据块：FFFFFFFFFFFF
　　参数说明: 密钥类型: 1字节，A密钥为00，B密钥为01  索引（扇区号或者块号）: 1字节 密钥: 6字节
　　终端返回包数据：929009
　　返回码：9290
　　错误码：09（无卡）
	 */
	public boolean loadKey(byte keyType, byte keyIndex, byte[] keyBuffer) throws SDKException {
		// Command E201; the shape of each other command array and its check follow this same
		// pattern.
		byte[] cmd = new byte[] { (byte) 0xE2, (byte) 0x01 };
		if(keyBuffer == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int index = 0;
		// Two header bytes plus the key, so a 6-byte key gives an 8-byte payload; key length
		// itself is not checked here.
		byte[] data = new byte[2 + keyBuffer.length];
		data[index++] = keyType;
		data[index++] = keyIndex;
		// appandFIXEDBuffer copies the key as-is, without a length prefix, and returns the offset
		// after it.
		index = appandFIXEDBuffer(data, index, keyBuffer);
		CommandResponse aResp = Transfer.getInstance().translate(
				cmd, data, 2000, 0);
		// A non-OK code is passed into the exception, so callers see the terminal's own code, for
		// example 9290 when no card is present.
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		return true;
	}
	
	/**
	 * 选择扇区
	 * @param blockNo 块号
	 * @param keyType A密钥(0x00),B密钥(0x01)
	 * @return boolean
	 * @throws SDKException
	 */
	public boolean selectSector(byte blockNo, byte keyType) throws SDKException {
		byte[] cmd = new byte[] { (byte) 0xE2, (byte) 0x02 };
		int index = 0;
		byte[] data = new byte[2];
		data[index++] = blockNo;
		data[index++] = keyType;
		CommandResponse aResp = Transfer.getInstance().translate(
				cmd, data, 2000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		return true;
	}
	
	/**
	 * 初始化金额块
	 * @param blockNo 块号
	 * @param value 金额-4字节
	 * @param kType A密钥(0x00),B密钥(0x01)
	 * @return boolean
	 * @throws SDKException
	 */
	public boolean initValue(byte blockNo, byte[] value, byte kType) throws SDKException {
		// Value blocks take exactly 4 bytes; null or any other length fails before anything is
		// sent.
		if(value == null || value.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Java bytes are signed, so key types written as 0x80 or above arrive negative and are
		// rejected by the first test.
		if(kType < 0 || kType > 255) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = new byte[] { (byte) 0xE2, (byte) 0x03 };
		int index = 0;
		// The 2 covers blockNo and kType around the 4 value bytes: blockNo at 0, value at 1 to 4,
		// kType at 5.
		byte[] data = new byte[2 + value.length];
		data[index++] = blockNo;
		index = appandFIXEDBuffer(data, index, value);
		data[index++] = kType;
		// Uses a 5000 ms timeout, longer than the 2000 ms of the plain block commands.
		CommandResponse aResp = Transfer.getInstance().translate(
				cmd, data, 5000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		return true;
	}
	
	/**
	 * 验证扇区密码
	 * @param keyType A密钥(0x00),B密钥(0x01)
	 * @param uid 卡片uid
	 * @param blockNo 块号 一个扇区有4个块
	 * @param key 密码6字节
	 * @throws SDKException
	 */
	public void authenticate(byte keyType, byte[] uid, byte blockNo, byte[] key) throws SDKException, MifareDriverException {
		// The UID must be 4 bytes and the key 6, so the payload is always 12 bytes: keyType, UID,
		// blockNo, key.
		if(uid == null || uid.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if(key == null || key.length != 6) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = new byte[] { (byte) 0xE2, (byte) 0x04 };
		int index = 0;
		byte[] data = new byte[2 + uid.length + key.length];
		data[index++] = keyType;
		index = appandFIXEDBuffer(data, index, uid);
		data[index++] = blockNo;
		index = appandFIXEDBuffer(data, index, key);
		CommandResponse aResp = Transfer.getInstance().translate(
				cmd, data, 5000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		// The terminal accepted the request; the card's own result sits in the first data byte and
		// is reported through the exception even when the command succeeded.
		byte mifareCode = aResp.getData()[0];
		// 卡片状态码总是通过MifareDriverException返回
		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {mifareCode}));
	}
	
	/**
	 * 读块
	 * @param blockNo 块号
	 * @return byte[16]
	 * @throws SDKException
	 */
	public byte[] readBlock(byte blockNo) throws SDKException, MifareDriverException {
		byte[] cmd = new byte[] { (byte) 0xE2, (byte) 0x05 };
		int index = 0;
		byte[] data = new byte[1];
		data[index++] = blockNo;
		CommandResponse aResp = Transfer.getInstance().translate(
				cmd, data, 2000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		index = 0;
		// Response layout is a status byte followed by block data; index moves to 1 so the data
		// read starts after the status.
		byte mifareCode = aResp.getData()[index++];
		// Status 0 means the read worked; for example a 17-byte response 00 plus 16 bytes returns
		// those 16 bytes.
		if(mifareCode == 0) {
			// getFIXBuffer takes a fixed 16 bytes from offset 1, matching one MIFARE block.
			BaseCommand.BufferResult res = getFIXBuffer(aResp.getData(), 16, index);
			return res.data;
		}else {
			// Any non-zero status becomes the exception message as a string from
			// StringUtil.byte2HexStr, so callers get the card code instead of data.
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {mifareCode}));
		}
	}
	
	/**
	 * 写块
	 * @param blockNo 块号
	 * @param value 16字节
	 * @throws SDKException
	 */
	public void writeBlock(byte blockNo, byte[] value) throws SDKException, MifareDriverException {
		if(value == null || value.length != 16) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = new byte[] { (byte) 0xE2, (byte) 0x06 };
		// One block-number byte plus the 16-byte block, a 17-byte payload.
		byte[] data = new byte[1 + value.length];
		int index = 0;
		data[index++] = blockNo;
		index = appandFIXEDBuffer(data, index, value);
		CommandResponse aResp = Transfer.getInstance().translate(
				cmd, data, 2000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		// As in authenticate, callers must catch MifareDriverException and inspect its message to
		// learn whether the write took effect.
		byte mifareCode = aResp.getData()[0];
		// 卡片状态码总是通过MifareDriverException返回
		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {mifareCode}));
	}
	
	/**
	 * 金额块-减金额
	 * @param blockNo 块号
	 * @param value 4字节
	 * @throws SDKException
	 */
	public void decrementValue(byte blockNo, byte[] value) throws SDKException, MifareDriverException {
		if(value == null || value.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = new byte[] { (byte) 0xE2, (byte) 0x07 };
		// blockNo followed by the 4-byte amount, a 5-byte payload with no length prefix.
		byte[] data = new byte[1 + value.length];
		int index = 0;
		data[index++] = blockNo;
		index = appandFIXEDBuffer(data, index, value);
		CommandResponse aResp = Transfer.getInstance().translate(
				cmd, data, 2000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		byte mifareCode = aResp.getData()[0];
		// 卡片状态码总是通过MifareDriverException返回
		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {mifareCode}));
	}
	
	/**
	 * 金额块-加金额
	 * @param blockNo 块号
	 * @param value 4字节
	 * @throws SDKException
	 */
	public void incrementValue(byte blockNo, byte[] value) throws SDKException, MifareDriverException {
		if(value == null || value.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] cmd = new byte[] { (byte) 0xE2, (byte) 0x08 };
		// Same 5-byte layout as decrementValue; only the command code 08 differs.
		byte[] data = new byte[1 + value.length];
		int index = 0;
		data[index++] = blockNo;
		index = appandFIXEDBuffer(data, index, value);
		CommandResponse aResp = Transfer.getInstance().translate(
				cmd, data, 2000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		byte mifareCode = aResp.getData()[0];
		// 卡片状态码总是通过MifareDriverException返回
		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {mifareCode}));
	}
	
	/**
	 * 金额块-把金额存入缓冲区域
	 * @param sourceBlockNo 源块号
	 * @param destbinationBlockNo 目的块号
	 * @throws SDKException
	 */
	public void restoreValue(byte sourceBlockNo, byte destbinationBlockNo) throws SDKException, MifareDriverException {
		byte[] cmd = new byte[] { (byte) 0xE2, (byte) 0x09 };
		// Source block first, then destination; the order in the payload is what the terminal
		// reads.
		byte[] data = new byte[2];
		int index = 0;
		data[index++] = sourceBlockNo;
		data[index++] = destbinationBlockNo;
		CommandResponse aResp = Transfer.getInstance().translate(
				cmd, data, 2000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		// The status byte is reported by exception, like the other value-block commands.
		byte mifareCode = aResp.getData()[0];
		// 卡片状态码总是通过MifareDriverException返回
		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {mifareCode}));
	}
	
}
