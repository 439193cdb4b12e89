package com.evretec.smartposapi.device.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Stand-in for the USB-serial driver library's driver interface (a library Maven Central lacks):
 * one USB device and the serial ports it offers. Only the members the project calls.
 */
public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
