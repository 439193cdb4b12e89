package com.evretec.smartposapi.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.barcode.camera.CameraManager;
import com.evretec.smartposapi.barcode.camera.CameraParam;
import com.evretec.smartposapi.barcode.camera.SmartDecodeListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Barcode scanning from DeviceMaster.init: 003 CameraDecoder over the 006 camera and decoder stack. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    private final List<String> decoded = new ArrayList<String>();
    private final CameraParam param = new CameraParam();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraDecoder.init(app, param, null, new SmartDecodeListener() {
            @Override
            public void onSuccess(String result) {
                decoded.add(result);
            }
        });
    }

    @After
    public void tearDown() {
        CameraDecoder.destroy();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void decodesFramesWithTheEngineTheParamChooses() throws Exception {
        byte[] qr = frame(new QRCodeWriter(), "PAY:0001", BarcodeFormat.QR_CODE, 200, 200);
        byte[] code128 = frame(new Code128Writer(), "CODE-128-42", BarcodeFormat.CODE_128, 240, 120);
        byte[] ean13 = frame(new EAN13Writer(), "6901234567892", BarcodeFormat.EAN_13, 240, 120);
        byte[] blank = new byte[200 * 200];
        java.util.Arrays.fill(blank, (byte) 0xFF);

        param.setDecodeType(1); // zxing
        assertEquals("PAY:0001", Decoder.decode(qr, 200, 200));
        param.setDecodeType(2); // zbar: QR code and Code 128 only
        assertEquals("CODE-128-42", Decoder.decode(code128, 120, 240));
        assertNull(Decoder.decode(ean13, 120, 240));
        param.setDecodeType(0); // zxing, then zbar
        assertEquals("6901234567892", Decoder.decode(ean13, 120, 240));
        assertNull(Decoder.decode(blank, 200, 200));
    }

    @Test
    public void cameraScanDeliversAPreviewFrameToTheListenerThenStopsWithTorchOff() throws Exception {
        Camera camera = scan("SCAN-7", decoded);
        CameraDecoder.setTorch(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        assertEquals("[SCAN-7]", decoded.toString());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).isPreviewing());
        CameraDecoder.stopScan();
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void destroyWithoutScanningLetsTheNextInitTakeItsListener() throws Exception {
        CameraDecoder.destroy();
        final List<String> second = new ArrayList<String>();
        CameraDecoder.init(app, param, null, new SmartDecodeListener() {
            @Override
            public void onSuccess(String result) {
                second.add(result);
            }
        });

        scan("SCAN-B", second);
        assertEquals("[SCAN-B]", second.toString());
        assertTrue(decoded.isEmpty());
    }

    /** Starts a scan and hands the camera a QR code frame; waits until {@code into} gets a result. */
    private static Camera scan(String text, List<String> into) throws Exception {
        CameraDecoder.startScan();
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(
                frame(new QRCodeWriter(), text, BarcodeFormat.QR_CODE, size.height, size.width));
        long deadline = System.currentTimeMillis() + 2000;
        while (into.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return camera;
    }

    /**
     * A camera frame (Y plane) holding the code upright once the decoders turn it a quarter, as
     * they do: the frame is width = code height, height = code width.
     */
    static byte[] frame(Writer writer, String text, BarcodeFormat format, int w, int h) throws Exception {
        BitMatrix m = writer.encode(text, format, w, h);
        int width = m.getHeight();
        int height = m.getWidth();
        byte[] y = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                y[col + row * width] = m.get(height - 1 - row, col) ? 0 : (byte) 0xFF;
            }
        }
        return y;
    }
}
