/*
 * Client for a remote log-collector service reached over AIDL. bind resolves the single service
 * for the action and binds with auto-create, then reports 32 or 16 through BindCallback. Once
 * LogServiceConnection marks the client bound, init, start, stop, clear and the getters forward to
 * the remote interface. A LoggerCallback may be registered before or after binding. Calls made
 * while unbound behave differently: init throws, start and stop report 48, the getters return
 * null, and clear does nothing. RemoteExceptions are printed and swallowed.
 */
package com.evretec.smartposapi.logging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.ILogAidlInterface;
import com.evretec.aidl.logger.LogConfig;
import com.evretec.aidl.logger.OnLoggerRunningListenner;

import java.util.List;

public final class LogServiceClient {

    /**
     * Used only to look up a matching service through the package manager; the explicit component
     * is added afterwards.
     */
    private static final String SERVICE_ACTION = "com.evretec.logcollector";

    private ServiceConnection serviceConnection;

    private Context context;
    private ILogAidlInterface aidlService;

    /**
     * Written by the connection callbacks and read by every public call; volatile makes the latest
     * value visible across threads.
     */
    private volatile boolean bound;
    private BindCallback bindCallback;
    private LoggerCallback loggerCallback;

    public LogServiceClient(Context context) {
        this.context = context;
        serviceConnection = new LogServiceConnection();
    }

    /**
     * 绑定远程日志业务服务
     * @param _bindCallback 绑定远程服务后的日志业务能力回调
     */
    public void bind(BindCallback _bindCallback){
        bindCallback = _bindCallback;
        Intent intent = new Intent(SERVICE_ACTION);
        Intent resolvedIntent = resolveService(context, intent);
        // Both no matching service and more than one matching service count as failure here.
        if(resolvedIntent == null){
            // 未找到唯一的日志服务
            if(bindCallback != null){
                bindCallback.onBindResult(32);
            }
            return;
        }
        Intent finalIntent = new Intent(resolvedIntent);
        // Only an immediate bindService failure is reported here. Success (16) arrives later from
        // onServiceConnected, so the caller learns the outcome asynchronously.
        if(! context.bindService(finalIntent, serviceConnection, Context.BIND_AUTO_CREATE) && bindCallback != null){
            bindCallback.onBindResult(32);
        }
    }

    /**
     * 注册日志业务回调,当服务绑定成功后可用
     */
    public void registerCallback(LoggerCallback _loggerCallback){
        // Before onServiceConnected the callback is only stored; it is registered on connection.
        loggerCallback = _loggerCallback;
        if(! bound){
            return;
        }
        try {
            // Each call installs a fresh stub on the service. The stub reads the loggerCallback
            // field when an event arrives, so replacing the callback also redirects events sent
            // through earlier stubs. The service's onStoped is mapped to onStopped.
            aidlService.setCallback(new OnLoggerRunningListenner.Stub() {
                @Override
            public void onSetup(int status) throws RemoteException {
                if(loggerCallback != null){
                    loggerCallback.onSetup(status);
                }
            }

            @Override
            public void onStarted(int status) throws RemoteException {
                if(loggerCallback != null){
                    loggerCallback.onStarted(status);
                }
            }

            @Override
            public void onStoped(int status) throws RemoteException {
                if(loggerCallback != null){
                    loggerCallback.onStopped(status);
                }
            }

            @Override
            public void onClear(int status, CollectorConfig collectorConfig, List<LogConfig> logConfigs) throws RemoteException {
                if(loggerCallback != null){
                    loggerCallback.onClear(status, collectorConfig, logConfigs);
                }
            }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void init(CollectorConfig collectorConfig, LogConfigList logConfigs){
        if(collectorConfig ==null){
            throw new IllegalArgumentException("Collector is null!");
        }

        // Checks run in order: null collector config, empty list, then binding state. Each one
        // throws before anything is sent.
        int logConfigSize = logConfigs.size();
        if(logConfigSize <=0){
            throw new IllegalArgumentException("LogConfig's size is less than or equals to zero!");
        }

        if(! bound){
            throw new IllegalStateException("Please invoke bind() before init()," +
                    "and make sure service has been connected");
        }
        // The cloned snapshot is what gets sent, so later edits to logConfigs do not change it.
        List<LogConfig> logConfigList= logConfigs.copy();

        try {
            Log.d("LogService","SDK给的配置："+collectorConfig+","+logConfigList);
            aidlService.setup(collectorConfig, logConfigList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an explicit intent only when exactly one service matches. The copy keeps the action
     * and adds the component, because current Android rejects binding with an implicit service
     * intent.
     */
    private Intent resolveService(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
        if (list != null && list.size() == 1) {
            ResolveInfo ri = list.get(0);
            String packageName = ri.serviceInfo.packageName;
            String className = ri.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            Intent finalIntent = new Intent(intent);
            finalIntent.setComponent(component);
            return finalIntent;
        }
        return null;
    }

    public void start(){
        if(! bound){
            if(loggerCallback != null){
                // Without a connection the callback receives 48 immediately, on the calling
                // thread, instead of a result from the service.
                loggerCallback.onStarted(48);
            }
            return;
        }

        try {
            aidlService.start();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stop(){
        if(! bound){
            if(loggerCallback != null){
                loggerCallback.onStopped(48);
            }
            return;
        }

        try {
            Log.e("LogService","SDK停止服务");
            aidlService.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unbind(){
        // After onServiceDisconnected has cleared bound, this skips unbindService.
        if(bound){
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    public void clear(){
        // Unlike start and stop, clear while unbound gives no callback at all.
        if(bound){
            try {
                aidlService.clear();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *获取当前收集器的配置信息
     * @return 返回null时表示获取失败
     */
    public CollectorConfig getCollectorConfig(){
        // Null covers both the unbound case and a remote failure, and callers cannot tell them
        // apart.
        if(! bound){
            return null;
        }

        try {
            return aidlService.getCollectorConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * 获取当前收集器的所有日志配置信息
     * @return 返回null时表示获取失败
     */
    public List<LogConfig> getLogConfigs(){
        if(! bound){
            return null;
        }

        try {
            return aidlService.getLogConfigs();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    public interface BindCallback{
        /**
         * 日志业务服务回调
         * @param connectStatus
         * bind()接口调用结果
         * 1. 32 绑定服务失败
         * 2. 16 绑定服务成功
         */
        void onBindResult(int connectStatus);
    }

    public interface LoggerCallback{
        void onSetup(int status);
        void onStarted(int status);
        void onStopped(int status);
        void onClear(int status, CollectorConfig collectorConfig, List<LogConfig> logConfigs);
    }

    private class LogServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in a proxy for a remote service, or returns the local
            // implementation in the same process.
            aidlService = ILogAidlInterface.Stub.asInterface(service);
            bound = true;
            // The logger callback is registered before onBindResult(16), so it is already in place
            // when the caller learns the bind succeeded.
            if(loggerCallback != null){
                registerCallback(loggerCallback);
            }
            if(bindCallback != null){
                bindCallback.onBindResult(16);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound is cleared here, so later calls report status 48 until the service
            // reconnects.
            bound = false;
            Log.d("", "LogService disconnected");
        }
    }
}
