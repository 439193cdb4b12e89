package com.evretec.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives of the backup, restore and update jobs. Entries are named by their path relative to
 * the parent of each file or directory given, so a directory "/data/data/com.a" is stored as
 * "com.a/...". On unpacking, an entry that would land outside the target directory is refused.
 */
public class ZipUtils {
    private static final int BUFF_SIZE = 8 * 1024;

    /** Packs the files and directories (recursively) into one zip file. */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
        File parent = zipFile.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File resFile : resFileList) {
                zipFile(resFile, zipout, "");
            }
        } finally {
            zipout.close();
        }
    }

    private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws IOException {
        String name = rootpath + resFile.getName();
        if (resFile.isDirectory()) {
            File[] fileList = resFile.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    zipFile(file, zipout, name + "/");
                }
            }
        } else if (resFile.isFile()) {
            InputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFF_SIZE);
            try {
                zipout.putNextEntry(new ZipEntry(name));
                copy(in, zipout);
                zipout.closeEntry();
            } finally {
                in.close();
            }
        }
    }

    /** Unpacks the zip file into folderPath (created when missing). */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFile);
        try {
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File desFile = new File(desDir, entry.getName());
                if (!isInsideDir(desDir, desFile)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    desFile.mkdirs();
                    continue;
                }
                File fileParentDir = desFile.getParentFile();
                if (fileParentDir != null && !fileParentDir.exists()) {
                    fileParentDir.mkdirs();
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(desFile);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    /** As upZipFile(File, String); the context is the caller's, for restores of app data. */
    public static void upZipFile(File zipFile, String folderPath, Context context) throws IOException {
        upZipFile(zipFile, folderPath);
    }

    /** Unpacks the zip file at zipPath into the directory destDir. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        upZipFile(new File(zipPath), destDir);
    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFF_SIZE];
        int realLength;
        while ((realLength = in.read(buffer)) > 0) {
            out.write(buffer, 0, realLength);
        }
        out.flush();
    }
}
