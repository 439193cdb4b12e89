/*
 * Wraps a remote log-collection service reached through Android service binding and an AIDL
 * interface. bind2 resolves the one service that answers the action and binds to it.
 * LogServiceConnection then stores the remote interface, sets the bound flag, registers any stored
 * state listener and reports code 16. Every later call checks bound first and, when unbound,
 * returns a fallback (null, false, "" or DEFAULT_ERROR) or reports code 48 to the listener instead
 * of calling out. RemoteException is printed and turned into the same fallbacks, so callers should
 * call bind2, wait for onBindResult(16), then call setup2 before start or stop.
 */
package com.evretec.smartposapi.logservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.ILogAidlInterface;
import com.evretec.aidl.logger.LogConfig;
import com.evretec.aidl.logger.OnLoggerRunningListenner;
import com.evretec.smartposapi.logcollector.LogConfigList;
import com.evretec.utils.Log;

import java.util.List;

public class LogCollector {
    /**
     * Used both to query PackageManager for matching services and as the base of the explicit
     * intent that is bound.
     */
    private static final String ACTION_LOG_SERVICE = "com.evretec.logcollector";

    /**
     * startSync and stopSync return this when unbound or when the remote call throws, so it is
     * distinct from any result the service itself returns.
     */
    public static final int DEFAULT_ERROR = 0x11111111;
    public static final int ERROR_SERVICE_UNAVAILABLE = -22000;

    public static final int ERROR_CALL_FAILED = -22001;

    /**
     * getStartSyncResult returns this whenever it is unbound or startSync gives anything other
     * than 0.
     */
    public static final int ERROR_STATUS_UNKNOWN = -22002;

    /**
     * getStopSyncResult returns this whenever it is unbound or stopSync gives anything other than
     * 0x100.
     */
    public static final int ERROR_STOP_FAILED = -22003;

    public static final int ERROR_START_FAILED = -22004;

    public static final int ERROR_UNKNOWN = -22999;

    /**
     * client context reference.
     */

    private Context context;

    /**
     * AIDL service.
     */
    private ILogAidlInterface logService;

    /**
     * Binding flag.
     */
    private volatile boolean bound;

    /**
     * Connection to be used to bind the remote service.
     */
    private ServiceConnection connection;

    /**
     * Receives 64 when no single matching service exists, 32 when bindService refuses, and 16 once
     * the connection is made.
     */
    private BindCallback bindCallback;

    /**
     * Kept so onServiceConnected can register it later; start and stop also call it directly with
     * 48 when unbound.
     */
    private LogStateListener stateListener;

    /**
     * Creates a new instance.
     *
     * @param context The context to be used.
     */
    public LogCollector(Context context) {
        this.context = context;
        // One connection object per instance, so unbind passes unbindService the same object that
        // bindService received.
        this.connection = new LogServiceConnection();
    }

    /**
     * Bind to log service.
     */
    public void bind2(BindCallback callback) {
        this.bindCallback = callback;
        final Intent intent = new Intent(ACTION_LOG_SERVICE);
        // findServiceIntent returns null unless exactly one service matches the action, e.g. two
        // installed services declaring it also give null and code 64.
        Intent iService = findServiceIntent(context, intent);
        if (iService == null) {
            if (bindCallback != null) {
                this.bindCallback.onBindResult(64);
            }
            return;
        }

        final Intent eintent = new Intent(iService);
        // A true result only means binding started; success arrives asynchronously as 16 through
        // LogServiceConnection.
        if (!context.bindService(eintent, connection, Context.BIND_AUTO_CREATE)) {
            if (this.bindCallback != null) {
                this.bindCallback.onBindResult(32);
            }
        }
    }

