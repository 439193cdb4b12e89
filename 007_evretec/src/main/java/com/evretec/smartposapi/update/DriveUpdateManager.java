/*
 * Wraps a remote drive-update service reached through AIDL binding. getInstance stores the
 * context, bindUpdateService asks the system to bind, and onServiceConnected later fills in the
 * DriveUpdate proxy and sets serviceBound. Each query and updateDriver checks serviceBound and the
 * proxy before calling across processes, so they return null or false until the connection
 * callback has run. A static updating flag is set when an update starts and cleared on its end
 * callback, a RemoteException or a disconnect. While it is set, a second updateDriver call reports
 * progress instead of starting another update.
 */
package com.evretec.smartposapi.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.aidl.driveupdate.DriveUpdate;
import com.evretec.aidl.driveupdate.DriveUpdateServiceEngine;
import com.evretec.aidl.driveupdate.UpdateInfo;
import com.evretec.aidl.driveupdate.UpdateListener;
import com.evretec.utils.StringUtil;

import java.util.List;

public class DriveUpdateManager {

    private static DriveUpdateManager instance = null;
    private static final String SERVICE_ACTION = "com.evretec.aidlserver.UpdateService";
    private static final String LOG_TAG="SystemDriveUpdate";
    private DriveUpdate driveUpdate = null;
    private boolean serviceBound = false;
    private DriveUpdateServiceEngine engine;
    private static Context context;
    /**
     * Static, so the in-progress state belongs to the class rather than to any one instance.
     */
    private static boolean updating= false;

    public static DriveUpdateManager getInstance(Context context) {
        if(context == null) {
            return null;
        }
        // Only the first non-null call creates the instance and records its context; later calls
        // return the same object and leave the stored context unchanged.
        if(instance == null) {
            instance = new DriveUpdateManager();
            DriveUpdateManager.context = context;
        }
        return instance;
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Clears all connection state so later calls fail their serviceBound or null checks, and a
        // new updateDriver call is no longer blocked by updating.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            updating = false;
            driveUpdate = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // driveUpdate stays null if getDriveUpdate throws, yet the bound flag is still set.
            // Later calls then depend on their own null checks of driveUpdate.
            engine = DriveUpdateServiceEngine.Stub.asInterface(binder);
            Log.d("TAG","1engine:"+engine);
            try {
                driveUpdate = engine.getDriveUpdate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d("TAG","1driveUpdate:"+driveUpdate);
            serviceBound = true;
            Log.e(LOG_TAG, "-1-1 driveUpdate:"+driveUpdate);
            // The returned list is not stored; callers get check results by calling getCheckResult
            // themselves.
            getCheckResult();
            Log.e(LOG_TAG,"-2-2 driveUpdate:"+driveUpdate);
        }
    };

    /**
     * 绑定升级服务
      * @return true 绑定成功，false绑定失败
     */
    public boolean bindUpdateService(){
        boolean bindRes = false;
        // Setting the package makes the intent explicit, which bindService requires on current
        // Android.
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage("com.evretec.updateservice");
        // getInstance must first have been called with a non-null context. A true result only
        // means the bind was requested; calls made before onServiceConnected runs still see the
        // service as unbound.
        bindRes = context.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);
        Log.d(LOG_TAG,"UpdateService bindRes:"+bindRes);
        return bindRes;
    }

    /**
     *  启动系统驱动升级
     * @param uri       升级包路径（文件路径）
     * @param cb        状态回调
     * @return true 启动成功，false启动失败
     */
    public boolean updateDriver(final String uri,final UpdateCallback cb){
        // An empty path or a missing callback returns false without invoking the callback.
        if(StringUtil.isEmpty(uri) || cb ==null){
            return false;
        }
        if(!serviceBound || driveUpdate == null){
            Log.e(LOG_TAG,"系统驱动更新功能未初始化");
            cb.onEndUpdate(false,"系统驱动更新功能未初始化");
            return false;
        } else{
            try {
                // A request made while another runs starts nothing; it reports progress and
                // returns true, so true does not mean this uri was applied.
                if(updating ){
                    Log.d(LOG_TAG,"正在升级驱动中。。。");
                    cb.onProgress("正在升级驱动中。。。");
                    return true;
                }
                updating=true;
                // The listener methods are invoked by the service through binder, so cb may run on
                // a binder thread rather than the caller's.
                driveUpdate.updatePackage(uri, new UpdateListener.Stub() {
                    @Override
                    public void onProgressMessage(String msg) throws RemoteException {
                        cb.onProgress(msg);
                    }

                    @Override
                    public void onEndUpdate(boolean resO, String respMsg) throws RemoteException {
                        cb.onEndUpdate(resO, respMsg);
                        // The flag is cleared after forwarding, so cb still sees updating as true
                        // inside onEndUpdate.
                        updating = false;
                    }
                });
            } catch (RemoteException e) {
                // Resetting the flag lets a later attempt start, and the exception text becomes
                // the failure message.
                updating = false;
                e.printStackTrace();
                cb.onEndUpdate(false, e.toString());
                return false;
            }

        }
        return true;
    }

    /**
     * Releases the binding only when bound, then clears the proxy and flag; unlike
     * onServiceDisconnected, it leaves updating unchanged.
     */
    private void unbindUpdateService() {
        if(serviceBound){
            Log.d("tag","unBind-----");
            if(context != null){
                context.unbindService(serviceConnection);
            }
            driveUpdate = null;
            serviceBound = false;
        }
    }

    /**
     * 获取驱动更新检测结果
     */
    public List<UpdateInfo> getCheckResult() {
        Log.e(LOG_TAG,"0000 driveUpdate:"+driveUpdate);
        // Null is returned when unbound, when the proxy is missing, and when the remote call
        // fails, so callers cannot tell these cases apart.
        if(!serviceBound){
            Log.e(LOG_TAG,"系统驱动更新功能未初始化");
            return null;
        }
        try {
            Log.e(LOG_TAG,"11111 driveUpdate:"+driveUpdate);
            if(driveUpdate !=null){
                Log.e(LOG_TAG,"222 driveUpdate:"+driveUpdate);
                return driveUpdate.checkUpdateResult();
            }else{
                Log.e(LOG_TAG,"333 driveUpdate:"+driveUpdate);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取驱动版本
     */
    public String getDriveVersion(){
        // Same pattern: a version string from the service, or null when unbound, when the proxy is
        // missing, or when the remote call fails.
        if(!serviceBound){
            Log.e(LOG_TAG,"系统驱动更新功能未初始化");
            return null;
        }
        try {
            if(driveUpdate != null){
                return driveUpdate.getTmDriveVer();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<UpdateInfo> getOriginalDriveVersion(){
        if(!serviceBound){
            Log.e(LOG_TAG,"系统驱动更新功能未初始化");
            return null;
        }
        try {
            if(driveUpdate != null){
                return driveUpdate.getTmDriveVerOri();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
