/*
 * Holds one shared SerialPort that can be opened at a device path, written, read with or without a
 * timeout, drained and closed. Flags for writing and reading make disConnect refuse while a
 * transfer runs, and connect also refuses while isConnecting is set.
 */
package com.evretec.smartposapi.device.serialport;

import android.serialport.SerialPort;

import java.io.File;
import java.io.IOException;

/**
 * Like SerialPortManager, but it passes the baud rate on unchecked.
 */
public class SerialPortUtil {

    private SerialPort mSerialPort;
    private boolean isWriting = false;
    private boolean isReading = false;
    /**
     * Public, so callers can read or change the connection state directly; connect sets it and
     * disConnect clears it.
     */
    public boolean isConnecting = false;

    private static SerialPortUtil self = null;

    public static synchronized SerialPortUtil getIntance() {
        if (self == null) {
            self = new SerialPortUtil();
        }
        return self;
    }

    private SerialPortUtil() {
        mSerialPort = new SerialPort();//实例化串口
    }

    public boolean connect(String address,int baudrate) throws SecurityException, IOException {
        if (isConnecting || isWriting || isReading) {
            return false;
        }
        boolean isSucc = mSerialPort.openSerialPort(new File(address),baudrate);

        if (isSucc) {
            isConnecting = true;
        }
        return isSucc;
    }

    /**
     * isWriting is cleared again even if write throws.
     */
    public void send(byte[] data) throws IOException {
        isWriting = true;
        try {
            mSerialPort.write(data);
        } finally {
            isWriting = false;
        }
    }

    public int recv(byte[] recvBuf, int recvLen,long waitTime) throws IOException {
        // 0 means wait without limit
        if (waitTime == 0) {
            waitTime = Long.MAX_VALUE;
        }
        isReading = true;
        // isReading is cleared again even if read throws.
        try {
            return mSerialPort.read(recvBuf,recvLen,waitTime);
        } finally {
            isReading = false;
        }
    }

    /**
     * Uses the SerialPort read overload without a wait time; isReading is cleared in finally as in
     * the timed version.
     */
    public int recv(byte[] recvBuf, int recvLen) throws IOException {
        isReading = true;
        try {
            return mSerialPort.read(recvBuf,recvLen);
        } finally {
            isReading = false;
        }
    }

    /**
     * Unlike SerialPortManager, only isConnecting is cleared after closing, as the busy flags are
     * already known to be false here.
     */
    public boolean disConnect() {

        if (isReading || isWriting ) {
            return false;
        }
        mSerialPort.closeSerialPort();
        isConnecting = false;
        return true;
    }


    /**
     * Reads and discards each available input byte, then flushes output; absent streams are
     * skipped.
     */
    public void clrBuffer() throws IOException {
        if (mSerialPort.getInputStream() != null) {
            while (mSerialPort.getInputStream().available()>0) {
                mSerialPort.getInputStream().read();
            }
        }
        if (mSerialPort.getOutputStream() != null) {
            mSerialPort.getOutputStream().flush();
        }
    }

    /**
     * With input false, or no input stream, the answer is always true.
     */
    public boolean isBufferEmpty(boolean input) throws IOException {
        if (input) {
            if(mSerialPort.getInputStream() != null && mSerialPort.getInputStream().available()>0) {
                return false;
            }
        }
        return true;
    }

}
