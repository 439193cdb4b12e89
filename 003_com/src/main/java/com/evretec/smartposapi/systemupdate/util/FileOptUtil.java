package com.evretec.smartposapi.systemupdate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and directory operations of the update and log jobs. Each returns false instead of
 * throwing.
 */
public class FileOptUtil {

    /** Creates the directory and its missing parents; true when it exists afterwards. */
    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String filePath) {
        return filePath != null && deleteFile(new File(filePath));
    }

    /** Deletes one file; a file that is already absent counts as deleted. */
    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    public static boolean deleteDir(String dirPath) {
        return dirPath != null && deleteDir(new File(dirPath));
    }

    /** Deletes the directory with everything in it. */
    public static boolean deleteDir(File dir) {
        return deleteDirFile(dir, true);
    }

    public static boolean deleteDirFile(String dirPath, boolean deleteSelf) {
        return dirPath != null && deleteDirFile(new File(dirPath), deleteSelf);
    }

    /**
     * Deletes everything inside the directory, and the directory itself when deleteSelf is true.
     * An absent directory counts as deleted.
     */
    public static boolean deleteDirFile(File dir, boolean deleteSelf) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return true;
        }
        if (dir.isFile()) {
            return dir.delete();
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= child.isDirectory() ? deleteDirFile(child, true) : child.delete();
            }
        }
        if (deleteSelf) {
            ok &= dir.delete();
        }
        return ok;
    }

    public static boolean copyFile(String src, String dest) {
        return copyFile(new File(src), new File(dest));
    }

    /** Copies one file, creating the destination's directory and replacing an existing file. */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies the directory's content into destDir, subdirectories included. */
    public static boolean copyDir(String srcDir, String destDir) {
        File src = new File(srcDir);
        if (!src.isDirectory() || !createDir(destDir)) {
            return false;
        }
        boolean ok = true;
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                File target = new File(destDir, child.getName());
                ok &= child.isDirectory() ? copyDir(child.getPath(), target.getPath()) : copyFile(child, target);
            }
        }
        return ok;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
