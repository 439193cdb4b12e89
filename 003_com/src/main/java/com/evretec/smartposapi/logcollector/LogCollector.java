/*
 * Client for a logging service reached over AIDL. bind resolves the service action to exactly one
 * component and binds to it. The connection then stores the remote interface, sets isBinded,
 * registers any stored logger callback and reports code 16 to the bind callback. Each remote call
 * checks isBinded first and returns a local result when not bound: async start and stop report 48
 * to the logger callback, sync calls return RESULT_REMOTE_ERROR, and getters return null, false or
 * an empty path. openRecorder and closeRecorder map the sync results to 0 or to the codes in the
 * -22000 range.
 */
package com.evretec.smartposapi.logcollector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.ILogAidlInterface;
import com.evretec.aidl.logger.LogConfig;
import com.evretec.aidl.logger.OnLoggerRunningListenner;
import com.evretec.utils.Log;

import java.util.List;

/**
 * @ClassName: LogCollector
 * @Description:日志采集器
 */
public class LogCollector {
    //Intent Action
    private static final String SERVICE_ACTION = "com.evretec.logcollector";

    /**
     * 远程调用异常时返回的结果码
     */
    public static final int RESULT_REMOTE_ERROR = 286331153;

    /**
     * 日志记录器:基本错误 -22000
     */
    public static final int LogRecorder_Base_Error = -22000;
    /**
     * 日志记录器:不支持
     */
    public static final int LogRecorder_Not_Support = LogRecorder_Base_Error - 1;
    /**
     * 日志记录器:无法打开
     */
    public static final int LogRecorder_Open_Fail = LogRecorder_Base_Error - 2;
    /**
     * 日志记录器:无法关闭
     */
    public static final int LogRecorder_Close_Fail = LogRecorder_Base_Error - 3;
    /**
     * 日志记录器:获取当前日志保存文件路径时，文件路径不存在
     */
    public static final int LogRecorder_GetLogFilePath_Error = LogRecorder_Base_Error - 4;
    /**
     * 日志记录器:其它错误
     */
    public static final int LogRecorder_Other_Error = LogRecorder_Base_Error - 999;

    /**
     * Set only after the service connects; calls check isBinded before using it.
     */
    private ILogAidlInterface logAidlInterface;
    /**
     * Used to look up the service, to bind and to unbind.
     */
    private Context context;
    private OnBindedCallback onBindedCallback;
    /**
     * The same connection object is passed to bindService and unbindService; unbinding needs the
     * instance that was bound.
     */
    private ServiceConnection logConnection;
    /**
     * Written by the connection callbacks and by unbind, and read by every public method; volatile
     * makes a change seen by other threads.
     */
    private volatile boolean isBinded;
    /**
     * Kept so that a callback set before the connection exists can be registered once it connects.
     */
    private OnLoggerCallback onLoggerCallback;

    /**
     * Only prepares the connection; nothing is bound until bind is called.
     */
    public LogCollector(Context context) {
        this.context = context;
        logConnection = new LogServiceConnection();
    }


    /**
     * Binds logger service.
     *
     * @param onBindedCallback the operation result callback
     */
    public void bind(OnBindedCallback onBindedCallback) {
        // Stored first so that each outcome below, and the later connection, can report through
        // it.
        this.onBindedCallback = onBindedCallback;

        Intent serviceIntent = new Intent(SERVICE_ACTION);
        Intent eintent = createExplicitFromImplicitIntent(context,
                serviceIntent);
        // Code 64 means no unique matching service.
        if (eintent == null) {
            //the service not exist
            if (this.onBindedCallback != null) {
                this.onBindedCallback.onBinded(64);
            }
            return;
        }

        // A true result only means the bind request was accepted; success is reported later with
        // code 16 from onServiceConnected. A false result reports code 32 at once.
        boolean isBind = context.bindService(new Intent(eintent),
                logConnection, Context.BIND_AUTO_CREATE);
        if (!isBind && this.onBindedCallback != null) {
            //bind failed
            this.onBindedCallback.onBinded(32);
        }
    }

