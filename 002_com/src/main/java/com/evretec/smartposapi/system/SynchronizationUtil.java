/*
 * Backs up and restores app data directories under /data/data/ as zip archives. Both backup and
 * restore first set persist.sys.root_access to "1" and chown each package directory to system
 * through ShellMonitor. They then zip or unzip through ZipUtils, and in a finally block chown each
 * directory back to the uid looked up from PackageManager and set the property back to "0". The
 * uid list is built from the same package list, so index i in one matches index i in the other.
 * Both methods report an int code: 0 on success, or a negative value for the step that failed.
 */
package com.evretec.smartposapi.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.evretec.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 备份、还原、同步工具类
 */

public class SynchronizationUtil {
    private static final String TAG = SynchronizationUtil.class.getSimpleName();
    private Context context;

    /**
     * Package names are appended straight to this path, so it must keep its trailing slash, as in
     * "/data/data/" + "com.a.b".
     */
    private String dataPath = "/data/data/";

    public SynchronizationUtil(Context context) {
        this.context = context;
    }

    /**
     * 备份
     *
     * @param pkgNameList 包名列表
     * @return 成功 or失败
     */
    public int backup(List<String> pkgNameList, String desPath) {
        // Return codes: -1 for bad input or a failed zip, -2 when the chown to system failed, -3
        // when restoring the uids failed.
        int state = -1;
        if (pkgNameList == null || pkgNameList.size() <= 0) {
            return state;
        }
        if (TextUtils.isEmpty(desPath)) {
            return state;
        }
        //获取包名所对应的uid
        List<Integer> uids = getAppUids(pkgNameList);
        Log.d(TAG, "备份时:\n路径:" + desPath + "\n包名:" + pkgNameList.toString() + "Uids：" + uids);
        //开启系统授权
        SystemProperties.set("persist.sys.root_access", "1");
        Log.d(TAG, "开启系统授权,将uid改为sys");
        // Only the last package's chown decides this flag, because UidsToSys overwrites it on each
        // pass.
        boolean uidsToSys = UidsToSys(pkgNameList);
        if (!uidsToSys) {
            state = -2;
        }
        boolean sysToUds = false;
        Log.d(TAG, "将包名转换为文件");
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < pkgNameList.size(); i++) {
            String path = dataPath + pkgNameList.get(i);
            Log.d(TAG, path);
            fileList.add(new File(path));
        }
        Log.d(TAG, "开始备份文件");
        try {
            try {
                ZipUtils.zipFiles(fileList, new File(desPath));
                // A successful zip overwrites an earlier -2, so a failed chown to system is not
                // reported when zipping works.
                state = 0;
                Log.d(TAG, "备份结束");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            Log.d(TAG, "还原uid");
            sysToUds = sysToUids(uids, pkgNameList);
            if (!sysToUds) {
                state = -3;
            }
            Log.d(TAG, "还原权限");
            SystemProperties.set("persist.sys.root_access", "0");
        }
        return state;
    }

    /**
     * 还原uid
     */
    private boolean sysToUids(List<Integer> uids, List<String> pkgNameList) {
        boolean flag = false;
        // Uses the same index into pkgNameList, which relies on getAppUids giving one entry per
        // package in order. Null uids, for packages that are not installed, are skipped, and if
        // every uid is null the method returns false.
        for (int i = 0; i < uids.size(); i++) {
            if (uids.get(i) == null) {
                continue;
            }
            int uid = uids.get(i);
            // For uid 10057 and package com.a.b this runs "chown 10057:10057 /data/data/com.a.b
            // -R".
            flag = ShellMonitor.executeCmd("chown " + uid + ":" + uid + " " + dataPath + pkgNameList.get(i) + " -R");
            Log.d(TAG, "还原uid:" + uid + "packagename" + pkgNameList.get(i) + (flag ? "成功" : "失败"));
        }
        return flag;
    }

    /**
     * uid转系统
     */
    private boolean UidsToSys(List<String> pkgNameList) {
        boolean flag = false;
        for (int i = 0; i < pkgNameList.size(); i++) {
            // The flag is overwritten on each pass, so the return value reflects only the last
            // package, and an empty list returns false.
            flag = ShellMonitor.executeCmd("chown system:system " + dataPath + pkgNameList.get(i) + " -R");
            Log.d(TAG, "packagename:" + pkgNameList.get(i) + "开启" + (flag ? "成功" : "失败"));
        }
        return flag;
    }

