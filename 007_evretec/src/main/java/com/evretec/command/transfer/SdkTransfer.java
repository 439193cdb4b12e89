/*
 * Relays command frames to the K21 command service behind the system service registered as
 * "SoSDKService". init must run first: it caches the service manager and sets the supported flag
 * only when the service API version is strictly above 0.9.5 and the installed driver package's
 * version code is neither 5 nor 6. getService hands out the remote service only while that flag is
 * set, and every public call goes through it. A RemoteException becomes a printed trace, a false
 * result or a result with execute id -8.
 */
package com.evretec.command.transfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.aidl.command.CommandTransfer;
import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;

/**
 * 通过SoSDK服务传输指令
 */
public class SdkTransfer {
    private static final String LOG_TAG = "STransfer";
    private SoSDKManager sdkManager = null;
    private Context context = null;
    private static final String SERVICE_NAME = "SoSDKService";
    private boolean supported = false;
    private SdkTransfer() {
    }

    private static SdkTransfer instance = null;

    public static SdkTransfer getInstance() {
        if (instance == null) {
            synchronized (SdkTransfer.class) {
                if (instance == null) {
                    instance = new SdkTransfer();
                }
            }
        }
        return instance;
    }

    /**
     * An early return leaves supported unchanged. A NumberFormatException from a non-numeric
     * version part is caught below; by then supported has already been cleared at the start of the
     * comparison.
     */
    @SuppressLint("WrongConstant")
    public void init(Context context) {
        this.context = context;
        try {
            if (context == null)
                return;
            sdkManager = (SoSDKManager) context.getSystemService(SERVICE_NAME);
            if (sdkManager == null)
                return;

            String version = sdkManager.getSoSDKApiVersion();

            // The API version must split into exactly three dot-separated parts to be compared.
            // For example, "1.0" returns without enabling anything.
            int[] targetVersion = new int[]{0,9,5};      //仅高于V0.9.5的版本支持
            String[] vers = version.split("\\.");
            if(vers.length != targetVersion.length)
                return;

            int versionCode = getVersionCode(this.context, "com.evretec.smartposcommanddriver");
            Log.d(LOG_TAG, "versionCode" + " =" + versionCode);
            // Driver version codes 5 and 6 are rejected before the API version is looked at. A
            // missing package gives -1 and passes this check.
            if(versionCode == 0x05 || versionCode == 0x06){
                supported = false;
                return;
            }

            supported = false;
            // Parts are compared left to right and the first unequal part decides. "0.9.6" enables
            // at the third part, "0.10.0" at the second, and "0.8.9" stops at the second with
            // false. "0.9.5" runs through three equal parts and stays false, so equality with the
            // target is not enough.
            for(int i = 0 ;i < vers.length; i++){
                if (Integer.valueOf(vers[i]) > targetVersion[i]) {
                    supported = true;
                    break;
                } else if(Integer.valueOf(vers[i]) == targetVersion[i]) {
                    continue;
                } else if(Integer.valueOf(vers[i]) < targetVersion[i]) {
                    supported = false;
                    break;
                }
            }
            Log.d(LOG_TAG, "isSupport com.evretec.smartposcommanddriver"+ ":" + supported);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSupported() {
        // Needs both the flag from init and a non-null service fetched anew, so each check makes a
        // remote call. Callers should check this first, because the other public methods use
        // getService's result without a null test.
        if (supported && getService() != null)
            return true;

        return false;
    }

    /**
     * 获得指定包名的版本号
     * @param context Android上下文
     * @param Pkg 包名
     * @return 版本号，未安装时返回-1
     */
    public int getVersionCode(Context context,String Pkg){
        PackageManager manager = context.getPackageManager();
        int code = -1;
        try {
            PackageInfo info = manager.getPackageInfo(Pkg, 1);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    // -------------------------------------------信息指令执行码定义 START-------------------------------------------
    /**
     * 指令执行后，执行OK
     */
    private final int EXEC_OK = 0;

    /**
     * 指令执行后，错误1
     */
    private final int EXEC_ERR_MINUS1 = -1;

    /**
     * 指令执行后，错误-2
     */
    private final int EXEC_ERR_MINUS2 = -2;

    /**
     * 指令执行后，错误帧
     */
    private final int EXEC_BAD_FRAME = -4;

    /**
     * 指令执行后，错误帧头
     */
    private final int EXEC_BAD_HEADER = -5;

    /**
     * 指令执行后，短读取
     */
    private final int EXEC_SHORT_READ = -6;

    /**
     * 指令执行后，IO故障
     */
    private final int EXEC_IO_ERROR = -7;

    /**
     * 指令执行后，错误-8
     */
    private final int EXEC_ERR_MINUS8 = -8;

    /**
     * 指令执行后，错误-9
     */
    private final int EXEC_ERR_MINUS9 = -9;

    /**
     * 指令执行后，未登录
     */
    private final int EXEC_NOT_LOGGED_IN = -10;
    // -------------------------------------------信息指令执行码定义 END---------------------------------------------

    public synchronized TransferResult translate2(byte[] command, byte[] params, int millsTimeout, int mode) throws SDKException {
        // A RemoteException is returned as a result with execute id -8, not thrown. The method is
        // synchronized, so only one translate2 at a time reaches the service through this object.
        try {
            CommandTransfer service = getService();
            return service.translate(command, params, millsTimeout, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            TransferResult result = new TransferResult();
            result.setExecuteId(EXEC_ERR_MINUS8);
            return result;
        }
    }

    public void setCustomBaudrate(){
        try {
            getService().setCustomBaudrateModel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setNormalBaudrate(){
        try {
            getService().setNormalBaudrateModel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when the remote call fails and when the service reports failure.
     */
    public boolean connect(int baudrate){
        try {
            return getService().connectK21(baudrate);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void write3(byte[] buffer){
        try {
            getService().write(buffer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when init did not set supported, or when the manager's lookup throws
     * RemoteException. Nothing is cached; every call asks the manager again.
     */
    private CommandTransfer getService() {
        if (supported) {
            try {
                return sdkManager.getK21CommandService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public synchronized TransferResult translateForEcho2(byte[] command, byte[] params, int timeout)
            throws SDKException {
        try {
            return getService().translateForEcho(command, params, timeout);
        } catch (RemoteException e) {
            e.printStackTrace();
            TransferResult result = new TransferResult();
            result.setExecuteId(EXEC_ERR_MINUS8);
            return result;
        }
    }
}
