/*
 * Stand-in for: the licensed barcode decoder library's activation and configuration entry. Its
 * activation stays in force on this host: isBarcodeActivated() is always false. The licence
 * location, debug flag and format setting are kept as set.
 */
package com.synodata.codelib.decoder;

import android.content.Context;

public class CodeUtils {
    private static String licPath;
    private static String licName;
    private static boolean debug;

    private boolean allFormats;

    public CodeUtils(Context context) {
    }

    /** Where the licence file is looked for: folder and file name. */
    public static void setLicPathName(String path, String name) {
        licPath = path;
        licName = name;
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public boolean isBarcodeActivated() {
        return false;
    }

    public void enableAllFormats(boolean enable) {
        allFormats = enable;
    }
}
