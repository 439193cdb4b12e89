package com.evretec.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES helpers.
 */
public class EncryptUtil {

	/**
	 * Double-length 3DES (K1,K2,K1), ECB, no padding: encrypts data (a multiple of 8 bytes)
	 * with a 16-byte key; null on error.
	 */
	public static byte[] TDES_DOUBLE(byte[] data, byte[] key) {
		try {
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
