/*
 * XORs every byte of an array into one LRC check byte; main prints it in hex for a fixed sample
 * frame.
 */
package com.welbera.utils;

import com.evretec.utils.StringUtil;

public class LrcUtil {

	/**
	 * 获取LRC校验码
	 * @param ba 参与校验的数据
	 * @return 所有字节异或的结果
	 */
	public static byte lrc_check(byte[] ba){
		// Seeding with ba[0] means an empty array throws.
		byte b = ba[0];
		 for (int i = 1; i < ba.length; i++)
		 {
			 b ^= ba[i];
		 }
		return b;
	}
	public static void main(String[] args) {
		byte[] name = {0x01, 0x05, 0x00, 0x00, 0x00, 0x01,(byte)0xFC}; 
		byte b = LrcUtil.lrc_check(name);
		
		System.out.println("lrc = :" + StringUtil.byte2HexStr(new byte[]{b}));
	}
}
