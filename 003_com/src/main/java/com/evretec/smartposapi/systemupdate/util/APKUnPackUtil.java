package com.evretec.smartposapi.systemupdate.util;

import com.evretec.utils.ZipUtils;

import java.io.IOException;

/** Unpacks an APK (a zip archive) into a directory, e.g. to reach its lib/ and assets/. */
public class APKUnPackUtil {

    public static void decompress(String apkPath, String destDir) throws IOException {
        ZipUtils.unzip(apkPath, destDir);
    }
}