    /**
     * 还原
     *
     * @param srcPath 源文件路径
     * @return 成功 or失败
     */
    public int restore( String srcPath) {
        // Return codes: -1 for an empty path or a failed unzip, -2 when no package names could be
        // read from the archive, -3 when the chown to system failed, and -4 when restoring the
        // uids failed.
        int state = -1;
        if (TextUtils.isEmpty(srcPath)) {
            return state;
        }
        //开启系统权限
        SystemProperties.set("persist.sys.root_access", "1");
        Log.d(TAG, "开启系统权限,通过压缩文件取包名");
        List<String> pkgNameList = null;
        try {
            // Package names are derived from the entry paths inside the archive, so the archive
            // has to hold paths whose first segment names the package directory.
            pkgNameList = getPacknames(new File(srcPath), dataPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException from getPacknames leaves the list null, which sends control to the -2
        // branch; that branch still resets the property.
        if (pkgNameList != null && pkgNameList.size() > 0) {
            Log.d(TAG, "包名为" + pkgNameList.toString());
            //获取包名所对应的uid
            Log.d(TAG, "将包名转为uids");
            List<Integer> uids = getAppUids(pkgNameList);
            Log.d(TAG, "Uids:" + uids.toString() + "\n将uid转为sys");
            //uid转系统
            boolean uidsToSys = UidsToSys(pkgNameList);
            if (!uidsToSys) {
                // A successful unzip below replaces this -3 with 0, which is the same pattern
                // backup follows.
                state = -3;
            }
            Log.d(TAG, "开始还原文件");
            try {
                try {
                    ZipUtils.upZipFile(new File(srcPath), dataPath);
                    Log.d(TAG, "还原完成");
                    state=0;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }finally {
                Log.d(TAG, "还原uid");
                boolean sysToUds = sysToUids(uids, pkgNameList);
                if (!sysToUds) {
                    state = -4;
                }
                Log.d(TAG, "还原权限");
                SystemProperties.set("persist.sys.root_access", "0");
            }
        } else {
            state=-2;
            Log.d(TAG, "通过压缩文件取包名出现错误");
            SystemProperties.set("persist.sys.root_access", "0");
        }
        return state;
    }

    /**
     * Every entry is checked, directories included. Any entry whose canonical target falls outside
     * desPath closes the zip and throws an IOException. Directory entries are then skipped, and
     * each distinct package name is kept once, in the order it is first seen.
     */
    private List<String> getPacknames(File srcPath,String desPath) throws IOException {
        List<String> pkgNameList = new ArrayList<>();
        File file = new File(desPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The trailing separator stops a sibling such as /data/data2/x from passing the startsWith
        // check against /data/data.
        String basePath = file.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(srcPath);
        for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            String targetPath = new File(file, entry.getName()).getCanonicalPath();
            if (!targetPath.startsWith(basePath)) {
                zf.close();
                throw new IOException("Invalid zip entry: " + entry.getName());
            }
            if (entry.isDirectory()) {
                continue;
            }
            String fileName = desPath + entry.getName();
            fileName = new String(fileName.getBytes(), "utf-8");
            String pkgName = pathToPackagenames(fileName);
            if (!pkgNameList.contains(pkgName)) {
                pkgNameList.add(pkgName);
            }
        }
        return pkgNameList;
    }

    /**
     * 将文件路径转为包名
     *
     * @param path 文件路径
     * @return 包名
     */
    private String pathToPackagenames(String path) {
        String pkName = "";
        // The name starts at the first "com." in the path. Failing that, it starts after dataPath
        // or at index 0, and it runs up to the next '/'. For example, "/data/data/com.a.b/files/x"
        // gives "com.a.b" and "/data/data/org.x/y" gives "org.x".
        int beginIndex = path.indexOf("com.");
        if (beginIndex < 0) {
            beginIndex = path.startsWith(dataPath) ? dataPath.length() : 0;
        }
        int endIndex = beginIndex;
        while (endIndex < path.length()) {
            if (path.charAt(endIndex) == '/') {
                break;
            } else {
                endIndex++;
            }
        }
        pkName = path.substring(beginIndex, endIndex);
        return pkName;
    }

    /**
     * 通过包名获取uid
     *
     * @param pkgNameList 包名
     * @return uid
     */
    private List<Integer> getAppUids(List<String> pkgNameList) {
        // The result has one entry per package in the same order. A package that is not installed
        // adds null, so the indices still line up with pkgNameList in sysToUids.
        List<Integer> uidList = new ArrayList<>(pkgNameList.size());
        PackageManager pm = context.getPackageManager();
        if (pkgNameList != null) {
            for (int i = 0; i < pkgNameList.size(); i++) {
                try {
                    uidList.add(pm.getApplicationInfo(pkgNameList.get(i), ApplicationInfo.FLAG_SYSTEM).uid);
                } catch (PackageManager.NameNotFoundException e) {
                    uidList.add(null);
                    Log.d(TAG, "");
                    e.printStackTrace();
                }
            }
        }
        return uidList;
    }
}
