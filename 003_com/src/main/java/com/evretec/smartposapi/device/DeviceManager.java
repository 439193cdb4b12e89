/*
 * Starts a search for USB serial ports through a fresh UsbSerialManager, which reports its results
 * to the given callback.
 */
package com.evretec.smartposapi.device;

import android.content.Context;

import com.evretec.smartposapi.device.usbserial.UsbSerialManager;

public class DeviceManager {
    public static void findUsbSerialPort(Context ctx, UsbSerialManager.FindUsbSerialCallback cb) {
        new UsbSerialManager().findAllUsbSerialPort(ctx, cb);
    }
}
