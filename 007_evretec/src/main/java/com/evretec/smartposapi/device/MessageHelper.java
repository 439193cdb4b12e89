/*
 * Reads integer counters from a Java properties file at a fixed device path and can rewrite that
 * file with one key changed. Each call reloads the whole file and does not cache it, so every read
 * sees what the last store wrote.
 */
package com.evretec.smartposapi.device;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class MessageHelper {

	/**
	 * If the file cannot be opened or read, the IOException is only printed and an empty
	 * Properties is returned, so every key then looks missing.
	 */
	private static Properties getProperties() {
		Properties pro = new Properties();
		FileInputStream in;
		try {
			in = new FileInputStream("/data/Socsiconfig/HWcount");
			pro.load(in);
			in.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return pro;
	}

	public static int getProperty(String name) {
		int num = 0;
		Properties props = getProperties();
		String valueStr = props.getProperty(name);
		// A missing key reads as 0; a present value that is not a decimal integer makes
		// Integer.valueOf throw NumberFormatException.
		if (valueStr == null) {
			valueStr = "0";
		}
		num = Integer.valueOf(valueStr);
		return num;
	}

	private static void setProperty(String keyname, String value) {
		// Existing keys are loaded before the stream opens, because opening with append false
		// truncates the file; the store then writes back every old key plus the new one.
		Properties props = getProperties();
		FileOutputStream output = null;

		try {
			output = new FileOutputStream("/data/Socsiconfig/HWcount", false);
			props.setProperty(keyname, value);
			props.store(output, "The New properties file");

		} catch (IOException io) {
			io.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
					output = null;
				} catch (IOException e) {
					e.printStackTrace();
					output = null;
				}
			}
		}
	}
}
