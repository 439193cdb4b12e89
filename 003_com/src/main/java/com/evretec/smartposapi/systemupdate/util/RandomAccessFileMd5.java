/*
 * Computes a file's MD5 as a 32-character lowercase hex string by reading the file in 10 MB
 * blocks. It returns "" for a null file, a missing file or any read failure.
 */
package com.evretec.smartposapi.systemupdate.util;

import com.evretec.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RandomAccessFileMd5 {

	public static String getFileMd5(File file) {
		RandomAccessFile randomAccessFile = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			if (file == null)
				return "";
			randomAccessFile = new RandomAccessFile(file, "r");

			int temp = 0;
			// 0xA00000 is 10,485,760 bytes, allocated anew on each call.
			byte[] buf = new byte[0xA00000];// 缓冲区大小10M

			while ((temp = randomAccessFile.read(buf)) != -1) {
				messageDigest.update(buf, 0, temp);
				Log.d("---->", temp + "");
			}

			// Signum 1 keeps the digest positive. Leading zeros vanish in toString(16), so a
			// digest starting 0x0f yields 31 digits and the loop prepends one '0' to reach 32.
			BigInteger bigInt = new BigInteger(1, messageDigest.digest());

			String resultString = bigInt.toString(16); // 变成16进制
			while (resultString.length() < 32) { // 确保32位长度
				resultString = "0" + resultString;
			}
			return resultString;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (randomAccessFile != null) {
					randomAccessFile.close();
					randomAccessFile = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

}
