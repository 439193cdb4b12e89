package com.welbera.keypos.Util;

import android.util.Log;

/**
 * Log of one tag that can be switched off.
 */
public class LogUtil {

	private final String tag;
	private final boolean enabled;

	public LogUtil(String tag, boolean enabled) {
		this.tag = tag;
		this.enabled = enabled;
	}

	public void i(String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
