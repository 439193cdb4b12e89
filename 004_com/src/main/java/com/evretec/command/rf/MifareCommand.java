/*
 * Issues MIFARE commands: each method packs its parameters after the two-byte E2 xx command code,
 * sends them through the shared Transfer singleton, and compares the returned code with
 * SDKException.TERMINAL_CMD_RSP_CODE_OK[0]. Fixed-size arguments are checked before anything is
 * sent and rejected with SDK_CMD_ERROR_PARAM: a UID of 4 or 7 bytes, a 6-byte key, 16-byte block
 * content, or a 4-byte value. The try-prefixed methods return the card's operation code byte
 * instead of throwing on it, and return -1 when the transfer code is not OK.
 */
package com.evretec.command.rf;

import com.evretec.command.Transfer;
import com.evretec.command.CommandBase;
import com.evretec.command.Response;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

public class MifareCommand extends CommandBase {
	private static MifareCommand instance=null;
	
	private MifareCommand(){
		
	}
	/**
	 * Builds the instance on the first call and returns that same object afterwards.
	 */
	public static MifareCommand getInstance(){
		if(instance==null){
			instance=new MifareCommand();
		}
		return instance;
	}
	
	/* Load Key		E2 01
	 * KeyType: 1byte
	 * KeySlot: 1byte
	 * Key
	 * ---------------
	 * [ResponseCode]
	 */
	public boolean loadKey(byte keyType, byte keySlot, byte[] key) throws SDKException {
		// The request is keyType, keySlot, then the raw key bytes with no length prefix, so the
		// buffer is 2 plus the key length. A null key is rejected, but an empty key is sent as
		// just the two header bytes.
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x01};
		
