/*
 * Temporarily opens one file under /data/data/ to mode 777 and later puts its old mode back.
 * authorFile checks the path, sets persist.sys.root_access to 1, reads the file's rwx bits from an
 * ls -l listing, turns them into octal digits and runs chmod through ShellMonitor. The path, the
 * name and the old mode are kept in fields for restAuthor, which must then be called on the same
 * instance. A second authorFile call made before restAuthor overwrites the saved values.
 */
package com.evretec.smartposapi.system;

import android.text.TextUtils;

import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.SysProp;

/**
 * ses-security-system
 * <br/>文件夹的赋权与还原
 */
public class PathAuthorizationUtil {
    private static final String TAG = PathAuthorizationUtil.class.getSimpleName();
    public static PathAuthorizationUtil authorizationUtil;

    /**
     * Saved by authorFile for restAuthor; an empty value means there is nothing to restore.
     */
    private String tempParentPath = "";
    private String tempFileName = "";
    private String temOriPermission = "";

    /**
     * 授权成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 参数错误
     */
    public static final int ERRCODE_ARGUMENT_ERROR = -1;
    /**
     * 文件授权失败
     */
    public static final int ERRCODE_AUTHOR_FAILD = -2;
    /**
     * 授权过程出错
     */
    public static final int ERRCODE_EXCEPTION = -4;

    public static PathAuthorizationUtil getInstance() {
        if (authorizationUtil == null) {
            authorizationUtil = new PathAuthorizationUtil();

        }
        return authorizationUtil;
    }


    /**
     * 给指定文件授全部信
     *
     * @param parentPath 父路径
     * @param fileName   文件名
     * @return 结果
     */
    public int authorFile(String parentPath, String fileName) {
        Log.d(TAG, "authorFile() parentPath:" + parentPath + "  fileName:" + fileName);
        if (TextUtils.isEmpty(parentPath) || TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "传入的文件参数有无");
            return ERRCODE_ARGUMENT_ERROR;
        }
        // A relative path gets a leading slash, so "data/data/app" is accepted as
        // "/data/data/app".
        if (!parentPath.startsWith("/")) {
            parentPath = "/" + parentPath;
        }
        if (!parentPath.startsWith("/data/data/")) {
            Log.e(TAG, "parentPath路径不合法：" + parentPath+",请确定路径以‘/data/data/’开头");
            return ERRCODE_ARGUMENT_ERROR;
        }
        // A trailing slash is appended before the check so that a final ".." is caught as well:
        // fileName ".." gives "/data/data/app/../".
        if ((parentPath + "/" + fileName + "/").contains("/../")) {
            Log.e(TAG, "路径不合法：" + parentPath + "/" + fileName);
            return ERRCODE_ARGUMENT_ERROR;
        }
        tempParentPath = parentPath;
        tempFileName = fileName;
        try {

            // From this line on, every path leaves the property at 1 until restAuthor sets it back
            // to 0.
            SysProp.set("persist.sys.root_access", "1");
            String oriPermission = getFilePermission(parentPath, fileName);
            temOriPermission = oriPermission;
            Log.d(TAG, "get oriPermission:" + oriPermission);
            // An empty or null mode means the file was missing from the listing or the ls call
            // failed, and chmod is then not attempted.
            if (StringUtil.isEmpty(oriPermission)) {
                return ERRCODE_AUTHOR_FAILD;
            }
            // The joined path is single-quoted, so spaces or shell characters in it reach chmod as
            // one argument.
            String cmd = "chmod 777 " + shellQuote(parentPath + "/" + fileName) + "\n";
            boolean authorResult = ShellMonitor.executeCmd(cmd);
            Log.d(TAG, cmd + " 结果：" + authorResult);
            if (authorResult) {
                return CODE_SUCCESS;
            } else {
                return ERRCODE_AUTHOR_FAILD;
            }
        } catch (Exception e) {
            Log.e(TAG, "author failed:" + e.toString());
            e.printStackTrace();
            return ERRCODE_EXCEPTION;
        }


    }

    /**
     * 赋权还原
     *
     * @return 结果
     */
    public boolean restAuthor() {
        Log.d(TAG, "restAuthor() temOriPermission:" + temOriPermission + "" + "  tempParentPath:" + tempParentPath + "  tempFileName:" + tempFileName);
        boolean result = false;
        try {

            // chmod runs only if authorFile got as far as reading the old mode. Otherwise the
            // result stays false, but the property and the fields are still reset.
            if (!StringUtil.isEmpty(temOriPermission)
                    && !StringUtil.isEmpty(tempParentPath)
                    && !StringUtil.isEmpty(tempFileName)) {

                String cmd = "chmod " + temOriPermission + " " + shellQuote(tempParentPath + "/" + tempFileName) + "\n";
                result = ShellMonitor.executeCmd(cmd);
                Log.d(TAG, cmd + " 结果：" + result);
                if (!result) {
                    result = false;
                } else {
                    result = true;
                }
            }

            Log.d(TAG, "还原权限");
            SysProp.set("persist.sys.root_access", "0");
            temOriPermission = "";
            tempParentPath = "";
            tempFileName = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getFilePermission(String parentPath, String fileName) {
        String permission = null;
        try {
            // The parent directory is listed so the matching line can be found by name. A
            // symlink's line reads "name -> target", which is why there is a second test.
            String cmdran = "cd " + shellQuote(parentPath) + " && ls -l";
            String result = ShellMonitor.executeCmdArr(cmdran);
            String[] strs = result.split("\n");
            if (strs == null || strs.length == 0) {
                return null;
            }
            for (int i = 0; i < strs.length; i++) {
                String string = strs[i];
                if (string.endsWith(" " + fileName) || string.contains(" " + fileName + " -> ")){
                    Log.d(TAG,"contains fileName:"+fileName);
                    // Characters 1 to 9 of an ls -l line are the rwx bits and index 0 is the file
                    // type, so "-rw-r--r--" gives "rw-r--r--".
                    permission = string.substring(1,10);
                    permission = changePermissionStr(permission);
                    break;
                }

            }
            if (permission == null){
                Log.e(TAG,"file== "+" parentPath:"+parentPath+" fileName:"+fileName+"  not found!!!");
            }
        } catch (Exception e) {
            Log.e(TAG, "getFilePermission error:" + e.toString());
            e.printStackTrace();
        }

        return permission;
    }

    /**
     * 将参数用单引号包裹，防止被shell解释
     */
    private static String shellQuote(String arg) {
        // Closes the quote, adds an escaped quote and reopens it: a'b becomes 'a'\''b'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * 将rwx字符串的权限转化为数字
     *
     * @param permissionstr str
     * @return str
     */
    private String changePermissionStr(String permissionstr) {
        // For example, "rwxr-x--x" splits into rwx, r-x and --x and becomes "751".
        if (StringUtil.isEmpty(permissionstr)||permissionstr.length()<9) {
            return null;
        }
        String user = permissionStrToNum(permissionstr.substring(0, 3));
        String group = permissionStrToNum(permissionstr.substring(3, 6));
        String other = permissionStrToNum(permissionstr.substring(6, 9));
        return user + group + other;
    }

    /**
     * Any character other than '-' counts as set, so "rws" or "rwt" also yields 7.
     */
    private String permissionStrToNum(String pstr) {
        int chmod = 0;
        if (!"-".equals(pstr.substring(0, 1))) {
            chmod = chmod + 4;
        }
        if (!"-".equals(pstr.substring(1, 2))) {
            chmod = chmod + 2;
        }
        if (!"-".equals(pstr.substring(2, 3))) {
            chmod = chmod + 1;
        }
        return chmod + "";
    }

}
