package com.evretec.smartposapi.device.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * Stand-in for the USB-serial driver library's port base class (a library Maven Central lacks):
 * the device, the port number, the open connection and the read/write buffers with their locks.
 */
public abstract class BaseUsbSerialPort implements UsbSerialPort {
    public static final int DEFAULT_READ_BUFFER_SIZE = 16 * 1024;
    public static final int DEFAULT_WRITE_BUFFER_SIZE = 16 * 1024;

    protected final UsbDevice mDevice;
    protected final int mPortNumber;
    /** Set by open(), cleared by close(). */
    protected UsbDeviceConnection mConnection = null;
    protected final Object mReadBufferLock = new Object();
    protected final Object mWriteBufferLock = new Object();
    protected byte[] mReadBuffer = new byte[DEFAULT_READ_BUFFER_SIZE];
    protected byte[] mWriteBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];

    public BaseUsbSerialPort(UsbDevice device, int portNumber) {
        mDevice = device;
        mPortNumber = portNumber;
    }

    @Override
    public int getPortNumber() {
        return mPortNumber;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[device=" + mDevice + ", port=" + mPortNumber + "]";
    }
}