		if(key==null){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int idx=0;
		byte[] realData=new byte[2+key.length];
		realData[idx++]=keyType;
		realData[idx++]=keySlot;
		// Copies the key in starting at index 2; the returned index is not kept because nothing
		// follows the key.
		appandFIXEDBuffer(realData, idx, key);
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
			return true;
		}
		throw new SDKException(rspBuf.getCode());
	}

	/* MIFARE Configuration		E2 02
	 * ConfigItem: 1byte
	 * Value: 1byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 */
	public boolean configure(byte configItem, byte value) throws SDKException {
		// The request is exactly two bytes, the config item and its value, and neither is
		// range-checked.
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x02};
		
		int idx=0;
		byte[] realData=new byte[2];
		realData[idx++]=configItem;
		realData[idx++]=value;
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000,0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
			return true;
		}
		throw new SDKException(rspBuf.getCode());
	}

	/* Authenticate Card		E2 03
	 * Key Type: 1byte
	 * UID: 4/7byte
	 * Logic Block Address: 1byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 */
	public boolean authenticate(byte keyType, byte[] uid, byte blockNo) throws SDKException {
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x03};
		
		// The UID must be 4 or 7 bytes long. The buffer of 2 plus the UID length holds keyType
		// before the UID and blockNo after it, for example 6 bytes for a 4-byte UID.
		if(uid==null || (uid.length!=4 && uid.length!=7)){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int idx=0;
		byte[] realData=new byte[2+uid.length];
		realData[idx++]=keyType;
		// The return value of appandFIXEDBuffer becomes the next write position, so blockNo lands
		// right after the UID whatever its length.
		idx=appandFIXEDBuffer(realData, idx, uid);
		realData[idx++]=blockNo;
		
		// Passes 5000 here and in both E2 04 methods, where the other commands in this class pass
		// 2000.
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
			return true;
		}
		throw new SDKException(rspBuf.getCode());
	}
	
	/* Authenticate Card		E2 04
	 * Key Type: 1byte
	 * UID: 4/7byte
	 * Logic Block Address: 1byte
	 * Key: 6byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 */
	public void authenticateKey(byte keyType, byte[] uid, byte blockNo, byte[] key)
			throws SDKException, MifareDriverException 
	{
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x04};
		
		if(uid == null || (uid.length != 4 && uid.length != 7)){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if(key == null || key.length != 6){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        
		int idx=0;
		// The layout is keyType, UID, blockNo, then the 6-byte key: 12 bytes for a 4-byte UID, 15
		// for a 7-byte one.
		byte[] realData = new byte[2 + uid.length + key.length];
		realData[idx++]=keyType;
		
		idx=appandFIXEDBuffer(realData, idx, uid);
		realData[idx++]=blockNo;
		
		// The key goes last, so its returned index is not needed.
		appandFIXEDBuffer(realData, idx, key);
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
		    throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{rspBuf.getData()[0]}));
		}
		throw new SDKException(rspBuf.getCode());
	}
	
	/* Authenticate Card		E2 04
	 * Key Type: 1byte
	 * UID: 4/7byte
	 * Logic Block Address: 1byte
	 * Key: 6byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 */
	public byte tryAuthenticateKey(byte keyType, byte[] uid, byte blockNo, byte[] key)
			throws SDKException, MifareDriverException 
	{
		// Validation runs before any buffer is built, with the same size rules as authenticateKey,
		// so bad arguments still throw here.
		if(uid == null || (uid.length != 4 && uid.length != 7)){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if(key == null || key.length != 6){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		// Stays -1 when the transfer code is not OK. Because the result is a signed byte, a card
		// reply of 0xFF also reads as -1, so the value alone does not tell these apart.
		byte code = -1;
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x04};
		
		int idx=0;
		byte[] realData = new byte[2 + uid.length + key.length];
		realData[idx++]=keyType;
		
		idx=appandFIXEDBuffer(realData, idx, uid);
		realData[idx++]=blockNo;
		
		appandFIXEDBuffer(realData, idx, key);
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
		    // The first data byte is the card's operation code, returned as-is for the caller to
		    // interpret.
		    code = rspBuf.getData()[0];
		}
		return code;
	}
	
	/* Read Block		E2 05
	 * Logic Block Address: 1byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 * Block content: 16byte
	 */
	public byte[] readBlock(byte blockNo)
			throws SDKException, MifareDriverException {
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x05};
		
		// The request is a single byte, the block address.
		byte[] realData=new byte[]{blockNo};
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
			int offset=0;
			// The first reply byte is the operation code; offset moves to 1, so the block content
			// is read after it.
			byte opCode=rspBuf.getData()[offset++];
			if(opCode==0){
				// Operation code 0 returns the 16 bytes getFIXBuffer takes from offset 1. Any
				// other code is raised as a MifareDriverException holding that byte as a hex
				// string from StringUtil.
				return getFIXBuffer(rspBuf.getData(), 16,offset).pos;
			}
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{opCode}));
		}
		throw new SDKException(rspBuf.getCode());
	}
	
	/* Write Block		E2 06
	 * Logic Block Address: 1byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 */
	public void writeBlock(byte blockNo, byte[] content)
			throws SDKException, MifareDriverException {
		// Content must be exactly 16 bytes, giving a 17-byte request with the block address first.
		if(content==null || content.length!=16){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x06};
		
		byte[] realData = new byte[1 + content.length];
		int idx=0;
		realData[idx++]=(byte)blockNo;
		appandFIXEDBuffer(realData, idx, content);
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
		    throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{rspBuf.getData()[0]}));
		}
		throw new SDKException(rspBuf.getCode());
	}
	
	/* Write Block		E2 06
	 * Logic Block Address: 1byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 */
	public byte tryWriteBlock(byte blockNo, byte[] content)
			throws SDKException, MifareDriverException {
		// Same checks and 17-byte layout as writeBlock.
		if(content==null || content.length!=16){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x06};
		
		byte[] realData = new byte[1 + content.length];
		int idx=0;
		realData[idx++]=(byte)blockNo;
		appandFIXEDBuffer(realData, idx, content);
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000, 0);
		// Remains -1 unless the transfer code is OK, in which case the first reply byte replaces
		// it.
		byte code = -1;
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
		    code = rspBuf.getData()[0];
		}

    	return code;
	}
	
	/* Increment Value		E2 07
	 * Logic Block Address: 1byte
	 * Increment Value: 4byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 */
	public void incrementValue(byte blockNo, byte[] value)
			throws SDKException, MifareDriverException {
		// The value must be exactly 4 bytes; the request is the block address followed by those
		// bytes as given, 5 bytes in all.
		if(value==null || value.length!=4){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x07};
		
		byte[] realData = new byte[1 + value.length];
		int idx=0;
		realData[idx++]=blockNo;
		appandFIXEDBuffer(realData, idx, value);
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
		    throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{rspBuf.getData()[0]}));
		}
		throw new SDKException(rspBuf.getCode());
	}
	
	/* Increment Value		E2 07
	 * Logic Block Address: 1byte
	 * Increment Value: 4byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 */
	public byte tryIncrementValue(byte blockNo, byte[] value)
			throws SDKException {
		// Same 5-byte layout as incrementValue, but the operation code comes back as the return
		// value, so MifareDriverException is not declared.
		if(value==null || value.length!=4){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x07};
		
		byte[] realData = new byte[1 + value.length];
		int idx=0;
		realData[idx++]=blockNo;
		appandFIXEDBuffer(realData, idx, value);
		
		byte code = -1;
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
		    code = rspBuf.getData()[0];
		}
		return code;
	}
	
	/* Decrement Value		E2 08
	 * Logic Block Address: 1byte
	 * Decrement Value: 4byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 */
	public void decrementValue(byte blockNo, byte[] value)
			throws SDKException, MifareDriverException{
		// Same 5-byte layout and checks as incrementValue, sent under E2 08.
		if(value==null || value.length!=4){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x08};

		byte[] realData = new byte[1 + value.length];
		int idx=0;
		realData[idx++]=blockNo;
		appandFIXEDBuffer(realData, idx, value);
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
		    throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{rspBuf.getData()[0]}));
		}
		throw new SDKException(rspBuf.getCode());
	}
	
	/* Decrement Value		E2 08
	 * Logic Block Address: 1byte
	 * Decrement Value: 4byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 */
	public byte tryDecrementValue(byte blockNo, byte[] value)
			throws SDKException {
		if(value==null || value.length!=4){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x08};

		byte[] realData = new byte[1 + value.length];
		int idx=0;
		realData[idx++]=blockNo;
		appandFIXEDBuffer(realData, idx, value);
		
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000, 0);
		// -1 is kept when the transfer code is not OK, as in the other try methods.
		byte code = -1;
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
			code = rspBuf.getData()[0];
		}
		return code;
	}
	
	/* Restore Value		E2 09
	 * Block A-Logic Block Address: 1byte
	 * Block B-Logic Block Address: 1byte
	 * --------------------------------------------------------------------
	 * [ResponseCode]
	 * [OperationCode: 1byte]
	 */
	public void restoreValue(byte blockA, byte blockB) throws SDKException, MifareDriverException {
		byte[] cmdByte = new byte[]{(byte) 0xE2, 0x09};

		// The request is two block addresses, A then B, with no check on either.
		byte[] realData = new byte[]{blockA, blockB};
		Response rspBuf = Transfer.getInstance().translate(cmdByte, realData, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(rspBuf.getCode())) {
		    throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{rspBuf.getData()[0]}));
		}
		throw new SDKException(rspBuf.getCode());
	}
	
}
