/*
 * Wraps the remote scanner interface in a process-wide singleton and adds a background thread that
 * polls for one scan and delivers it to a callback. The service handle is fetched lazily through
 * ApiServiceFactory and cached, and each wrapper method turns any failure into SDKException.
 * startListeningScanCallbacks launches a ScanListenerThread that powers the scanner on, reads
 * every 300 ms until it gets data or is asked to stop, and then powers off. Stopping only sets a
 * flag and hands the old thread to the next listener, which joins it first, so the old power-off
 * comes before the new power-on.
 */
package com.evretec.smartposapi.scanner;

import android.os.SystemClock;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.aidl.ApiServiceFactory;

public class ScannerManager {
    private static final String TAG = "ScannerManager";
    private static final ScannerManager INSTANCE = new ScannerManager();
    /**
     * Stays null until the first getService call, then is reused for every call.
     */
    private IScannerManager mService;
    /**
     * The listener currently running, or null once a stop has been requested.
     */
    private ScannerManager.ScanListenerThread thread;
    /**
     * A listener that was told to stop but may still be running; the next listener takes it over
     * and joins it.
     */
    private ScannerManager.ScanListenerThread stoppingThread;

    public static ScannerManager getInstance() {
        return INSTANCE;
    }

    private ScannerManager() {
    }

    private IScannerManager getService() throws Exception {
        if (this.mService == null) {
            // If this lookup throws, mService stays null and the next call tries again.
            this.mService = IScannerManager.Stub.asInterface(ApiServiceFactory.getInstance().getSmartPosApi(1).getScannerManager());
        }

        return this.mService;
    }

    public boolean isSupport() throws SDKException {
        try {
            boolean supported = this.getService().isSupported();
            return supported;
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is printed, and its message is passed on in the SDKException.
            throw new SDKException(e.getMessage());
        }
    }

    public void powerOn() throws SDKException {
        try {
            this.getService().powerOn();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SDKException(e.getMessage());
        }
    }

    public void powerOff() throws SDKException {
        try {
            this.getService().powerOff();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SDKException(e.getMessage());
        }
    }

    public byte[] read() throws SDKException {
        try {
            byte[] data = this.getService().read();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SDKException(e.getMessage());
        }
    }

    public void startListeningScanCallbacks(ScannerManager.OnScanResultCallback callback) throws SDKException {
        // Only one live listener is allowed; a thread that has already ended, for example after
        // delivering a result, is replaced without error.
        if (this.thread != null && this.thread.isAlive()) {
            throw new SDKException(new String[]{SDKException.ERR_UNKNOWN[0], "A listening task already exists"});
        } else {
            this.thread = new ScannerManager.ScanListenerThread(callback);
            // Chaining the stopping thread makes the new one wait until that thread has powered
            // off before it powers on.
            this.thread.previous = this.stoppingThread;
            this.stoppingThread = null;
            this.thread.start();
        }
    }

    /**
     * Stopping is cooperative: the thread exits after its current sleep and read, then powers off.
     * The field is cleared at once, so a new listener can start before the old thread has ended;
     * the new listener waits for the old thread to end before powering on.
     */
    public void stopListeningScanCallbacks() {
        // Calling with no listener does nothing.
        if (this.thread != null) {
            this.thread.requestStop();
            this.stoppingThread = this.thread;
            this.thread = null;
        }

    }

    public interface OnScanResultCallback {
        void onResult(byte[] data);
        void onError(SDKException error);
    }

    private static class ScanListenerThread extends Thread {
        /**
         * Checked once per pass, after the read, so a stop takes effect within about one 300 ms
         * sleep plus one read.
         */
        private boolean stopRequested = false;
        private ScannerManager.OnScanResultCallback callback;
        private ScanListenerThread previous;

        public ScanListenerThread(ScannerManager.OnScanResultCallback callback) {
            this.callback = callback;
        }

        public void requestStop() {
            this.stopRequested = true;
        }

        public void run() {
            super.run();
            // If interrupted while waiting, the thread restores the interrupt flag and exits
            // without touching the scanner.
            if (this.previous != null) {
                try {
                    this.previous.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                this.previous = null;
            }
            Log.d(ScannerManager.TAG, "Started");

            try {
                ScannerManager.getInstance().powerOn();

                // The loop ends only through the stop flag or an SDKException; the first non-empty
                // read is the single result, after which the thread stops itself.
                while (true) {
                    SystemClock.sleep(300L);
                    byte[] data = ScannerManager.getInstance().read();
                    // Null and empty arrays both mean nothing has been scanned yet.
                    if (data != null && data.length > 0) {
                        if (this.callback != null) {
                            this.callback.onResult(data);
                        }

                        this.requestStop();
                    }

                    if (this.stopRequested) {
                        break;
                    }
                }
            } catch (SDKException e) {
                e.printStackTrace();
                // Any wrapper failure, including in powerOn, ends listening and is reported once
                // through onError; the callback may be null.
                if (this.callback != null) {
                    this.callback.onError(e);
                }
            } finally {
                try {
                    // Runs on every exit after the join, so the scanner is powered off even after
                    // an error; a failure here is only logged.
                    ScannerManager.getInstance().powerOff();
                } catch (SDKException e) {
                    e.printStackTrace();
                }

            }

            Log.d(ScannerManager.TAG, "Closed");
        }
    }
}
