/*
 * Issues MIFARE Classic card operations through one shared instance, each as command 0xE2 with
 * sub-commands 0x01 to 0x09, sent through the TransferManager singleton. authenticate sends no
 * key, so it relies on a key the terminal already holds, such as one given by loadKey; the
 * authenticateWithKey variants send a 6-byte key with each call. Two reply levels are kept apart.
 * A terminal response code other than OK raises SDKException. The card's status byte, first in the
 * reply data, is reported either by throwing MifareDriverException or, in the Status variants, as
 * a returned byte that is -1 when the terminal response is not OK.
 */
package com.evretec.command.nfc;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

public class MifareCommand extends AbsCommand {
	
	private MifareCommand() {}
	/**
	 * Created lazily by getInstance on the first call and returned by every later call.
	 */
	private static MifareCommand instance = null;

	public static MifareCommand getInstance() {
 		if(instance == null){
			instance = new MifareCommand();
		}
		return instance;
	}
	/**
	 * 	功能：装载Mifare密码
	 * @param index
	 * @param flag
	 * @param password 秘钥明文
	 * @return
	 * @throws SDKException 
	 */
	public boolean loadKey(byte index,byte flag,byte[] password) throws SDKException{
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x01 };
		// Only a null key is rejected, with SDK_CMD_ERROR_PARAM, before anything is sent. The key
		// length is not checked, so a 6-byte key gives an 8-byte payload.
		if(password == null){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int index_field = 0;
		byte[] apdu = new byte[2 + password.length];
		apdu[index_field++] = index;
		apdu[index_field++] = flag;
		// The index that appandFIXEDBuffer returns is not needed here, because the key fills the
		// rest of the array.
		appandFIXEDBuffer(apdu, index_field, password);
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
    		return true;
    	}
		
