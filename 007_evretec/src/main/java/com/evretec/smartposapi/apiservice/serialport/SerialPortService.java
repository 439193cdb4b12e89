/*
 * Implements the serial-port wrapper by forwarding each call to a remote ISerialPort obtained from
 * the API service for the given path. Remote failures are rethrown as IOException, and the error
 * codes that checkResult recognises in read and available results also become IOException. If no
 * binder is obtained, reads, writes and clearBuffer throw, isOpened reports false, and
 * openSerialPort returns false.
 */
package com.evretec.smartposapi.apiservice.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.evretec.smartposapi.aidl.ApiServiceFactory;

import java.io.File;
import java.io.IOException;

public class SerialPortService extends SerialPortWrapper {
    private static final String TAG = "SerialPort";

    private ISerialPort mSerialPort;
    private String path = null;

    public SerialPortService(String path) throws IOException {
        super();
        this.path = path;
        try {
            // Any failure while getting the binder, including a runtime exception, is rethrown as
            // IOException with the original as its cause.
            mSerialPort = ISerialPort.Stub.asInterface(ApiServiceFactory.getInstance().getSmartPosApi(2).getSerialPort(path));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void closeSerialPort() {
        if (mSerialPort != null) {
            try {
                // Close failures are printed and swallowed, so closing never throws.
                mSerialPort.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean openSerialPort(File device, int baudrate) throws IOException {
        // The device file is only logged; the baud rate becomes open's single int argument.
        Log.d(TAG, "path:" + device.getPath());
        try {
            if (mSerialPort == null) return false;
            return mSerialPort.open(baudrate);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public boolean isOpened() {
        if (mSerialPort == null) {
            return false;
        }

        try {
            // A remote failure is reported as not opened rather than thrown.
            return mSerialPort.isOpened();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int read() throws IOException {
        int ret = -1;
        if (mSerialPort == null) {
            throw new IOException("Serial port is not supported by the server");
        }
        try {
            ret = mSerialPort.readByte();
            // This catch takes any Exception, so the IOException from checkResult is wrapped
            // again, with the original as its cause.
            ret = checkResult(ret);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return ret;
    }

    @Override
    public int read(byte[] buf) throws IOException {
        int ret = -1;
        if (mSerialPort == null) {
            throw new IOException("Serial port is not supported by the server");
        }
        try {
            ret = mSerialPort.readBytes(buf);
            // Only RemoteException is wrapped here, so an IOException from checkResult reaches the
            // caller unchanged.
            ret = checkResult(ret);
        } catch (RemoteException e) {
            throw new IOException(e);
        }
        return ret;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        int ret = -1;
        if (mSerialPort == null) {
            throw new IOException("Serial port is not supported by the server");
        }
        try {
            // The buffer is filled in place from the reply, and the return value is the server's
            // count after the status check.
            ret = mSerialPort.readBytesWithOffset(buf, off, len);
            ret = checkResult(ret);
        } catch (RemoteException e) {
            throw new IOException(e);
        }
        return ret;
    }

    @Override
    public void clearBuffer() throws IOException {
        if (mSerialPort == null) {
            throw new IOException("Serial port is not supported by the server");
        }
        try {
            mSerialPort.clearBuffer();
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }

    @Override
    public int availableIn() throws IOException {
        int ret = -1;
        if (mSerialPort == null) {
            throw new IOException("Serial port is not supported by the server");
        }
        try {
            ret = mSerialPort.available();
            // A negative count other than the two checked codes passes through unchanged.
            ret = checkResult(ret);
        } catch (RemoteException e) {
            throw new IOException(e);
        }
        return ret;
    }

    @Override
    public void flushOut() throws IOException {
    }

    // The service reports -2 for an I/O error and -3 for a closed port.
    private int checkResult(int ret) throws IOException {
        if (ret == -2) {
            throw new IOException("IO Exception");
        } else if (ret == -3) {
            throw new IOException("The serial port is not open");
        }
        return ret;
    }

    @Override
    public boolean writeOnly(byte[] buf) throws IOException {
        if (mSerialPort == null) {
            throw new IOException("Serial port is not supported by the server");
        }
        try {
            // The remote boolean is returned directly and is not passed through checkResult.
            return mSerialPort.write(buf);
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }


}
