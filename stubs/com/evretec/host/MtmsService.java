/*
 * Stand-in for: the MTMS client app's interface service (package "com.evretec.mtms", bound by
 * action "com.evretec.aidl.MtmsInterface"), the service side of the project's
 * com.evretec.aidl.driveupdate.MtmsInterface. It keeps the enable value that is set and answers
 * 0 (success) to each set.
 */
package com.evretec.host;

import com.evretec.aidl.driveupdate.MtmsInterface;

public class MtmsService extends MtmsInterface.Stub {
    public static final String PACKAGE = "com.evretec.mtms";
    public static final String ACTION = "com.evretec.aidl.MtmsInterface";
    public static final String SERVICE_CLASS = PACKAGE + ".MtmsInterfaceService";

    public volatile int enableVal;

    @Override
    public int getMTMSEnableVal() {
        return enableVal;
    }

    @Override
    public int setMTMSEnableVal(int arg) {
        enableVal = arg;
        return 0;
    }
}