		throw new SDKException(response.getRespCode());
	}
	/**
	 * 设置Mifare Classic 的参数
	 * @param param
	 * @param value
	 * @return
	 * @throws SDKException
	 */
	public boolean setParam(byte param,byte value) throws SDKException{
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x02 };
		int i = 0;
		// param and value are sent unchanged as the two payload bytes.
		byte[] apdu = new byte[2];
		apdu[i++] = param;
		apdu[i++] = value;
		
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
    		return true;
    	}
		
		throw new SDKException(response.getRespCode());
	}
	/**
	 * 使用已装载的密钥进行密钥认证。
	 * @param type
	 * @param uid
	 * @param block
	 * @return
	 * @throws SDKException 
	 */
	public boolean authenticate(byte type,byte[] uid,byte block) throws SDKException{
		// Only 4-byte and 7-byte UIDs are accepted. Null or any other length fails before sending.
		if(uid == null || (uid.length != 4 && uid.length != 7)){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x03 };
		int i = 0;
		// One type byte and one block byte surround the UID, so a 4-byte UID gives a 6-byte
		// payload with the block at index 5.
		byte[] apdu = new byte[2 + uid.length];
		apdu[i++] = type;
		// appandFIXEDBuffer returns the index just after the copied bytes, which is where the
		// block byte goes.
		i = appandFIXEDBuffer(apdu, i, uid);
		apdu[i++] = block;
		
		// Authentication uses a 5000 timeout, longer than the 2000 used for block and value
		// operations.
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 5000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
    		return true;
    	}
		
		throw new SDKException(response.getRespCode());	
	}
	/**
	 * 使用填入的六字节密钥进行密钥认证。
	 * 终端应答成功时以MifareDriverException返回卡片状态码。
	 * @param type
	 * @param uid
	 * @param block
	 * @param passWord
	 * @throws SDKException 
	 * @throws MifareDriverException 
	 */
	public void authenticateWithKey(byte type,byte[] uid,byte block,byte[] passWord) throws SDKException, MifareDriverException{
		// Both the UID length (4 or 7) and the 6-byte key length are checked before any transfer.
		if(uid == null || (uid.length != 4 && uid.length != 7)){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}else if(passWord == null || passWord.length != 6){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte errorCode = 0;
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x04 };
		
		int i = 0;
		// The layout is type, UID, block, key. With a 7-byte UID the payload is 15 bytes, with the
		// block at index 8 and the key at 9 to 14.
		byte[] apdu = new byte[2 + uid.length + passWord.length];
		apdu[i++] = type;
		i = appandFIXEDBuffer(apdu, i, uid);
		apdu[i++] = block;
		appandFIXEDBuffer(apdu, i, passWord);
		
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 5000, 0);
		
		// Even after an OK terminal response the method throws MifareDriverException whose message
		// is the card status byte in hex, including a status of 0x00. It therefore never returns
		// normally, and callers read the outcome from that exception.
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	errorCode = response.getData()[0];
    		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{errorCode}));
    	}
		
		throw new SDKException(response.getRespCode());
	}
	/**
	 * 使用填入的六字节密钥进行密钥认证。
	 * @param type
	 * @param uid
	 * @param block
	 * @param passWord
	 * @return 卡片状态码，终端应答失败时为-1
	 * @throws SDKException 
	 * @throws MifareDriverException 
	 */
	public byte authenticateWithKeyStatus(byte type,byte[] uid,byte block,byte[] passWord) throws SDKException, MifareDriverException{
		// Same checks, command and payload as authenticateWithKey; only the way the card status is
		// delivered differs.
		if(uid == null || (uid.length != 4 && uid.length != 7)){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}else if(passWord == null || passWord.length != 6){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x04 };
		
		int i = 0;
		byte[] apdu = new byte[2 + uid.length + passWord.length];
		apdu[i++] = type;
		i = appandFIXEDBuffer(apdu, i, uid);
		apdu[i++] = block;
		appandFIXEDBuffer(apdu, i, passWord);
		
		// -1 is kept when the terminal response code is not OK, so in this method that case
		// returns a value instead of throwing.
		byte errorCode = -1;
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 5000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	errorCode = response.getData()[0];

    	}
		return errorCode;
	}
	/**
	 * 读取一个Block
	 * @param block
	 * @return
	 * @throws SDKException 
	 * @throws MifareDriverException 
	 */
	public byte[] readBlock(byte block) throws SDKException, MifareDriverException{
		byte errorCode = 0;
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x05 };
		int i = 0;
		// Only the block number is sent.
		byte[] apdu = new byte[]{block};
		
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	
        	// The status byte is read at index 0 and i moves to 1. On status 0x00 the 16 block
        	// bytes are taken from offset 1.
        	errorCode = response.getData()[i++];
    		if (errorCode == 0x00) {
    			return getFIXBuffer(response.getData(), 16, i).data;
    		}else{
    			// Any non-zero card status becomes a MifareDriverException carrying that byte in
    			// hex; only 0x00 returns data.
    			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{errorCode}));
    		}
    	}
		throw new SDKException(response.getRespCode());	
	}
	/**
	 * 写入一个Block
	 * 终端应答成功时以MifareDriverException返回卡片状态码。
	 * @param block
	 * @param data
	 * @throws SDKException
	 * @throws MifareDriverException
	 */
	public void writeBlock(byte block,byte[] data) throws SDKException,MifareDriverException{
		// Blocks are written whole: exactly 16 bytes, giving a 17-byte payload with the block
		// number first.
		if(data == null || data.length != 16){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte errorCode = 0;
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x06 };
		
		int i = 0;
		
		byte[] apdu = new byte[1 + data.length];
		apdu[i++] = block;
		appandFIXEDBuffer(apdu, i, data);
		
		
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		// As in authenticateWithKey, an OK response always ends in MifareDriverException carrying
		// the card status, so success has to be recognised from that status.
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	errorCode = response.getData()[0];
    		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{errorCode}));
    	}else{
    		throw new SDKException(response.getRespCode());	
    	}
	}
	/**
	 * 写入一个Block
	 * @param block
	 * @param data
	 * @return 卡片状态码，终端应答失败时为-1
	 * @throws SDKException
	 * @throws MifareDriverException
	 */
	public byte writeBlockStatus(byte block,byte[] data) throws SDKException,MifareDriverException{
		if(data == null || data.length != 16){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x06 };
		
		int i = 0;
		
		byte[] apdu = new byte[1 + data.length];
		apdu[i++] = block;
		appandFIXEDBuffer(apdu, i, data);
		
		// Returns the card status directly, or -1 if the terminal response code is not OK.
		byte errorCode = -1;
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	errorCode = response.getData()[0];
    	}
		return errorCode;
	}
	/**
	 * 对sector Block 中的数据进行增量处理
	 * 终端应答成功时以MifareDriverException返回卡片状态码。
	 * @param block
	 * @param value
	 * @throws SDKException
	 * @throws MifareDriverException
	 */
	public void incrementValue(byte block,byte[] value) throws SDKException, MifareDriverException{
		// The operand must be exactly 4 bytes. It is sent as given after the block number, in a
		// 5-byte payload.
		if(value == null || value.length != 4){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x07 };
		
		int i = 0;
		byte errorCode = 0;
		
		byte[] apdu = new byte[1 + value.length];
		apdu[i++] = block;
		appandFIXEDBuffer(apdu, i, value);
		
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		// An OK response always ends in MifareDriverException carrying the card status, as in
		// writeBlock.
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	errorCode = response.getData()[0];
    		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{errorCode}));
    	}else{
    		throw new SDKException(response.getRespCode());	
    	}
	}
	
	/**
	 * Returns the card status byte that incrementValue would throw, or -1 when the terminal
	 * response code is not OK. Unlike the other Status methods, it declares only SDKException.
	 */
	public byte incrementValueStatus(byte block,byte[] value) throws SDKException{
		if(value == null || value.length != 4){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x07 };
		
		int i = 0;
		
		byte[] apdu = new byte[1 + value.length];
		apdu[i++] = block;
		appandFIXEDBuffer(apdu, i, value);
		
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		byte errorCode = -1;
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	errorCode = response.getData()[0];
    	}
        
		return errorCode;
	}
	/**
	 * 对sector Block 中的数据进行减量处理
	 * 终端应答成功时以MifareDriverException返回卡片状态码。
	 * @param block
	 * @param value
	 * @throws MifareDriverException 
	 * @throws SDKException 
	 */
	public void decrementValue(byte block,byte[] value) throws SDKException, MifareDriverException{
		if(value == null || value.length != 4){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		// Same 5-byte payload and checks as incrementValue, under sub-command 0x08.
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x08 };
		
		int i = 0;
		byte errorCode = 0;
		
		byte[] apdu = new byte[1 + value.length];
		apdu[i++] = block;
		appandFIXEDBuffer(apdu, i, value);
		
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	// An OK response always ends in MifareDriverException carrying the card status.
        	errorCode = response.getData()[0];
    		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{errorCode}));
    	}else{
    		throw new SDKException(response.getRespCode());	
    	}
	}
	
	/**
	 * Returns the card status that decrementValue would throw, or -1 when the terminal response
	 * code is not OK.
	 */
	public byte decrementValueStatus(byte block,byte[] value) throws SDKException{
		if(value == null || value.length != 4){
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x08 };
		
		int i = 0;
		
		
		byte[] apdu = new byte[1 + value.length];
		apdu[i++] = block;
		appandFIXEDBuffer(apdu, i, value);
		
		byte errorCode = -1;
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	errorCode = response.getData()[0];
    	}
        
		return errorCode;
	}
	/**
	 * 	把sector Block 中的数据传输到另一个sector Block中
	 * 终端应答成功时以MifareDriverException返回卡片状态码。
	 * @param scr
	 * @param dest
	 * @throws SDKException
	 * @throws MifareDriverException
	 */
	public void restoreValue(byte scr,byte dest) throws SDKException ,MifareDriverException{
		byte[] CMD = new byte[] { (byte) 0xe2, (byte) 0x09 };
		
		int i = 0;
		byte errorCode = 0;
		
		// The payload is the source block followed by the destination block, one byte each, with
		// no range check on either.
		byte[] apdu = new byte[2];
		apdu[i++] = scr;
		apdu[i++] = dest;
		
		CommandResponse response = TransferManager.getInstance().transceive(CMD, apdu, 2000, 0);
		
		// An OK response always ends in MifareDriverException carrying the card status, so this
		// method never returns normally.
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
        	errorCode = response.getData()[0];
    		throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{errorCode}));
    	}else{
    		throw new SDKException(response.getRespCode());	
    	}
	
	}
}
