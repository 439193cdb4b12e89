/*
 * Provides terminal device services: it reads the serial number with a product command, reboots
 * through a shell helper, and installs an APK through the package manager service. getTmSerialNum
 * caches a valid serial in snNum and retries once after reinitialising DeviceMaster. installApk
 * starts the install with an InstallObserver callback, then polls the volatile installing flag.
 * The callback clears that flag after recording the result in installFlag.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver2;
import android.content.pm.IPackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;
import com.evretec.utils.shell.ShellCmdHelper;

import java.io.File;
import java.lang.reflect.Method;

public class BaseSysDevImpl implements IBaseSysDev {

    /**
     * Volatile because the binder callback thread clears it while installApk polls it on the
     * calling thread.
     */
    private volatile boolean installing = true;
    private boolean installFlag = false;
    private TerminalManager terminalManager = TerminalManager.getInstance();

    @Override
    public String getTmSerialNum(Context context) {
        try {
            // The cached serial is reused only when it is non-empty and equals neither
            // placeholder, so an earlier bad read is never returned from the cache.
            if(!StringUtil.isEmpty(snNum) && !defaultSn.equals(snNum) && !errorSn.equals(snNum)) {
                Log.e("XXX",snNum);
                return snNum;
            }
            DeviceMaster.getInstance().init(context);
            snNum = terminalManager.getProductCmd((byte) 0x01);
            Log.e("XXX","snNum----:"+snNum);
            if(StringUtil.isEmpty(snNum) || defaultSn.equals(snNum) || errorSn.equals(snNum)) {
                // 首次读取无效时重新初始化并再读一次
                DeviceMaster.getInstance().init(context);
                snNum = terminalManager.getProductCmd((byte) 0x01);
                Log.e("XXX","snNum:"+snNum);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // When both reads fail or throw, an empty result becomes defaultSn and is cached. Because
        // defaultSn fails the check above, the next call reads the terminal again.
        if(StringUtil.isEmpty(snNum))
            snNum = defaultSn;
        return snNum;
    }

    @Override
    public String getBandNum() {
        return "12345678";
    }

    private class InstallObserver extends IPackageInstallObserver2.Stub {

        @Override
        public void onUserActionRequired(Intent intent) throws RemoteException {

        }

        @Override
        public void onPackageInstalled(String basePackageName, int returnCode, String msg, Bundle extras) throws RemoteException {
            Log.i("mmmm", basePackageName + " instanll "+returnCode);
            // A return code of 1 counts as success, and any other code counts as failure.
            if (returnCode == 1) {
                installFlag = true;
            } else {
                installFlag = false;
            }
            // Cleared last so that installFlag is already set when installApk's wait loop ends.
            installing = false;
        }
    }

    @Override
    public boolean reboot() {
        return ShellCmdHelper.getInstance().reboot();
    }

    private  String snNum = "";
    /**
     * These all-zero serials are treated as invalid reads, the same as an empty string.
     */
    public static final String defaultSn = "00000000000000";
    public static final String errorSn = "000000";
    @Override
    public boolean installApk(Context context, String path) {
        File file = new File(path);
        // Reset before each install so that a flag cleared by an earlier install cannot end this
        // wait early.
        installing = true;
        try
        {
            if (!file.exists())
            {
                return false;
            }
            Method getServiceMethod = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IPackageManager packageManager = IPackageManager.Stub.asInterface((IBinder) getServiceMethod.invoke(null, "package"));
            // installPackage(String, IPackageInstallObserver2, int, String, VerificationParams, String)
            // and VerificationParams are hidden firmware API, so both are reached by reflection.
            Class<?> paramsClass = Class.forName("android.content.pm.VerificationParams");
            Object verificationParams = paramsClass.getConstructors()[0].newInstance(null, null, null, -1, null);
            packageManager.getClass().getMethod("installPackage", String.class, IPackageInstallObserver2.class,
                    int.class, String.class, paramsClass, String.class)
                    .invoke(packageManager, path, new InstallObserver(), 2, null, verificationParams, null);
            // 等待安装回调结束
            while (installing) {
                // Polls every 10 ms and returns only after the observer's onPackageInstalled runs.
                Thread.sleep(10);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // A missing file, a reflection failure or an interrupted wait all report false.
            return false;
        }
        return installFlag;
    }



}