    /**
     * @param onLoggerCallback
     */
    public void setCallback(final OnLoggerCallback onLoggerCallback) {
        // Always stored. When not yet bound, registration happens in onServiceConnected.
        this.onLoggerCallback = onLoggerCallback;
        if (!this.isBinded) {
            // Registered with the service once it connects.
            return;
        }

        try {
            // Each event reads the field at the moment the event arrives, so the callback stored
            // most recently gets it, and a null stored later silences forwarding. onSetup maps to
            // onSetuped and onClear maps to onCleared.
            this.logAidlInterface.setCallback(new OnLoggerRunningListenner.Stub() {
                @Override
                public void onSetup(int i) throws RemoteException {
                    if (LogCollector.this.onLoggerCallback != null) {
                        LogCollector.this.onLoggerCallback.onSetuped(i);
                    }
                }

                @Override
                public void onStarted(int i) throws RemoteException {
                    if (LogCollector.this.onLoggerCallback != null) {
                        LogCollector.this.onLoggerCallback.onStarted(i);
                    }
                }

                @Override
                public void onStoped(int i) throws RemoteException {
                    if (LogCollector.this.onLoggerCallback != null) {
                        LogCollector.this.onLoggerCallback.onStoped(i);
                    }
                }

                @Override
                public void onClear(int i, CollectorConfig collectorConfig, List<LogConfig> list) throws RemoteException {
                    if (LogCollector.this.onLoggerCallback != null) {
                        LogCollector.this.onLoggerCallback.onCleared(i, collectorConfig, list);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public interface OnLoggerCallback {
        void onSetuped(int result);

        void onStarted(int result);

        void onStoped(int result);

        void onCleared(int result, CollectorConfig collectorConfig, List<LogConfig> list);
    }


    /**
     * Setups.
     *
     * @param collector  the collector
     * @param logConfigs the log configs
     */
    public void setup(CollectorConfig collector, LogConfigList logConfigs) {
        // Checks run in this order: a null collector or an empty list throws
        // IllegalArgumentException, and only after that does an unbound state throw
        // IllegalStateException. A null logConfigs fails at size() with NullPointerException.
        if (collector == null) {
            throw new IllegalArgumentException("Collector is null!");
        }
        if (logConfigs.size() <= 0) {
            throw new IllegalArgumentException("LogConfig's size is less than or equals to zero!");
        }
        if (!this.isBinded) {
            throw new IllegalStateException("Please invoke bind() before setup(),and make sure service has been connected");
        }
        // innerList returns a new list of LogConfig.clone results rather than the LogConfigList's
        // own list. A RemoteException is only printed, so setup gives the caller no failure
        // signal.
        List<LogConfig> list = logConfigs.innerList();
        try {
            Log.d("LogService", "SDK给的配置：" + collector + "," + list);
            logAidlInterface.setup(collector, list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将隐式Intent转换为显式Intent。仅当匹配到唯一的服务时返回，否则返回null。
     */
    private Intent createExplicitFromImplicitIntent(Context context,
                                                    Intent implicitIntent) {
        //1.查询符合要求的服务列表
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentServices(implicitIntent, 0);
        //2.判断服务是否存在和数量（这里必须保证匹配到的服务只有一个）
        if (resolveInfos == null || resolveInfos.size() != 1) {
            // Zero matches and several matches both yield null, and bind then reports 64.
            return null;
        }

        //3.取出服务
        ResolveInfo serviceInfo = resolveInfos.get(0);
        //4.获取服务包名
        String packageName = serviceInfo.serviceInfo.packageName;
        //5.获取服务完整类名
        String className = serviceInfo.serviceInfo.name;
        //6.拼装服务完整类名
        ComponentName component = new ComponentName(packageName, className);
        // Copying the implicit intent keeps its action and extras; only the component is added.
        Intent explicitIntent = new Intent(implicitIntent);
        //7.构建新的Intent
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    private class LogServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            // The stub's asInterface turns the IBinder into the remote interface used by every
            // call.
            logAidlInterface = ILogAidlInterface.Stub.asInterface(iBinder);
            // Must be set before the setCallback call below, because setCallback returns early
            // when not bound.
            isBinded = true;

            if (onLoggerCallback != null) {
                setCallback(onLoggerCallback);
            }

            // bind() may have been given a null callback.
            if (onBindedCallback != null) {
                onBindedCallback.onBinded(16);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // logAidlInterface is left in place; clearing the flag is what makes every method stop
            // using it.
            isBinded = false;

            Log.d("", "LogService disconnected");
        }
    }

    /**
     * The interface On binded callback is onBindedCallback for binding status.
     */
    public interface OnBindedCallback {
        /**
         * On binded.
         *
         * @param code the code
         */
        void onBinded(int code);
    }

    /**
     * Is binded boolean.
     *
     * @return the boolean
     */
    public boolean isBinded() {
        return isBinded;
    }

    /**
     * 异步开启日志记录。为了提高效率，可先调用isBinded是否为true
     */
    public void start() {
        // The result of the remote start arrives through onStarted. When not bound, the callback
        // gets 48 at once and the service is never called.
        if (isBinded) {
            try {
                logAidlInterface.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (onLoggerCallback != null) {
                onLoggerCallback.onStarted(48);
            }
        }
    }

    /**
     * 同步开启日志。
     *
     * @return the int
     */
    public int startSync() {
        // Returns RESULT_REMOTE_ERROR both when unbound and when the remote call fails, so a
        // caller cannot tell these apart.
        if (!isBinded) {
            return RESULT_REMOTE_ERROR;
        }
        try {
            return logAidlInterface.startSync();
        } catch (RemoteException e) {
            e.printStackTrace();
            return RESULT_REMOTE_ERROR;
        }
    }

    /**
     * 异步停止日志收集。为了提高效率，可先调用isBinded是否为true
     */
    public void stop() {
        // The remote stop reports through onStoped. When not bound, the callback gets 48 at once.
        if (isBinded) {
            try {
                Log.e("LogService", "SDK停止服务");
                logAidlInterface.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (onLoggerCallback != null) {
                onLoggerCallback.onStoped(48);
            }
        }
    }

    /**
     * Stop sync.
     *
     * @return the int
     */
    public int stopSync() {
        if (!isBinded) {
            return RESULT_REMOTE_ERROR;
        }
        try {
            return logAidlInterface.stopSync();
        } catch (RemoteException e) {
            e.printStackTrace();
            return RESULT_REMOTE_ERROR;
        }
    }


    /**
     * Gets status.
     *
     * @return the status
     */
    public boolean getStatus() {
        if (isBinded) {
            try {
                return logAidlInterface.getStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // False stands for "not running", "not bound" and "remote failure" alike.
        return false;
    }

    /**
     * Unbind.
     */
    public void unbind() {
        if (isBinded) {
            context.unbindService(logConnection);
            // unbindService does not deliver onServiceDisconnected, so the flag is cleared here.
            isBinded = false;
        }
    }

    /**
     * Clear.
     */
    public void clear() {
        // Does nothing when not bound. A bound call reports through onCleared.
        if (isBinded) {
            try {
                logAidlInterface.clear();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets collector config.
     *
     * @return the collector config
     */
    public CollectorConfig getCollectorConfig() {
        // Returns null both when not bound and when the remote call fails.
        if (!isBinded) {
            return null;
        }
        try {
            return logAidlInterface.getCollectorConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 同步获取日志记录配置信息
     *
     * @return 日志记录配置信息
     */
    public List<LogConfig> getLogConfigs() {
        if (!isBinded) {
            return null;
        }
        try {
            // Returns null both when not bound and when the remote call fails.
            return logAidlInterface.getLogConfigs();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取日志保存文件路径
     *
     * @return 日志文件路径
     */
    public String getLogFilePath(){
        String path = "";

        if (!isBinded) {
            return path;
        }else {
            // Each of these getters makes its own remote call.
            CollectorConfig collectorConfig = getCollectorConfig();
            List<LogConfig> configList = getLogConfigs();
            // A null config list from a RemoteException is treated like an empty one.
            if(collectorConfig == null || configList == null || configList.size() == 0){
                return path;
            }
            LogConfig logConfig = configList.get(0);
            if(TextUtils.isEmpty(collectorConfig.getLogPath()) || TextUtils.isEmpty(logConfig.getPath())){
                return path;
            }
            // The two parts are joined with no separator; for example, "/logs/" and "app.log" give
            // "/logs/app.log". Only the first config in the returned list is used.
            path = collectorConfig.getLogPath() + logConfig.getPath();
            return path;
        }

    }

    /**
     * 关闭日志记录器
     * @return
     * 日志记录器:执行成功 0
     * 日志记录器:无法关闭 -22003
     */
    public int closeRecorder(){
        int res = LogRecorder_Close_Fail;

        if (!isBinded) {
            return res;
        }else {
            // Only a stopSync result of 256 counts as success. Any other value, including
            // RESULT_REMOTE_ERROR, gives LogRecorder_Close_Fail (-22003).
            switch (stopSync()){
                case 256:
                    res = 0;
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    /**
     * 开启日志记录器
     * @return
     * 日志记录器:执行成功 0
     * 日志记录器:无法打开 -22002
     */
    public int openRecorder(){
        int res = LogRecorder_Open_Fail;

        if (!isBinded) {
            return res;
        }else {
            // Unlike closeRecorder, only a startSync result of 0 counts as success. Anything else
            // gives LogRecorder_Open_Fail (-22002).
            switch (startSync()){
                case 0:
                    res = 0;
                    break;
                default:
                    break;
            }
        }
        return res;
    }


}
