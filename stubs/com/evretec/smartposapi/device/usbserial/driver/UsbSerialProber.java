package com.evretec.smartposapi.device.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the USB-serial driver library's prober (a library Maven Central lacks): finds the
 * attached devices that a known driver supports. The project's one driver is X990SerialDriver.
 */
public class UsbSerialProber {

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<UsbSerialDriver>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) {
                result.add(driver);
            }
        }
        return result;
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        Map<Integer, int[]> supported = X990SerialDriver.getSupportedDevices();
        int[] productIds = supported.get(device.getVendorId());
        if (productIds != null) {
            for (int productId : productIds) {
                if (productId == device.getProductId()) {
                    return new X990SerialDriver(device);
                }
            }
        }
        return null;
    }
}
