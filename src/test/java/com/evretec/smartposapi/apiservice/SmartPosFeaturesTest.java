package com.evretec.smartposapi.apiservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.evretec.exception.SDKException;
import com.evretec.host.HostStandIns;
import com.evretec.host.SmartPosService;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.apiservice.terminal.GpioController;
import com.evretec.smartposapi.device.serialport.SerialPortManager;
import com.evretec.smartposapi.scanner.ScannerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** 007 features served by the smartpos service app: serial port, scanner, GPIO, gated by its versionCode. */
@RunWith(RobolectricTestRunner.class)
public class SmartPosFeaturesTest {

    @Test
    public void externalSerialPortFallsBackToTheSmartPosServicePort() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        SmartPosService.SerialPort port = host.smartPos.serialPort("/dev/ttyS3");
        SerialPortManager serial = SerialPortManager.getIntance();

        try {
            assertTrue(serial.connect("/dev/ttyS3", 115200));
            assertEquals(115200, port.getOpenedWith());
            serial.send(new byte[]{0x02, 0x41});
            assertArrayEquals(new byte[]{0x02, 0x41}, port.getWritten());
        } finally {
            serial.disConnect();
        }
    }

    @Test
    public void scannerListenerPowersOnReadsOneCodeAndPowersOff() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        host.smartPos.scanner().queueCode("6901234567892".getBytes());
        final AtomicReference<String> code = new AtomicReference<String>();
        final CountDownLatch done = new CountDownLatch(1);

        assertTrue(ScannerManager.getInstance().isSupport());
        ScannerManager.getInstance().startListeningScanCallbacks(codeInto(code, done));

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("6901234567892", code.get());
        for (int i = 0; i < 50 && host.smartPos.scanner().isPowered(); i++) {
            Thread.sleep(20);
        }
        assertFalse(host.smartPos.scanner().isPowered());
    }

    @Test
    public void aListenerStartedBeforeTheOldOneEndsReadsFromAPoweredScanner() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        ScannerManager scanner = ScannerManager.getInstance();
        final CountDownLatch inFirst = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicReference<String> code = new AtomicReference<String>();
        final CountDownLatch done = new CountDownLatch(1);
        host.smartPos.scanner().queueCode("FIRST".getBytes());
        scanner.startListeningScanCallbacks(new ScannerManager.OnScanResultCallback() {
            @Override
            public void onResult(byte[] data) {
                inFirst.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onError(SDKException error) {
            }
        });

        try {
            // The first listener is still handing over its code when the next one starts.
            assertTrue(inFirst.await(5, TimeUnit.SECONDS));
            scanner.stopListeningScanCallbacks();
            scanner.startListeningScanCallbacks(codeInto(code, done));
            Thread.sleep(100);
            release.countDown();
            Thread.sleep(100);
            host.smartPos.scanner().queueCode("6901234567892".getBytes());
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals("6901234567892", code.get());
        } finally {
            release.countDown();
            scanner.stopListeningScanCallbacks();
        }
    }

    /** GPIO needs service versionCode 3: version 3 sets the finger line, version 2 is refused. */
    @Test
    public void gpioIsGatedByTheServiceVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        HostStandIns.installServiceApp(app, SmartPosService.PACKAGE, 3, SmartPosService.ACTION,
                SmartPosService.SERVICE_CLASS, host.smartPos);
        assertEquals(0, GpioController.getInstance().setFingerGpio(1));
        assertEquals(1, host.smartPos.gpio().getGpioValue(89));

        host = HostStandIns.install(app);
        HostStandIns.installServiceApp(app, SmartPosService.PACKAGE, 2, SmartPosService.ACTION,
                SmartPosService.SERVICE_CLASS, host.smartPos);
        DeviceMaster.getInstance().init(app);
        HostStandIns.idleLoopers();
        try {
            GpioController.getInstance().setFingerGpio(0);
            fail("GPIO served below versionCode 3");
        } catch (SDKException e) {
            assertEquals(SDKException.API_SERVICE_UNSUPPORT[1], e.getErrCode());
        }
    }

    /** Keeps the scanned code, and counts down on a code or an error. */
    private static ScannerManager.OnScanResultCallback codeInto(final AtomicReference<String> code,
            final CountDownLatch done) {
        return new ScannerManager.OnScanResultCallback() {
            @Override
            public void onResult(byte[] data) {
                code.set(new String(data));
                done.countDown();
            }

            @Override
            public void onError(SDKException error) {
                done.countDown();
            }
        };
    }
}
