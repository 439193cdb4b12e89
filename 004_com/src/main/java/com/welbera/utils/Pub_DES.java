package com.welbera.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in ECB mode without padding: single DES for an 8-byte key, 3DES for a 16-byte (K1,K2,K1)
 * or 24-byte key.
 */
public class Pub_DES {

	/**
	 * Encrypts ('e') or decrypts ('d') the first len bytes of data (a multiple of 8) with key.
	 *
	 * @return the len result bytes; null on error
	 */
	public static byte[] PubCrypt_DESECB(byte[] key, byte[] data, int len, char mode) {
		try {
			Cipher cipher;
			SecretKeySpec spec;
			if (key.length >= 16) {
				byte[] k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, key.length >= 24 ? 16 : 0, k, 16, 8);
				spec = new SecretKeySpec(k, "DESede");
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			} else {
				spec = new SecretKeySpec(key, 0, 8, "DES");
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
			}
			cipher.init(mode == 'd' ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, spec);
			return cipher.doFinal(data, 0, len);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
