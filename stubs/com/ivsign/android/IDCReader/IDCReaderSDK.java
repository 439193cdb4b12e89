/*
 * Stand-in for: the ID-card photo decoder library (com.ivsign.android.IDCReader), a device library
 * that Maven Central lacks. Only the members that the project calls. This host has no decoder:
 * Init succeeds and unpack reports failure, so a photo decode ends in the SDK's own
 * COMMUNICATE_ERR_IMG_DECODE; the text fields are read only where no photo is asked for.
 */
package com.ivsign.android.IDCReader;

public class IDCReaderSDK {

    /** 0 = ready. */
    public static int Init() {
        return 0;
    }

    /** 1 = photo decoded; this stand-in decodes nothing and returns 0. */
    public static int unpack(byte[] wltData, byte[] info) {
        return 0;
    }
}
