/*
 * Wraps one shared SerialPort, created lazily, that opens a device path, writes and reads bytes,
 * and drains or checks its buffers. Plain boolean flags record an open connection and any write or
 * read in progress, and connect and disConnect refuse to act while the port is busy.
 */
package com.evretec.smartposapi.device.serialport;

import android.serialport.SerialPort;

import java.io.File;
import java.io.IOException;

public class SerialPortManager {

    private SerialPort mSerialPort;
    /**
     * isConnecting is set only after a successful open, while isWriting and isReading last for one
     * send or recv call and are cleared in finally blocks.
     */
    private boolean isWriting = false;
    private boolean isReading = false;
    private boolean isConnecting = false;

    private static SerialPortManager self = null;

    public static synchronized SerialPortManager getIntance() {
        if (self == null) {
            self = new SerialPortManager();
        }
        return self;
    }

    private SerialPortManager() {
        mSerialPort = new SerialPort();//实例化串口
    }

    /**
     * Returns false without opening anything if a connection or transfer is already recorded; the
     * rate first goes through getBaudrate, so an unlisted value opens at 9600.
     */
    public boolean connect(String address,int baudrate) throws SecurityException, IOException {
        if (isConnecting || isWriting || isReading) {
            return false;
        }
        boolean isSucc = mSerialPort.openSerialPort(new File(address),getBaudrate(baudrate));

        if (isSucc) {
            isConnecting = true;
        }
        return isSucc;
    }

    /**
     * A write failure is printed and replaced by a new IOException that carries no cause, and
     * isWriting is cleared either way.
     */
    public void send(byte[] data) throws IOException {
        isWriting = true;
        try {
            mSerialPort.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException();
        } finally {
            isWriting = false;
        }

    }

    public int recv(byte[] recvBuf, int recvLen,long waitTime) throws IOException {
        // 0 means wait without limit
        if (waitTime == 0) {
            waitTime = Long.MAX_VALUE;
        }
        int ret = 0;
        isReading = true;

        try {
            // A negative waitTime is passed on unchanged, since only zero is replaced.
            ret =  mSerialPort.read2(recvBuf,recvLen,waitTime);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException();
        } finally {
            isReading = false;
        }

        return ret;
    }



    /**
     * Clears all flags and drops the stream references without calling closeSerialPort, so the
     * next connect is no longer refused.
     */
    public void reset() {
        isConnecting = false;
        isReading = false;
        isWriting = false;
        if (mSerialPort != null) {
            mSerialPort.setmFileInputStream(null);
            mSerialPort.setmFileOutputStream(null);
        }
    }

    /**
     * Refuses while a send or recv runs; otherwise closes the port, clears every flag and returns
     * true.
     */
    public boolean disConnect() {

        if (isReading || isWriting ) {
            return false;
        }
        mSerialPort.closeSerialPort();
        isConnecting = false;
        isWriting = false;
        isReading = false;
        return true;
    }


    /**
     * Discards pending input one byte at a time until available reports zero, then flushes output;
     * absent streams are skipped.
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
     * Only input is checked: with input false, or no input stream, the result is always true.
     */
    public boolean isBufferEmpty(boolean input) throws IOException {
        if (input) {
            if(mSerialPort.getInputStream() != null && mSerialPort.getInputStream().available()>0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each listed rate maps to itself and any other falls back to 9600, so 14400 gives 9600 while
     * 0 gives 0.
     */
    public int getBaudrate(int baud) {
        switch (baud) {
            case 0:return 0;
            case 50:return 50;
            case 75:return 75;
            case 110:return 110;
            case 134:return 134;
            case 150:return 150;
            case 200:return 200;
            case 300:return 300;
            case 600:return 600;
            case 1200:return 1200;
            case 1800:return 1800;
            case 2400:return 2400;
            case 4800:return 4800;
            case 9600:return 9600;
            case 19200:return 19200;
            case 38400:return 38400;
            case 57600:return 57600;
            case 115200:return 115200;
            case 230400:return 230400;
            case 460800:return 460800;
            case 500000:return 500000;
            case 576000:return 576000;
            case 921600:return 921600;
            case 1000000:return 1000000;
            case 1152000:return 1152000;
            case 1500000:return 1500000;
            case 2000000:return 2000000;
            case 2500000:return 2500000;
            case 3000000:return 3000000;
            case 3500000:return 3500000;
            case 4000000:return 4000000;
            default:return 9600;
        }
    }

}
