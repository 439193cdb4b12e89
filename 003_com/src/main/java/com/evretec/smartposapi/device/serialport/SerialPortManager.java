/*
 * Wraps one SerialPort in a process-wide singleton and guards its use with three flags:
 * connecting, writing and reading. connect opens the device only when no flag is set, while send
 * and recv raise their flag for the length of the call and clear it in finally. disConnect refuses
 * while a read or write flag is up. stopRead sets a field on the port that recv clears before each
 * read, so a stop request only reaches a read already running. reset lowers all flags and passes
 * null to the port's stream setters without calling closeSerialPort.
 */
package com.evretec.smartposapi.device.serialport;

import java.io.File;
import java.io.IOException;

import evretec.serialport.SerialPort;

public class SerialPortManager {
    /**
     * Built lazily in getIntance, which is synchronized so concurrent first calls share one
     * instance and one SerialPort.
     */
    private static SerialPortManager self = null;
    private SerialPort mSerialPort;
    /**
     * Set only after a successful open and cleared by disConnect or reset; while true, connect
     * returns false.
     */
    private boolean isConnecting = false;
    /**
     * Up only for the duration of send; disConnect and connect refuse while it is set.
     */
    private boolean isWriting = false;
    private boolean isReading = false;

    /**
     * Holds the last requested rate, stored before opening, so it is kept even when the open
     * fails.
     */
    private int baudrate = 0;
    private String path = null;

    private SerialPortManager() {
        mSerialPort = new SerialPort();
    }

    public static synchronized SerialPortManager getIntance() {
        if (null == self) {
            self = new SerialPortManager();
        }
        return self;
    }

    public boolean connect(String mDevicePath, int mBaudrate) throws SecurityException, IOException {
        // A second connect while already open returns false rather than reopening; call disConnect
        // first.
        if (isConnecting || isWriting || isReading) {
            return false;
        }
        path = mDevicePath;
        baudrate = mBaudrate;
        // The rate goes through getBaudrate, so an unlisted value such as 14400 opens the port at
        // 9600.
        boolean res = mSerialPort.openSerialPort(new File(mDevicePath), getBaudrate(mBaudrate));
        // A failed open leaves isConnecting false, so connect can be retried at once.
        if (res == true) {
            isConnecting = true;
        }
        return res;
    }

    public void send(byte[] senddata) throws IOException {
        isWriting = true;
        try {
            mSerialPort.write(senddata);
        } catch (IOException e) {
            e.printStackTrace();
            // The stack trace is printed, then a bare IOException without the original message
            // reaches the caller.
            throw new IOException();
        } finally {
            isWriting = false;
        }
    }

    public int recv(byte[] revData, int time, long delayms) throws IOException {
        int totallen = 0;
        // Zero means no limit: it becomes Long.MAX_VALUE before being passed to read2.
        if (delayms == 0) {
            delayms = Long.MAX_VALUE;
        }
        isReading = true;
        try {
            // Clears any earlier stop request so a stale stopRead call does not end this read.
            mSerialPort.stopRead = false;
            totallen = mSerialPort.read2(revData, time, delayms);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException();
        } finally {
            isReading = false;
        }
        return totallen;
    }

    /**
     * Only affects a recv already in progress, because recv resets the field at its start.
     */
    public void stopRead(){
        try {
            if (mSerialPort != null) {
                mSerialPort.stopRead = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void reset() {
        isConnecting = false;
        isReading = false;
        isWriting = false;
        if (mSerialPort != null) {
            mSerialPort.setmFileInputStream(null);
            mSerialPort.setmFileOutputStream(null);
        }
    }

    public boolean disConnect() {
        if (isReading || isWriting) {
            return false;
        }
        // When not connected this returns true without touching the port.
        if (isConnecting) {
            mSerialPort.closeSerialPort();
            isConnecting = false;
            isWriting = false;
            isReading = false;
        }
        return true;
    }

    public void clrBuffer() throws IOException {
        if (mSerialPort.getInputStream() != null) {
            // Drains input one byte at a time until available() reports zero; bytes arriving
            // afterwards are kept.
            while (mSerialPort.getInputStream().available() > 0) {
                mSerialPort.getInputStream().read();
            }
        }
        if (mSerialPort.getOutputStream() != null) {
            mSerialPort.getOutputStream().flush();
        }
    }

    /**
     * Only the input side is checked: read=false always gives true, and a null input stream counts
     * as empty.
     */
    public boolean isBufferEmpty(boolean read) throws IOException {
        if (read) {
            if (mSerialPort.getInputStream() != null) {
                return !(mSerialPort.getInputStream().available() > 0);
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Listed standard rates, including 0, come back unchanged; any other value falls to the
     * default 9600.
     */
    public int getBaudrate(int baud) {
        int temp_baud = 9600;
        switch (baud) {
            case 0:
                temp_baud = 0;
                break;
            case 50:
                temp_baud = 50;
                break;
            case 75:
                temp_baud = 75;
                break;
            case 110:
                temp_baud = 110;
                break;
            case 134:
                temp_baud = 134;
                break;
            case 150:
                temp_baud = 150;
                break;
            case 200:
                temp_baud = 200;
                break;
            case 300:
                temp_baud = 300;
                break;
            case 600:
                temp_baud = 600;
                break;
            case 1200:
                temp_baud = 1200;
                break;
            case 1800:
                temp_baud = 1800;
                break;
            case 2400:
                temp_baud = 2400;
                break;
            case 4800:
                temp_baud = 4800;
                break;
            case 9600:
                temp_baud = 9600;
                break;
            case 19200:
                temp_baud = 19200;
                break;
            case 38400:
                temp_baud = 38400;
                break;
            case 57600:
                temp_baud = 57600;
                break;
            case 115200:
                temp_baud = 115200;
                break;
            case 230400:
                temp_baud = 230400;
                break;
            case 460800:
                temp_baud = 460800;
                break;
            case 500000:
                temp_baud = 500000;
                break;
            case 576000:
                temp_baud = 576000;
                break;
            case 921600:
                temp_baud = 921600;
                break;
            case 1000000:
                temp_baud = 1000000;
                break;
            case 1152000:
                temp_baud = 1152000;
                break;
            case 1500000:
                temp_baud = 1500000;
                break;
            case 2000000:
                temp_baud = 2000000;
                break;
            case 2500000:
                temp_baud = 2500000;
                break;
            case 3000000:
                temp_baud = 3000000;
                break;
            case 3500000:
                temp_baud = 3500000;
                break;
            case 4000000:
                temp_baud = 4000000;
                break;
            default:
                temp_baud = 9600;
                break;
        }
        return temp_baud;
    }

}
