/*
 * Opens, writes to and closes USB serial ports through the system UsbManager, and finds attached
 * serial drivers on a background thread that reports their ports through a callback. The listener
 * appends incoming bytes to a fixed cache and readCache drains them from the front. Both lock on
 * mCacheData, so cacheLength is only changed while that lock is held. A port must be opened with
 * connect before writeData or readAtomic use it, and each findAllUsbSerialPort call replaces the
 * stored callback and empties the shared port list.
 */
package com.evretec.smartposapi.device.usbserial;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.evretec.smartposapi.device.usbserial.driver.UsbSerialDriver;
import com.evretec.smartposapi.device.usbserial.driver.UsbSerialPort;
import com.evretec.smartposapi.device.usbserial.driver.UsbSerialProber;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbSerialManager {
    private String TAG = UsbSerialManager.class.getSimpleName();
    private SerialInputOutputManager mSerialIoManager;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private ArrayList<Byte> bufferArray = new ArrayList<>();

    /**
     * Fixed capacity of 10240 bytes; the listener drops incoming bytes that do not fit rather than
     * growing the cache.
     */
    private final byte[] mCacheData = new byte[10240];
    private int cacheLength = 0;
    private UsbSerialPort mConnectedPort = null;

    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

        @Override
        public void onRunError(Exception e) {
            Log.d(TAG, "Runner stopped.");
        }

        @Override
        public void onNewData(final byte[] data) {
            Log.d("onNewData", " data = " + StringUtil.byte2HexStr(data));
            Log.d(TAG, "onNewData cacheLength start =" + cacheLength);
            if (data != null) {
                synchronized (mCacheData) {
                    // Copies only what fits: with cacheLength 10200 and a 100-byte chunk, count is
                    // 40 and the other 60 bytes are dropped.
                    int count = Math.min(data.length, mCacheData.length - cacheLength);
                    if (count < data.length) {
                        Log.e(TAG, "onNewData cache full, dropped " + (data.length - count) + " bytes");
                    }
                    System.arraycopy(data, 0, mCacheData, cacheLength, count);
                    cacheLength += count;
                }
            }
            Log.d(TAG, "onNewData cacheLength end =" + cacheLength);
        }
    };

    /**
     * @param port
     * @param context
     * @return boolean 是否连接成功 false:连接失败
     * 连接USB端口
     */
    public boolean connect(UsbSerialPort port, Context context) {
        Log.d(TAG, "Resumed, port=" + port);
        if (port == null) {
            return false;
        } else {
            final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // A null connection means the device could not be opened, and connect reports false
            // without touching the port.
            final UsbDeviceConnection connection = usbManager.openDevice(port.getDriver().getDevice());
            if (connection == null) {
                return false;
            }
            try {

                port.open(connection);
            } catch (IOException e) {
                Log.e(TAG, "Error setting up device: " + e.getMessage());
                // The port is closed again after a failed open; a failure while closing is ignored
                // because connect already returns false.
                try {
                    port.close();
                } catch (IOException e2) {
                    // Ignore.
                }
                return false;
            }
            return true;
        }
    }

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            Log.i(TAG, "Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }


    private void clearBuffer() {
        // Zeroing is not needed by readCache, which only uses cacheLength, but it leaves no old
        // data in the array.
        Arrays.fill(mCacheData, (byte) 0);
        cacheLength = 0;

    }

    /**
     * @param port
     * @param context
     * 手动断开USB端口
     */

    public void disconnect(UsbSerialPort port, Context context) {
        // The I/O manager is stopped before the port is closed. A close failure is only printed,
        // and the method returns either way.
        stopIoManager();
        try {
            port.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }



    public void writeData(UsbSerialPort port,byte[] data) throws IOException {
        // Uses a fixed 200 ms write timeout, and any IOException from the port goes to the caller.
        port.write(data, 200);
    }

    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(BUFSIZ);
    private static final int BUFSIZ = 4096;
    private static final int READ_WAIT_MILLIS = 200;

    //-----------------------底层读写--------------------------------------------------//

    public int readAtomic(UsbSerialPort port , byte[] buffer, int timeoutMillis) throws IOException {
        // Reads straight from the port and bypasses the cache filled by the listener.
        return port.read(buffer, timeoutMillis);
    }

    private int readCache(byte[] dest, int destOffset, int maxLength) {
        synchronized (mCacheData) {
            // Together with the next line this yields min(maxLength, cacheLength): with
            // cacheLength 5 and maxLength 8 it returns 5; with cacheLength 20 it returns 8.
            int actualReadingCount = maxLength <= cacheLength ? maxLength : 0;
            actualReadingCount = cacheLength < maxLength ? cacheLength : actualReadingCount;
            System.arraycopy(mCacheData, 0, dest, destOffset, actualReadingCount);
            cacheLength -= actualReadingCount;
            // Shifts the remaining bytes to the front so the next read starts at index 0; after
            // reading 8 of 20 bytes, 12 remain and cacheLength is 12.
            System.arraycopy(mCacheData, actualReadingCount, mCacheData, 0, mCacheData.length - actualReadingCount);
            return actualReadingCount;
        }
    }

    private int read(byte[] dest, int destOffset, long timeoutMillis) throws IOException {

        if (mConnectedPort != null) {
            // The long timeout is narrowed to int for the port call.
            int length = mConnectedPort.read(dest, (int) timeoutMillis);
            return length;
        } else {
            return 0;
        }
    }
    private List<UsbSerialPort> mEntries = new ArrayList<UsbSerialPort>();
    private FindUsbSerialCallback mFindCallback;

    public void findAllUsbSerialPort(Context context,FindUsbSerialCallback mFindCallback) {

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

         // Stored in a field that the scan thread reads, so a later call replaces the callback
         // used by an earlier scan that has not finished.
         this.mFindCallback=mFindCallback;

        if (mFindThread != null) {
            mFindThread = null;
        }

        // The list is emptied before the new scan starts, so results from an earlier scan do not
        // carry over.
        mEntries.clear();
        mFindThread = new FindPortsThread(usbManager);
        mFindThread.start();

    }



    /**
     * 扫描线程
     */
    private FindPortsThread mFindThread = null;

    class FindPortsThread extends Thread {
        UsbManager usbManager = null;

        public FindPortsThread(UsbManager usbManager) {
            this.usbManager = usbManager;
        }

        @Override
        public void run() {

            // Probing runs on this thread so the caller's thread is not blocked.
            final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);

            final List<UsbSerialPort> result = new ArrayList<UsbSerialPort>();
            for (UsbSerialDriver driver : drivers) {
                final List<UsbSerialPort> ports = driver.getPorts();
                Log.d(TAG, String.format("+ %s: %s port%s",
                        driver, Integer.valueOf(ports.size()), ports.size() == 1 ? "" : "s"));
                // Ports are added to the manager's own list, and that same list object is passed
                // to the callback.
                mEntries.addAll(ports);
            }

            if (mFindCallback!=null){
                // The callback runs on the scan thread, not the thread that called
                // findAllUsbSerialPort.
                mFindCallback.onFind(mEntries);}
        }
    }

    public interface FindUsbSerialCallback {
        void onFind(List<UsbSerialPort> entries);
    }


}
