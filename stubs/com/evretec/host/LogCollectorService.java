/*
 * Stand-in for: the log collector app (bound by action "com.evretec.logcollector"), the service
 * side of the project's com.evretec.aidl.logger.ILogAidlInterface. It keeps the configuration
 * set up and the running state, and calls the registered listener back with each result:
 * 0 for setup/start/clear, and 256 for a stop (the code LogCollector.closeRecorder takes as
 * success). startSync answers 0 and stopSync 256 likewise.
 */
package com.evretec.host;

import android.os.RemoteException;

import com.evretec.aidl.logger.CollectorConfig;
import com.evretec.aidl.logger.ILogAidlInterface;
import com.evretec.aidl.logger.LogConfig;
import com.evretec.aidl.logger.OnLoggerRunningListenner;

import java.util.ArrayList;
import java.util.List;

public class LogCollectorService extends ILogAidlInterface.Stub {
    public static final String PACKAGE = "com.evretec.logcollector";
    public static final String ACTION = "com.evretec.logcollector";
    public static final String SERVICE_CLASS = PACKAGE + ".LogService";
    public static final int RESULT_STOPPED = 256;

    private OnLoggerRunningListenner listener;
    private CollectorConfig collectorConfig;
    private List<LogConfig> logConfigs = new ArrayList<LogConfig>();
    private volatile boolean running;
    /** Number of clear() calls. */
    public volatile int clears;

    @Override
    public void setCallback(OnLoggerRunningListenner listener) {
        this.listener = listener;
    }

    @Override
    public void setup(CollectorConfig collectorConfig, List<LogConfig> logConfigs) throws RemoteException {
        this.collectorConfig = collectorConfig;
        this.logConfigs = logConfigs == null ? new ArrayList<LogConfig>() : new ArrayList<LogConfig>(logConfigs);
        if (listener != null) {
            listener.onSetup(0);
        }
    }

    @Override
    public void start() throws RemoteException {
        int result = startSync();
        if (listener != null) {
            listener.onStarted(result);
        }
    }

    @Override
    public int startSync() {
        running = true;
        return 0;
    }

    @Override
    public void stop() throws RemoteException {
        int result = stopSync();
        if (listener != null) {
            listener.onStoped(result);
        }
    }

    @Override
    public int stopSync() {
        running = false;
        return RESULT_STOPPED;
    }

    @Override
    public boolean getStatus() {
        return running;
    }

    @Override
    public void clear() throws RemoteException {
        clears++;
        if (listener != null) {
            listener.onClear(0, collectorConfig, new ArrayList<LogConfig>(logConfigs));
        }
    }

    @Override
    public CollectorConfig getCollectorConfig() {
        return collectorConfig;
    }

    @Override
    public List<LogConfig> getLogConfigs() {
        return new ArrayList<LogConfig>(logConfigs);
    }
}
