/*
 * Backs up and restores the /data/data/ directories of installed apps as one zip file, wrapping
 * the zip work in root shell chown calls. Both backup and restore set persist.sys.root_access to 1
 * and chown each package directory recursively to system:system. They then zip or unzip through
 * ZipUtils, and in finally chown each directory back to its app's uid and set the property to 0.
 * restore takes the package names from the first path segment of the zip entries. Packages that
 * are not installed are dropped first, and uids come from PackageManager through the constructor's
 * Context.
 */
package com.evretec.smartposapi.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evretec.utils.Log;
import com.evretec.utils.SysProp;
import com.evretec.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ses-security-system
 * <br/>系统数据同步
 */
public class SynchronizationUtil {
    private static final String TAG = SynchronizationUtil.class.getSimpleName();

    public static final int CODE_SUCCESS = 0;
    public static final int ERRCODE_ARGUMENT_ERROR = -1;
    public static final int ERRCODE_AUTHOR_UID2SYS = -2;
    public static final int ERRCODE_AUTHOR_SYS2UID = -3;
    public static final int ERRCODE_EXCEPTION = -4;
    public static final int CODE_INSTALL_FAILED = -5;

    private Context context = null;
    /**
     * A package directory is dataPath plus the package name, so the trailing slash here is what
     * separates the two.
     */
    private String dataPath= "/data/data/";

    public SynchronizationUtil(Context context) {

        this.context = context;
    }

    /**
     * 同步指定应用数据<br/></br>
     * <p>
     *
     * @param packagesnames 要同步的程序包名列表 如["com.evretec.demo"]
     *                      <p>
     * @param backuppath    要备份到的路径<br/>
     * @return 结果码
     */
    public int backup(List<String> packagesnames, String backuppath) {
        if (packagesnames == null || packagesnames.size() <= 0) {
            return ERRCODE_ARGUMENT_ERROR;
        }
        // Packages that are not installed are removed before any chown or zip; if none remain, the
        // call fails with -1.
        packagesnames = deleteNonentityPackname(packagesnames);
        if (packagesnames == null || packagesnames.size() <= 0) {
            return ERRCODE_ARGUMENT_ERROR;
        }
        if (TextUtils.isEmpty(backuppath)){
            return ERRCODE_ARGUMENT_ERROR;
        }


        List<Integer> Uids = getAppUids(packagesnames);
        int resultCode = CODE_SUCCESS;
        Log.d(TAG, "备份时:\n路径:" + backuppath + "\n包名:" + packagesnames.toString() + "Uids：" + Uids);
        SysProp.set("persist.sys.root_access", "1");
        Log.d(TAG, "开启系统授权,将uid改为sys");
        // The zip step below assigns resultCode on every path, so the returned code depends only
        // on the zip and chown-back steps.
        if (!UidsToSys(packagesnames)) {
            resultCode = ERRCODE_AUTHOR_UID2SYS;
        }
        Log.d(TAG, "将包名转换为文件");
        ArrayList<File> backFiles = new ArrayList<>();
        for (int i = 0; i < packagesnames.size(); i++) {
            String filePath = dataPath + packagesnames.get(i);
            Log.d(TAG, filePath);
            File fileItem = new File(filePath);
            backFiles.add(fileItem);
        }
        Log.d(TAG, "开始备份文件");
        try {
            ZipUtils.zipFiles(backFiles, new File(backuppath));
            resultCode = CODE_SUCCESS;
            Log.d(TAG, "备份结束");

        } catch (Exception e) {
            // An exception whose message is "No entries" still counts as success; any other
            // exception gives -4.
            if ("No entries".equals(e.getMessage())) {
                resultCode = CODE_SUCCESS;
            }else{
                resultCode = ERRCODE_EXCEPTION;
            }
            e.printStackTrace();
        } finally {
            Log.d(TAG, "还原uid");
            // This runs even when zipping fails, so ownership is handed back and the property
            // reset in every case. A failure here replaces the code with -3.
            if (!sysToUids(Uids, packagesnames)) {
                resultCode = ERRCODE_AUTHOR_SYS2UID;
            }
            Log.d(TAG, "还原权限");
            SysProp.set("persist.sys.root_access", "0");
        }
        return resultCode;
    }


