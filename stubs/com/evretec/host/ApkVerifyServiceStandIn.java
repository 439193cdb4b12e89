/*
 * Stand-in for: the APK verify service app (package "evretec.middleware.apkverifyservice"), the
 * service side of the project's evretec.middleware.apkverify.ApkVerifyService. Like the signature
 * library stand-in it verifies nothing: every APK is refused. It records the paths asked.
 */
package com.evretec.host;

import evretec.middleware.apkverify.ApkVerifyService;

import java.util.ArrayList;
import java.util.List;

public class ApkVerifyServiceStandIn extends ApkVerifyService.ApkVerifyServiceStub {
    public static final String PACKAGE = "evretec.middleware.apkverifyservice";
    public static final String SERVICE_CLASS = PACKAGE + ".ApkVerifyService";

    public final List<String> verifiedPaths = new ArrayList<String>();

    @Override
    public boolean verifyApk(String apkpath, String apkName) {
        verifiedPaths.add(apkpath);
        return false;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getSignature() {
        return "";
    }
}
