/*
 * Sends key commands 2D 01 to 2D 06. Each method packs its arguments into a parameter buffer and
 * sends it through Transfer.getInstance().translate, always with the arguments 2000 and 0. It then
 * compares the response code with the first TERMINAL_CMD_RSP_CODE_OK entry. Any other code throws
 * SDKException carrying that code. On success most methods then read the first data byte, where
 * 0x00 means the operation worked. Variable-length fields are written with appendLLVARBuffer from
 * BaseCommand, and one instance is shared through getInstance.
 */
package com.evretec.command.serialnumber;

import com.evretec.command.BaseCommand;
import com.evretec.command.Transfer;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;

public class SerialNumberOperation2 extends BaseCommand {
	

	private SerialNumberOperation2() {
		
	}
	private static SerialNumberOperation2 instance = null;
	public static SerialNumberOperation2 getInstance() {
		if (instance == null) {
			// The second check inside the class lock stops a thread that waited on the lock from
			// building another instance.
			synchronized (SerialNumberOperation2.class) {
				if (instance == null) {
					instance = new SerialNumberOperation2();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 读取数据（命令 2D 01）
	 * 
	 * @return byte[] 终端返回的数据
	 * @throws SDKException 应答码非成功时抛出
	 * 
	 */
	public byte[] readData(byte keyType, byte targetType) throws SDKException {
		byte[] cmdCode = { 0x2D, 0x01 };
		
		byte[] param = null;
		int length = 0;
			
			// A fixed two-byte parameter, keyType then targetType. The reply data is returned as
			// it is, with no status byte check.
			length = 2;
			param = new byte[length];
			
			int offset = 0;
			param[offset++] = keyType;
			param[offset++] = targetType;

		TransferResponse tr = Transfer.getInstance().translate(cmdCode, param, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRspCode())) {
			return tr.getData();
		} else {
			throw new SDKException(tr.getRspCode());
		}
	}
	/**
	 * 导入密钥（命令 2D 02）
	 * 
	 * @return boolean  导入成功返回true，导入失败或参数为null返回false
	 * @throws SDKException 应答码非成功时抛出
	 * 
	 */
 
	public boolean importKey(byte keyType, byte masterKeyIndex, byte[] encryptMainkey) throws SDKException {
		if (encryptMainkey == null) {
			return false;
		}
		byte[] cmdCode = { 0x2D, 0x02 };

		int length = 0;
	
		byte[] param = null;

		length = 4;
		// Sized as keyType, masterKeyIndex, the key and two more bytes, so a 16-byte key gives a
		// 20-byte buffer for appendLLVARBuffer to complete.
		param = new byte[length + encryptMainkey.length];

		int offset = 0;
		param[offset++] = keyType;
		param[offset++] = masterKeyIndex;
		offset = appendLLVARBuffer(param, offset, encryptMainkey);

		TransferResponse tr = Transfer.getInstance().translate(cmdCode, param, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRspCode())) {
			// A missing or empty reply, or a first byte other than 0x00, counts as failure and
			// returns false rather than throwing.
			if ((tr.getData() == null || tr.getData().length <= 0) || tr.getData()[0] != 0x00) {
				return false;
			} else {
				return true;
			}
		} else {
			throw new SDKException(tr.getRspCode());
		}
	}

	/**
	 * 导入密钥对（命令 2D 03）
	 * 
	 * @param clearPwdKcv  可为null
	 * @return boolean  导入成功返回true，导入失败或前两个数据参数为null返回false
	 * @throws SDKException 应答码非成功时抛出
	 * 
	 */
 
	public boolean importKeyPair(byte keyType, byte masterKeyIndex, byte[] encryptPwdEjys,byte[] encryptPwdEff,byte[] clearPwdKcv) throws SDKException {
		if (encryptPwdEjys == null||encryptPwdEff == null) {
			return false;
		}
		byte[] cmdCode = { 0x2D, 0x03 };

		int length = 0;
	
		byte[] param = null;

		int len=0;
		if (clearPwdKcv!=null) {
			len=clearPwdKcv.length;
		}
		// Two fixed bytes, plus each key field with two more bytes per field. With 16-byte keys
		// and no KCV that is 4+16+2+16+2+0 = 40, and the null KCV is still passed to
		// appendLLVARBuffer.
		length = 4+encryptPwdEjys.length+2+encryptPwdEff.length+2+len;
		param = new byte[length];

		int offset = 0;
		param[offset++] = keyType;
		param[offset++] = masterKeyIndex;
		offset = this.appendLLVARBuffer(param, offset, encryptPwdEjys);
		offset = this.appendLLVARBuffer(param, offset, encryptPwdEff);
		offset = this.appendLLVARBuffer(param, offset, clearPwdKcv);

		TransferResponse tr = Transfer.getInstance().translate(cmdCode, param, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRspCode())) {
			// Success needs a first reply byte of 0x00; a null reply returns false.
			if ((tr.getData() == null||tr.getData()[0] != 0x00)) {
				return false;
			} else {
				return true;
			}
		} else {
			throw new SDKException(tr.getRspCode());
		}
	}

	/**
	 * 更新密钥（命令 2D 05）
	 * 
	 * @return boolean  成功返回true，参数为null或命令失败返回false
	 * @throws SDKException 应答码非成功时抛出
	 * 			
	 */ 
	public boolean updateKey(byte keyType, byte[] keyAlias,byte[] keyMaterial) throws SDKException {
		if (keyAlias == null||keyMaterial == null) {
			return false;
		}
		byte[] cmdCode = { 0x2D, 0x05 };
		
		byte[] param = null;
			
		// One byte of keyType, then alias and material with two extra bytes each. A 4-byte alias
		// and 16-byte material give 1+2+4+2+16 = 25.
		param = new byte[3+keyAlias.length+2+keyMaterial.length];
		
		int offset = 0;
		param[offset++] = keyType;
		offset = this.appendLLVARBuffer(param, offset, keyAlias);
		offset = this.appendLLVARBuffer(param, offset, keyMaterial);

		TransferResponse tr = Transfer.getInstance().translate(cmdCode, param, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRspCode())) {
			if (tr.getData() == null || tr.getData()[0] != 0x00) {
				return false;
			} else {
				return true;
			}
		} else {
			throw new SDKException(tr.getRspCode());
		}
	}