    private boolean sysToUids(List<Integer> appUids, List<String> packagesnames) {
        boolean result = false;
        // The uid at index i is paired with the package at index i, and the value returned is that
        // of the last chown only.
        for (int i = 0; i < appUids.size(); i++) {
            Integer integer = appUids.get(i);
            int uid = integer;
            result = ShellMonitor.executeCmd("chown " + uid + ":" + uid + " " + dataPath+packagesnames.get(i) + " -R");
            Log.d(TAG, "还原uid:" + uid + "packagename" + packagesnames.get(i) + (result ? "成功" : "失败"));

        }
        return result;
    }

    /**
     * Takes a full path rather than a package name and chowns it recursively to the given uid.
     */
    private boolean sysToUids(Integer appUid, String packagesnames) {
        int result = 0;
        boolean succ = ShellMonitor.executeCmd("chown " + appUid + ":" + appUid + " " + packagesnames + " -R");
        Log.d(TAG, "还原uid:" + appUid + "     " + "path:" + packagesnames + (succ ? "成功" : "失败"));
        return succ;
    }

    private boolean UidsToSys(List<String> packagesnames) {
        boolean result = false;
        // As in the reverse step, only the outcome of the last package's chown is returned.
        for (int i = 0; i < packagesnames.size(); i++) {
            String filePath = dataPath + packagesnames.get(i);
            result = ShellMonitor.executeCmd("chown system:system " + filePath + " -R");
            Log.d(TAG, "packagename:" + packagesnames.get(i) + "开启" + (result ? "成功" : "失败"));
        }
        return result;
    }

    private boolean UidsToSys(String packagesname) {
        int result = 0;
        String filePath = packagesname;
        boolean succ = ShellMonitor.executeCmd("chown system:system " + filePath + " -R");
        Log.d(TAG, "path:" + packagesname + "   " + "开启" + (succ ? "成功" : "失败"));
        return succ;
    }

