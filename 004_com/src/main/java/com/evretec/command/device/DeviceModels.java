/*
 * Answers whether the running device is a given model by comparing Build.MODEL and then the
 * evretec.model system property, and whether it is a given security model via
 * persist.sys.evretec.secmodel. Both property values are cached in static fields on first
 * successful read.
 */
package com.evretec.command.device;

import android.os.Build;
import android.os.SystemProperties;

public class DeviceModels {
    public static final String MODEL_HI96 = "HI96";
    public static final String MODEL_X990 = "X990";
    public static final String MODEL_X950 = "X950";
    public static final String MODEL_X970 = "X970";
    public static final String MODEL_A9 = "A9";
    public static final String MODEL_M60 = "M60";
    public static final String MODEL_P990_XD = "P990-XD";
    public static final String MODEL_I50 = "i50";
    public static final String MODEL_I80 = "i80";
    public static final String MODEL_K21 = "K21";
    public static final String MODEL_MH1902 = "MH1902";
    public static final String MODEL_S300 = "S300";
    public static final String MODEL_ZW_DT200 = "ZW-DT200";
    public static final String MODEL_ZW_WT200 = "ZW-WT200";

    private DeviceModels() {
    }

    /**
     * Refilled whenever it is null or empty, so a device with no evretec.model property re-reads
     * the property on every call that misses Build.MODEL.
     */
    private static String cachedModel = null;
    /**
     * Build.MODEL is compared first; the evretec.model property is read only when that differs.
     */
    public static boolean isModel(String modelname) {
        if (Build.MODEL.equalsIgnoreCase(modelname)) {
            return true;
        }
        try {
            if (cachedModel == null || cachedModel.length() < 1) {
                cachedModel = SystemProperties.get("evretec.model");
            }
            // A null modelname throws here and is caught, giving false.
            return modelname.equalsIgnoreCase(cachedModel);
        } catch (Exception e) {
            return false;
        }
    }

    public static String cachedSecurityModel = null;
    public static boolean isSecurityModel(String modelname){
        // The "K21" default means the cache is filled on the first call and the property is not
        // read again.
        if (cachedSecurityModel == null || cachedSecurityModel.length() <= 0)
            cachedSecurityModel = SystemProperties.get("persist.sys.evretec.secmodel", "K21");
        return modelname.equalsIgnoreCase(cachedSecurityModel);
    }

}
