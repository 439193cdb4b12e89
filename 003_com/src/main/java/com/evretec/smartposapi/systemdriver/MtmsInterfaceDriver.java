/*
 * Wraps a bound Android service that exposes an MTMS enable value, behind a lazily created single
 * instance. getInstance keeps the first non-null context. init sends a bind request, and the
 * connection callback later stores the remote interface and marks the driver bound. The getter and
 * setter refuse to call the service until that callback has run, and releases unbinds and clears
 * the same state. Because binding is asynchronous, a true result from init only means the bind
 * request was accepted, not that calls will work yet.
 */
package com.evretec.smartposapi.systemdriver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.aidl.driveupdate.MtmsInterface;
import com.evretec.utils.Log;

/**
 * MTMS 接口服务
 */
public class MtmsInterfaceDriver {
    // Debugging
    private static final String TAG = "MtmsInterfaceDriver";

    // 类成员变量
    private static MtmsInterfaceDriver instance = null;
    /**
     * Static context taken from the first getInstance call that creates the instance; contexts
     * passed on later calls are ignored.
     */
    private static Context mContext = null;
    private boolean isBinded = false;
    /**
     * Remote proxy, set only in onServiceConnected and cleared on disconnect or unbind; init uses
     * it to skip a second bind.
     */
    private MtmsInterface engine = null;

    /**
     * 获取类实例
     * @param context context
     * @return MtmsInterfaceDriver
     */
    public static MtmsInterfaceDriver getInstance(Context context) {
        if (context == null) 
            return null;
        if (instance == null) {
            instance = new MtmsInterfaceDriver();
            mContext = context;
        }
        return instance;
    }

    /**
    * 对象初始化
     * @return boolean
     */
    public boolean init() {
        // Between a successful bindService and the connection callback, engine is still null, so
        // calling init again in that window sends another bind request.
        if(engine != null){
            return true;
         }
        boolean bindRes =  false;
        try {
            Intent service = new Intent("com.evretec.aidl.MtmsInterface");
            service.setPackage("com.evretec.mtms");
            // The result only says whether the bind request was accepted; onServiceConnected
            // delivers the binder later.
            bindRes =  mContext.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "MtmsInterface bindRes:"+bindRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bindRes;
    }
    
    /**
     * 获取mtms使能
     * @return 是否使能
     */
    public boolean getMtmsEnableVal() {
        if (!isBinded) {
            Log.e(TAG, "MtmsInterface 接口功能未初始化");
            return false;
        }
        boolean isEn = false;
        try {
            // The service reports the flag as an int and only 1 counts as enabled, so 0 or 2 both
            // give false; a RemoteException also yields false.
            isEn = engine.getMTMSEnableVal() == 1;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isEn;
    }

    /**
     * 设置mtms使能
     * @param isEn 使能值
     * @return true 成功 false 失败
     */
    public boolean setMtmsEnableVal(boolean isEn) {
        if (!isBinded) {
            Log.e(TAG, "MtmsInterface 接口功能未初始化");
            return false;
        }
        int lastenableVal = 0;
        try {
            // true is sent as 1 and false as 0; a returned 0 is taken as success and any other
            // value as failure, as is a RemoteException.
            lastenableVal = engine.setMTMSEnableVal(isEn ? 1 : 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return lastenableVal == 0;
    }


    /**
    * 资源释放函数，不使用时请调用releases
      */
       public  void releases() {
        unBind();
    }

    /**
     * 解绑服务
     */
    private void unBind() {
        // unbindService is only called while bound, and the flag and proxy are cleared so the
        // getters report uninitialised afterwards.
        if (isBinded) { 
            Log.d(TAG,"unBind-----");
            if(mContext!=null)
            mContext.unbindService(serviceConnection);
            isBinded = false;
            engine = null;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.d("TAG", "onServiceDisconnected:name:"+name.getClassName());
            isBinded = false;
            engine = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("TAG", "enginex:"+service);
            // The binder becomes a typed proxy here, and isBinded is set after it so the guard in
            // the getters never passes with a null engine.
            engine = MtmsInterface.Stub.asInterface(service);
            isBinded = true;
        }
    };
}
