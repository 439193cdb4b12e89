/*
 * Provides one eagerly created, shared instance whose getApps returns the application list that
 * ApkFileScanner produces, together with public integer result codes.
 */
package com.evretec.smartposapi.apiservice.tms;

import com.evretec.command.apkscan.ApkFileScanner;

public class PrivdataHelper {

    public static int RESULT_OK = 0;

    public static int RESULT_FAIL = 1;

    public static int APP_NOT_EXIST = 2;

    public static int APP_EXIST_PARTITION = 3;

    private static final PrivdataHelper INSTANCE = new PrivdataHelper();

    public static PrivdataHelper getInstance() {
        return INSTANCE;
    }

    private PrivdataHelper() {
    }

    /**
     * Get all applications.
     */
    public TmsAppInfo[] getApps() {
        return ApkFileScanner.getInstance().getAppInfos();
    }

}
