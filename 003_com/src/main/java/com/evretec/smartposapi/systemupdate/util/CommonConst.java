package com.evretec.smartposapi.systemupdate.util;

import android.os.Environment;

import java.io.File;

/** Where the update job keeps downloaded packages. */
public class CommonConst {

    /** The download directory: mtms/files/ on the external storage (/mnt/sdcard on the terminal). */
    public static String getDownloadDir() {
        return new File(Environment.getExternalStorageDirectory(), "mtms/files").getPath() + "/";
    }

    /**
     * The file a task downloads to, alone in a directory of its own (callers delete that
     * directory to drop a partial or bad download).
     */
    public static String getAppPackagePath(Strategy strategy) {
        return getDownloadDir() + strategy.getProgramid() + "_" + strategy.getVersion() + "/"
                + strategy.getProgramid();
    }
}
