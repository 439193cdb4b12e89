/*
 * Binds to an update service and forwards package updates and version or result queries to the
 * DriveUpdate object that service hands out. init sends the bind request. onServiceConnected
 * converts the binder into an engine, asks it for the DriveUpdate and sets isBinded, after which
 * the public methods proceed. updatePackage wraps the caller's UpdateCallback in a remote
 * UpdateListener stub and uses the static isRunning flag so only one update runs at a time. A
 * service disconnect clears the bound state and the running flag.
 */
package com.evretec.smartposapi.systemdriver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.aidl.driveupdate.DriveUpdate;
import com.evretec.aidl.driveupdate.DriveUpdateServiceEngine;
import com.evretec.aidl.driveupdate.UpdateInfo;
import com.evretec.aidl.driveupdate.UpdateListener;
import com.evretec.smartposapi.update.UpdateCallback;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.util.List;

/**
 * 驱动安全升级接口服务
 */
public class SystemDriveUpdate {
    // Debugging
    private static final String ACTION = "com.evretec.aidlserver.UpdateService";
    private static final String TAG = "SystemDriveUpdate";

    // 类成员变量
    private static SystemDriveUpdate instance = null;
    private static Context mContext = null;
    /**
     * Obtained from the engine on connect; it can stay null when getDriveUpdate throws, even
     * though isBinded still becomes true.
     */
    private DriveUpdate driveUpdate = null;
    private boolean isBinded = false;
    private DriveUpdateServiceEngine engine;

    /**
     * Static, true from the start of an update until onEndUpdate arrives, the remote call throws,
     * or the service disconnects.
     */
    private static boolean isRunning = false;
    /**
     * 获取类实例
     * @param context context
     * @return SystemDriveUpdate
     */
    public static SystemDriveUpdate getInstance(Context context) {
        if (context == null) 
            return null;
        if (instance == null) {
            instance = new SystemDriveUpdate();
            mContext = context;
        }
        return instance;
    }

    /**
     * 初始化升级模块服务
     * @return boolean
     */
    public boolean init() {
        // init has no check for an existing connection, so each call sends a new bind request with
        // the same connection object.
        Intent driveUpdateService = new Intent(ACTION);
        driveUpdateService.setPackage("com.evretec.updateservice");
        boolean bindRes =  mContext.bindService(driveUpdateService, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "UpdateService bindRes:"+bindRes);
        return bindRes;
    }

    /**
     * 升级数字证书或系统驱动包
     * @param updatePath 硬件包路径
     * @param listener   升级结果回调接口
     * @return true 已开始升级 false 参数错误或未初始化
     */
    public boolean updatePackage(final String updatePath, final UpdateCallback listener) {
        // An empty path or null listener returns false without notifying anyone, since there is no
        // callback to report to.
        if (StringUtil.isEmpty(updatePath)||listener==null) {
            return false;
        }
        // When not connected, the listener also gets onEndUpdate(false, ...) along with the false
        // return.
        if (!isBinded || driveUpdate == null) {
            Log.e(TAG, "系统驱动更新功能未初始化");
            listener.onEndUpdate(false, "系统驱动更新功能未初始化");
            return false;
        }
        try {
            // A second request during an update is not queued: the listener only gets a progress
            // message and the method returns true as if it had started.
            if (isRunning) {
                Log.d(TAG, "正在升级驱动中。。。");
                listener.onProgress("正在升级驱动中。。。");
                return true;
            }
            isRunning = true;
            // isRunning is set before the remote call; if the call throws, the catch block
            // clears the flag and reports the failure to the listener.
            driveUpdate.updatePackage(updatePath, new UpdateListener.Stub() {
                // The stub's methods are invoked by the remote service when it reports back, and
                // they simply relay to the caller's callback.
                @Override
                public void onProgressMessage(String progressMessage) throws RemoteException {
                    listener.onProgress(progressMessage);
                }

                @Override
                public void onEndUpdate(boolean isStatus, String error) throws RemoteException {
                    listener.onEndUpdate(isStatus, error);
                    // The flag is cleared only after the caller's onEndUpdate returns, so a new
                    // updatePackage started from inside that callback is still treated as running.
                    isRunning = false;
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            isRunning = false;
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null to the listener.
            listener.onEndUpdate(false, String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * 检查升级结果
     * @return List<UpdateInfo>
     */
    public List<UpdateInfo> getUpdateResult() {
        Log.e(TAG, "0000 driveUpdate:"+driveUpdate);
        // Null is returned when unbound, when driveUpdate is null, and on RemoteException, so
        // callers cannot tell these cases apart.
        if (!isBinded) {
            Log.e(TAG, "系统驱动更新功能未初始化");
            return null;
        }
        try {
            Log.e(TAG, "11111 driveUpdate:"+driveUpdate);
            if(driveUpdate==null)
            {
                Log.e(TAG, "333 driveUpdate:"+driveUpdate);
            }else
            {
                Log.e(TAG, "222 driveUpdate:"+driveUpdate);
                return driveUpdate.checkUpdateResult();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 获取驱动版本号
     * @return 驱动版本号
     */
    public String getTmDriveVer()
    {
        // Same guard pattern as getUpdateResult: null for unbound, missing proxy, or a failed
        // remote call.
        if (!isBinded) {
            Log.e(TAG, "系统驱动更新功能未初始化");
            return null;
        }
        try {
            if (driveUpdate != null) {
                return driveUpdate.getTmDriveVer();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 获取驱动版本号
     * @return List<UpdateInfo>
     */
    public List<UpdateInfo> getTmDriveVerOri()
    {
        // Returns the version list from the service, with null for the same three failure cases as
        // getTmDriveVer.
        if (!isBinded) {
            Log.e(TAG, "系统驱动更新功能未初始化");
            return null;
        }
        try {
            if (driveUpdate != null) {
                return driveUpdate.getTmDriveVerOri();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private void unBind() {
        // Clears the proxy and bound flag after unbinding, but leaves isRunning unchanged, unlike
        // onServiceDisconnected.
        if (isBinded) { 
            Log.d("tag","unBind-----");
            if(mContext!=null)
            mContext.unbindService(serviceConnection);
            driveUpdate = null;
            isBinded = false;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
            driveUpdate = null;
            // Resetting isRunning here keeps a lost service from blocking every later
            // updatePackage call with the in-progress message.
            isRunning = false;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            engine = DriveUpdateServiceEngine.Stub.asInterface(service);
            Log.d("TAG", "1engine:"+engine);
            try {
                // If this throws, driveUpdate stays null while isBinded is still set below, so the
                // public methods pass their bound check and then hit the null checks.
                driveUpdate = engine.getDriveUpdate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d("TAG", "1driveUpdate:"+driveUpdate);
            isBinded = true;
            Log.e(TAG, "-1-1 driveUpdate:"+driveUpdate);
            Log.e(TAG, "-2-2 driveUpdate:"+driveUpdate);
        }
    };
}
