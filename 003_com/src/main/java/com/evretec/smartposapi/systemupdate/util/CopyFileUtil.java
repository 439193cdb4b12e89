package com.evretec.smartposapi.systemupdate.util;

import java.io.File;

/**
 * Copies with an overwrite flag: when overlay is false an existing destination is left as it is
 * and the copy fails.
 */
public class CopyFileUtil {

    public static boolean copyFile(String srcFileName, String destFileName, boolean overlay) {
        File src = new File(srcFileName);
        File dest = new File(destFileName);
        if (!src.isFile()) {
            return false;
        }
        if (dest.exists()) {
            if (!overlay || !FileOptUtil.deleteDirFile(dest, true)) {
                return false;
            }
        }
        return FileOptUtil.copyFile(src, dest);
    }

    public static boolean copyDirectory(String srcDirName, String destDirName, boolean overlay) {
        File src = new File(srcDirName);
        if (!src.isDirectory()) {
            return false;
        }
        if (new File(destDirName).exists() && !overlay) {
            return false;
        }
        if (!FileOptUtil.createDir(destDirName)) {
            return false;
        }
        boolean ok = true;
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                String target = new File(destDirName, child.getName()).getPath();
                ok &= child.isDirectory() ? copyDirectory(child.getPath(), target, overlay)
                        : copyFile(child.getPath(), target, overlay);
            }
        }
        return ok;
    }
}
