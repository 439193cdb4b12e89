package com.evretec.smartposapi.device.usbserial.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.device.DeviceManager;
import com.evretec.smartposapi.device.usbserial.UsbSerialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** USB serial: DeviceManager finds the terminal's USB serial port, UsbSerialManager connects and writes. */
@RunWith(RobolectricTestRunner.class)
public class X990SerialDriverTest {

    @Test
    public void findsOnlyTheSupportedDeviceConnectsAndWritesToItsBulkOutEndpoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 1478, 37009), true);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 1234, 37009), true);

        final List<UsbSerialPort> found = new ArrayList<UsbSerialPort>();
        final CountDownLatch done = new CountDownLatch(1);
        DeviceManager.findUsbSerialPort(app, new UsbSerialManager.FindUsbSerialCallback() {
            @Override
            public void onFind(List<UsbSerialPort> entries) {
                found.addAll(entries);
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, found.size());
        UsbSerialPort port = found.get(0);
        assertEquals(1478, port.getDriver().getDevice().getVendorId());

        UsbSerialManager manager = new UsbSerialManager();
        assertTrue(manager.connect(port, app));
        try {
            port.setParameters(115200, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
            manager.writeData(port, "hello".getBytes());
            ShadowUsbDeviceConnection connection = shadowOf(((BaseUsbSerialPort) port).mConnection);
            byte[] sent = new byte[5];
            connection.readOutgoingData(sent);
            assertEquals("hello", new String(sent));

            manager.disconnect(port, app);
            assertTrue(manager.connect(port, app)); // a closed port opens again, not "Already open"
        } finally {
            manager.disconnect(port, app);
        }
    }

    /** One interface with interrupt IN, bulk IN and bulk OUT endpoints, as the terminal's port has. */
    private static UsbDevice device(String name, int vendorId, int productId) {
        UsbInterface iface = new UsbInterface(0, 0, "serial", 2, 0, 0);
        iface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x83, 3, 16, 10), new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0x80, 50);
        config.setInterfaces(new UsbInterface[]{iface});
        return new UsbDevice.Builder(name, vendorId, productId, 2, 0, 0, "maker", "serial", "1.0",
                new UsbConfiguration[]{config}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }
}