    /**
     * 还原指定应用数据<br/></br>
     * <p>
     *
     * @param backuppath 要还原的zip包路径<br/>
     * @return 结果码
     */
    public int restore(String backuppath) {
        // Starts as -1, so an empty path, or an unzip failure after a successful chown, returns
        // -1.
        int resultCode = ERRCODE_ARGUMENT_ERROR;
        if (TextUtils.isEmpty(backuppath)) {
            return resultCode;
        }


        SysProp.set("persist.sys.root_access", "1");
        Log.d(TAG, "开启系统权限,通过压缩文件取包名");

        List<String> packagesnames = null;
        try {
            File backfile = new File(backuppath);
            // The entries are only read here. getPacknames throws for any entry that would land
            // outside /data/data/, which leaves packagesnames null.
            packagesnames = getPacknames(backfile, dataPath);
        } catch (IOException e) {
            e.printStackTrace();

        }

        // An unreadable zip and an entry outside /data/data/ both end here with -2, after the
        // property is set back to 0.
        if (packagesnames == null || packagesnames.size() <= 0) {
            Log.d(TAG, "通过压缩文件取包名出现错误");
            SysProp.set("persist.sys.root_access", "0");
            resultCode = ERRCODE_AUTHOR_UID2SYS;
            return resultCode;
        }

        Log.d(TAG, "包名为" + packagesnames.toString());
        Log.d(TAG, "删除不存在应用包名备份");
        packagesnames = deleteNonentityPackname(packagesnames);
        Log.d(TAG, "删除后包名为" + packagesnames.toString());

        Log.d(TAG, "将包名转为uids");
        List<Integer> appUids = getAppUids(packagesnames);
        Log.d(TAG, "Uids:" + appUids.toString() + "\n将uid转为sys");
        // A chown failure gives -3, but a successful unzip below replaces it with 0.
        if (!UidsToSys(packagesnames)) {
            resultCode = ERRCODE_AUTHOR_SYS2UID;
        }

        Log.d(TAG, "开始还原文件");
        try {
            // The context is passed to ZipUtils for the extraction into dataPath.
            ZipUtils.upZipFile(new File(backuppath), dataPath, context);
            Log.d(TAG, "还原完成");
            resultCode = CODE_SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "还原uid");
            // Ownership is handed back even after an unzip failure; a failure here gives -4.
            if (!sysToUids(appUids, packagesnames)) {
                resultCode = ERRCODE_EXCEPTION;
            }
            Log.d(TAG, "还原权限");
            SysProp.set("persist.sys.root_access", "0");
        }
        return resultCode;
    }

    private List<String> deleteNonentityPackname(List<String> packagesnames) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < packagesnames.size(); i++) {
            String pkgname = packagesnames.get(i);
            boolean exist = checkApkExist(context, pkgname);
            if (exist) {
                result.add(pkgname);
            }

        }
        return result;
    }

    private List<String> getPacknames(File zipFile, String outputDirectory) throws IOException {

        List<String> result = new ArrayList<>();
        // Serves only as the base for the containment check; this method extracts nothing.
        File saveFileDir = new File(outputDirectory);
        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs();
        }
        String realPath = null;

        Enumeration<?> entries;
        ZipFile zip = new ZipFile(zipFile);
        String packagesname = null;
        for (entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (!isInsideDir(saveFileDir, entry.getName())) {
                zip.close();
                throw new IOException("Zip entry outside of target directory: " + entry.getName());
            }
            // Directory entries are skipped, so a package is found only through a file inside it.
            if (entry.isDirectory()) {
                continue;
            }
            realPath = outputDirectory + entry.getName();
            realPath = new String(realPath.getBytes(), "utf-8");
            packagesname = pathToPackagenames(realPath);
            // Entries from the same package give the same name, so each package is listed once.
            if (!result.contains(packagesname)) {
                result.add(packagesname);
            }

        }
        return result;
    }

    private static boolean isInsideDir(File baseDir, String entryName) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = new File(baseDir, entryName).getCanonicalPath();
        // Both sides are canonical, so "../" segments are resolved before comparing: "../system/x"
        // under /data/data resolves to /data/system/x and is rejected. The separator suffix keeps
        // /data/data2 from matching /data/data.
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    private String pathToPackagenames(String str) {
        String result = "";
        // The name starts at the first "com." anywhere in the path, otherwise just after dataPath,
        // otherwise at index 0, and it ends at the next '/'. So "/data/data/com.demo.app/files/a"
        // gives "com.demo.app", and "/data/data/org.x/f" gives "org.x".
        int indexOf = str.indexOf("com.");
        if (indexOf < 0) {
            indexOf = str.startsWith(dataPath) ? dataPath.length() : 0;
        }
        int i = indexOf;
        for (; i < str.length(); ) {
            if (str.charAt(i) != '/') {
                i++;
                continue;
            } else {
                break;
            }
        }
        result = str.substring(indexOf, i);
        return result;
    }


    private List<Integer> getAppUids(List<String> packagesname) {
        // Packages that PackageManager cannot find are skipped, so this list can be shorter than
        // packagesname.
        List<Integer> result = new ArrayList<>(packagesname.size());
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        if (packagesname != null) {
            for (int i = 0; i < packagesname.size(); i++) {
                try {
                    applicationInfo = packageManager.getApplicationInfo(packagesname.get(i), PackageManager.GET_ACTIVITIES);
                    result.add(applicationInfo.uid);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "");
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private Integer getAppUid(String packagesnames) {
        Integer result = 0;
        PackageManager packageManager = context.getPackageManager();
        if (packagesnames != null) {
            try {
                packageManager.getApplicationInfo(packagesnames, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "");
                e.printStackTrace();
            }
        }
        Log.d(TAG, "get uid:" + result);
        return result;
    }


    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // With GET_UNINSTALLED_PACKAGES, the lookup also finds apps that were uninstalled but
            // kept their data.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