	/**
	 * 导出密钥（命令 2D 04）
	 * 
	 * @return byte[] 返回数据中的LLVAR内容，参数为null或命令失败返回null
	 * @throws SDKException 应答码非成功时抛出
	 * 			
	 */
	public byte[] exportKey(byte keyType, byte masterKeyIndex,byte[] exportPubKey) throws SDKException {
		if (exportPubKey == null) {
			return null;
		}
		byte[] cmdCode = { 0x2D, 0x04 };
		
		byte[] param = null;
		int length = 0;
			
			length = 4;
			param = new byte[length+exportPubKey.length];
			
			int offset = 0;
			param[offset++] = keyType;
			param[offset++] = masterKeyIndex;
			// The returned offset is not kept; offset is reset to 0 before the reply is parsed.
			this.appendLLVARBuffer(param, offset, exportPubKey);

		TransferResponse tr = Transfer.getInstance().translate(cmdCode, param, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRspCode())) {
			byte[] data = tr.getData();
			// The reply needs at least two bytes: a status byte that must be 0x00, then an LLVAR
			// field from index 1, whose content is returned.
			if (data == null || data.length <= 1) {
				return null;
			}
			offset = 0;
			if (data[offset++] != 0x00) {
				return null;
			} else {
				return this.getLLVARBuffer(data, offset).data;
			}
		} else {
			throw new SDKException(tr.getRspCode());
		}
	}
	
	/**
	 * 更新密钥，不检查返回数据（命令 2D 05）
	 * 
	 * @return boolean  成功返回true
	 * @throws SDKException 应答码非成功时抛出
	 * 			
	 */ 
	public boolean updateKeyForced(byte keyType, byte[] mainkeyCiphertext,byte[] mainkeyKcv) throws SDKException {
		byte[] cmdCode = { 0x2D, 0x05 };
		
		byte[] param = null;
		int length = 0;
			
			// There are no null checks here, so a null key array throws NullPointerException in
			// this size sum. The layout matches updateKey.
			length = 3+mainkeyCiphertext.length+2+mainkeyKcv.length;
			param = new byte[length];
			
			int offset = 0;
			param[offset++] = keyType;
			offset = this.appendLLVARBuffer(param, offset, mainkeyCiphertext);
			offset = this.appendLLVARBuffer(param, offset, mainkeyKcv);

		TransferResponse tr = Transfer.getInstance().translate(cmdCode, param, 2000, 0);

		// The reply data is never looked at, so this method either returns true or throws, never
		// false.
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRspCode())) {
			return true;
		} else {
			throw new SDKException(tr.getRspCode());
		}
	}
	
	/**
	 * 密钥是否存在
	 * 
	 * @return boolean 存在返回true不存在返回false
	 * @throws SDKException 应答码非成功时抛出
	 * 			
	 */  
	public boolean isEncryptKeyExist() throws SDKException {
		Log.d("SerialNumberOperation", "isEncryptKeyExist run");
		byte[] cmdCode = { 0x2D, 0x06 };

		// No parameters are sent; a first reply byte of 0x00 means the key exists.
		TransferResponse tr = Transfer.getInstance().translate(cmdCode, null, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tr.getRspCode())) {
			if ((tr.getData() == null || tr.getData().length <= 0) || tr.getData()[0] != 0x00) {
				return false;
			} else {
				return true;
			}
		} else {
			throw new SDKException(tr.getRspCode());
		}
	}
	
	
}
