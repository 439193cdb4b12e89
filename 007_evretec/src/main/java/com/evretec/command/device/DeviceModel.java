/*
 * Checks whether the running terminal matches a given model name, using the platform's Build.MODEL
 * or, failing that, vendor system properties read through SysProp.
 */
package com.evretec.command.device;

import android.os.Build;
import android.util.Log;

import com.evretec.utils.SysProp;

public class DeviceModel {

	public static final String MODEL_M70 = "M70";
	public static final String MODEL_M60 = "M60";
	public static final String MODEL_H990 = "H990";
	public static final String MODEL_I80 = "i80";
	public static final String MODEL_I50 = "i50";
	public static final String MODEL_X990 = "X990";
	public static final String MODEL_X970 = "X970";
	public static final String MODEL_X950 = "X950";
	public static final String MODEL_A9 = "A9";
	public static final String MODEL_HI96 = "HI96";
	public static final String MODEL_P990_XD = "P990-XD";
	public static final String MODEL_S300 = "S300";
	public static final String MODEL_ZW_DT200 = "ZW-DT200";
	public static final String MODEL_ZW_WT200 = "ZW-WT200";
	public static final String MODEL_MH1902 = "MH1902";
	public static final String MODEL_MH1902T = "MH1902T";
	public static final String MODEL_K21 = "K21";

	private DeviceModel() {
	}

	/**
	 * Holds the evretec.model property after its first non-empty read; a null or empty value is
	 * read again on the next call.
	 */
	private static String cachedModel = null;

	public static boolean isModel(String model) {
		if (Build.MODEL.equalsIgnoreCase(model)) {
			return true;
		}
		try {
			if (cachedModel == null || cachedModel.length() < 1) {
				cachedModel = SysProp.get("evretec.model", null);
			}
			// A null model argument throws here and lands in the catch, so the method returns
			// false instead of propagating.
			return model.equalsIgnoreCase(cachedModel);
		} catch (Exception e) {
		}
		return false;
	}
	
	public static boolean isSecurityModel(String model){
		String secModel = SysProp.get("persist.sys.evretec.secmodel", null);
		Log.d("mbuild", "secmode:" + secModel);
		// The property is read again on every call; when it is absent only an exact,
		// case-sensitive K21 matches, otherwise case is ignored.
		if(secModel == null){
			return MODEL_K21.equals(model);
		}
		
		return model.equalsIgnoreCase(secModel);
	}
}