    /**
     * Before the service connects the listener is only stored; it is registered on connection.
     */
    public void setStateListener(final LogStateListener stateListener) {
        this.stateListener = stateListener;
        // When unbound the listener is only stored; onServiceConnected calls this method again so
        // the registration still happens.
        if (!bound) {
            return;
        }
        try {
            // Each callback reads the field at event time, so a listener set later replaces this
            // one without re-registering, and a null field makes events be dropped.
            this.logService.setCallback(new OnLoggerRunningListenner.Stub() {
                @Override
                public void onSetup(int errorCode) throws RemoteException {
                    if (LogCollector.this.stateListener != null) {
                        LogCollector.this.stateListener.onSetup2(errorCode);
                    }
                }

                @Override
                public void onStarted(int errorCode) throws RemoteException {
                    if (LogCollector.this.stateListener != null) {
                        LogCollector.this.stateListener.onStarted2(errorCode);
                    }
                }

                @Override
                public void onStoped(int errorCode) throws RemoteException {
                    if (LogCollector.this.stateListener != null) {
                        LogCollector.this.stateListener.onStopped(errorCode);
                    }
                }

                @Override
                public void onClear(int errorCode, CollectorConfig collector, List<LogConfig> configs) throws RemoteException {
                    if (LogCollector.this.stateListener != null) {
                        LogCollector.this.stateListener.onClear2(errorCode, collector, configs);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send the collector and log configurations to the log service.
     */
    public void setup2(CollectorConfig collector, LogConfigList configs) {
        if (collector == null) {
            throw new IllegalArgumentException("Collector is null!");
        }

        // A null configs fails here with NullPointerException, because size() runs before any null
        // check.
        if (configs.size() <= 0) {
            throw new IllegalArgumentException("LogConfig's size is less than or equals to zero!");
        }

        // The argument checks run before this state check, so bad arguments are reported even when
        // unbound.
        if (!bound) {
            throw new IllegalStateException("Please invoke bind() before setup()"
                    + ",and make sure service has been connected");
        }

        List<LogConfig> lists = configs.innerList();

        try {
            Log.d("LogService", "SDK给的配置：" + collector + "," + lists);
            this.logService.setup(collector, lists);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private Intent findServiceIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentServices(intent, 0);
        // Both zero matches and several matches lead to null, because the component to bind must
        // be unambiguous.
        if (infos != null && infos.size() == 1) {
            ResolveInfo info = infos.get(0);
            String packageName = info.serviceInfo.packageName;
            String className = info.serviceInfo.name;
            ComponentName componentName = new ComponentName(packageName, className);
            // The copy keeps the action and adds an explicit component, because Android 5.0 and
            // later reject binding a service with an implicit intent.
            Intent eintent = new Intent(intent);
            eintent.setComponent(componentName);
            return eintent;
        } else {
            return null;
        }
    }

    public boolean isConnected() {
        return bound;
    }

    /**
     * Invoke start from remote service.
     */
    public void start() {
        // Unlike setup2, this reports 48 to the listener instead of throwing; the remote outcome
        // arrives later through onStarted.
        if (!bound) {
            if (stateListener != null) {
                stateListener.onStarted2(48);
            }
            return;
        }

        try {
            this.logService.start();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int startSync() {
        if (!bound) {
            return DEFAULT_ERROR;
        }
        try {
            // The service's own return value is passed through unchanged; getStartSyncResult
            // interprets it.
            return this.logService.startSync();
        } catch (RemoteException e) {
            e.printStackTrace();
            return DEFAULT_ERROR;
        }
    }

    /**
     * Invoke stop from remote service.
     */
    public void stop() {

        // Mirrors start: when unbound, 48 goes to onStopped and no remote call is made.
        if (!bound) {
            if (stateListener != null) {
                stateListener.onStopped(48);
            }
            return;
        }
        try {
            Log.e("LogService", "SDK停止服务");
            this.logService.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int stopSync() {
        if (!bound) {
            return DEFAULT_ERROR;
        }
        try {
            return this.logService.stopSync();
        } catch (RemoteException e) {
            e.printStackTrace();
            return DEFAULT_ERROR;
        }
    }

    /**
     * Service connection implementation class.
     */
    private class LogServiceConnection implements ServiceConnection {

        /*
         * (non-Javadoc)
         * @see android.content.ServiceConnection
         *          #onServiceConnected(android.content.ComponentName,
         *              android.os.IBinder)
         */
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            logService = ILogAidlInterface.Stub.asInterface(service);
            // Set before setStateListener runs, so that call passes its bound check and registers
            // the callback with the service.
            bound = true;
            if (stateListener != null) {
                setStateListener(stateListener);
            }
            if (bindCallback != null) {
                bindCallback.onBindResult(16);
            }
        }

        /*
         * (non-Javadoc)
         * @see android.content.ServiceConnection
         *              #onServiceDisconnected(android.content.ComponentName)
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; logService still holds the old reference, but every caller
            // checks bound before using it.
            bound = false;
            Log.d("","LogService disconnected");
        }
    }

    public interface LogStateListener {
        void onSetup2(int reason);

        void onStarted2(int reason);

        void onStopped(int reason);

        /**
         * 清除日志文件夹时
         *
         * @param reason
         */
        void onClear2(int reason, CollectorConfig collector, List<LogConfig> configs);
    }

    public interface BindCallback {
        void onBindResult(int code);
    }

    /**
     * False covers unbound, a failed remote call and a false status alike, so callers cannot tell
     * these apart.
     */
    public boolean getStatus() {
        if (!bound) {
            return false;
        }

        try {
            return this.logService.getStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void unbind() {
        if (bound) {
            /* Release information about the service's state. */
            context.unbindService(connection);
            bound = false;
        }
    }

    /**
     * Does nothing when unbound; a bound call's outcome is delivered through the listener's
     * onClear2.
     */
    public void clear() {
        if (bound) {
            try {
                this.logService.clear();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Concatenates the collector's log path with the first config's path, e.g. "/logs/" plus
     * "app/" gives "/logs/app/"; it returns "" when unbound or when either part or the config list
     * is missing or empty.
     */
    public String getLogPath() {
        String path = "";
        if (bound) {
            CollectorConfig collector = getCollectorConfig();
            List<LogConfig> configs = getLogConfigs();

            // getLogConfigs returns null on a remote failure, which is treated like an empty list
            // here.
            if (collector == null || configs == null || configs.size() == 0) {
                return "";
            }

            // Only the first configuration is used; any others are ignored when building the path.
            LogConfig config = configs.get(0);
            if (!TextUtils.isEmpty(collector.getLogPath()) && !TextUtils.isEmpty(config.getPath())) {
                path = collector.getLogPath() + config.getPath();
            } else {
                return "";
            }
        }

        return path;
    }

    public CollectorConfig getCollectorConfig() {
        if (!bound) {
            return null;
        }

        try {
            return this.logService.getCollectorConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<LogConfig> getLogConfigs() {
        if (!bound) {
            return null;
        }

        try {
            return this.logService.getLogConfigs();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a startSync result of 0 to 0 and everything else, including DEFAULT_ERROR, to
     * ERROR_STATUS_UNKNOWN; e.g. a result of 5 gives -22002.
     */
    public int getStartSyncResult() {
        int val = ERROR_STATUS_UNKNOWN;
        if (bound) {
            int result = startSync();
            switch (result) {
                case 0:
                    val = 0;
                    break;
            }
        }
        return val;
    }

    /**
     * Stop success is 0x100 (256), not 0 as for start; e.g. a stopSync result of 0 gives
     * ERROR_STOP_FAILED (-22003).
     */
    public int getStopSyncResult() {
        int val = ERROR_STOP_FAILED;
        if (bound) {
            int result = stopSync();
            switch (result) {
                case 0x100:
                    val = 0;
                    break;
            }
        }
        return val;
    }
}
