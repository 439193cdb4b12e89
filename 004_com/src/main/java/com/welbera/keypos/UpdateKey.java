package com.welbera.keypos;

import com.welbera.keypos.Util.Util;

public class UpdateKey extends Command {

	/**
	 * @param keyIndex
	 *            the index of the key waiting for update, sent as p2
	 * 
	 * @param mode
	 *            the encryption way
	 * @param data
	 *            the key data(<tt>if update a TDK or PIK or MAK</tt>,then it
	 *            contains the verify value,format:keyvalue||verifyValue)
	 */

	public UpdateKey(byte keyIndex,
			Util.EncryptedMode mode, byte data[]) {
		cla = (byte) 0x80;
		ins = (byte) 0x15;
		p1 = 0x00;
		p2 = keyIndex;
		// keyIndex -16 or 0 sends data without the mode and length prefix.
		if (keyIndex == -16 || keyIndex == 0) {//-16 或 0 时不加模式和长度，直接发数据
			sendData = data;
		} else {
			// Prefix is mode byte (0x00 ECB, 0x01 otherwise) then key length.
			byte[] temp = new byte[2];
			if (mode == Util.EncryptedMode.ECB) {
				temp[0] = (byte) 0x00;
			} else {
				temp[0] = (byte) 0x01;
			}
			// Indexes 1 to 4 subtract 4 more bytes for the check value: 28 bytes gives 28 - 8 - 4
			// = 16.
			if(keyIndex >= 1 && keyIndex <= 4){//1-4 字母区域，
				//按照下发格式创建发送指令 第一个字节为模式，第二个字节为密钥长度，密钥长度是字母区域按第一次密钥加密，第二次密钥做校验。各减去4.
				temp[1] = Util.getNumLow(data.length - 8 - 4);
			}else{//非字母区域跟以前处理一样
				// Length excludes the 8-byte check value: 24 bytes gives 16.
				temp[1] = Util.getNumLow(data.length - 8);
			}
			//按照下发格式创建发送指令 第一个字节为模式，第二个字节为密钥长度，密钥长度是减去了8字节的校验值,
			//字母区域则减去4字节。
			sendData = Util.concat(temp, data);
		}
		le = 0;
	}

}
