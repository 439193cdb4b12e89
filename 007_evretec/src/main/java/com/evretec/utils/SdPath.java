package com.evretec.utils;

import android.content.Context;
import android.os.Environment;

import com.evretec.smartposapi.DeviceMaster;

import java.io.File;

/**
 * Paths of the terminal's storage: the internal (primary, built-in) storage and the removable
 * TF/SD card.
 */
public class SdPath {

    /** Root of the primary built-in storage. */
    public static String getRealInternalSDpath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Root of the removable SD card, found among the app's external file dirs; "" when no
     * removable card is mounted (or the SDK has no context yet).
     */
    public static String getRealExternalSDpath() {
        Context context = DeviceMaster.getInstance().getContext();
        if (context != null) {
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                    String path = dir.getAbsolutePath();
                    int end = path.indexOf("/Android/");
                    return end > 0 ? path.substring(0, end) : path;
                }
            }
        }
        return "";
    }
}
