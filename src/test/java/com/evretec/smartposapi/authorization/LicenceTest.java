package com.evretec.smartposapi.authorization;

import static com.evretec.host.K21Replies.llvar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.evretec.host.HostStandIns;
import com.evretec.host.LicenceServer;
import com.evretec.smartposapi.barcode.DecoderFactory;
import com.evretec.smartposapi.barcode.ErrorCode;
import com.evretec.smartposapi.deviceauth.AuthResultListener;
import com.evretec.smartposapi.remoteauth.InterfaceAuthClient;
import com.evretec.smartposapi.remoteauth.RemoteAuthorization;
import com.evretec.smartposapi.remoteauth.RemoteDownloadCallback;
import com.evretec.utils.SPUtiils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Licence activation (003 authorization and remoteauth, 004 deviceauth) from DeviceMaster.init: the
 * licence library and the licence server on 127.0.0.1 always refuse, so each job runs up to that
 * refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /** K21 "read string parameter" (param 0x01 = SN), which the licence request reads the SN with. */
    private static final byte[] READ_STRING_PARAM = {(byte) 0xFF, 0x02};

    private Application app;
    private HostStandIns host;
    private final LicenceServer server = new LicenceServer();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = HostStandIns.installAndInit(app);
        // The terminal has no SIM card: the request's cell info stays 0.0.0.0.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        server.start();
        InterfaceAuthClient.setServerUrl(server.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        InterfaceAuthClient.setServerUrl(null);
        server.stop();
    }

    @Test
    public void activationAndItsCheckRefuseTheUnverifiedLicence() {
        final List<String> results = new ArrayList<String>();
        Authorization.getAuthDeviceInfo(app, AuthType.QRCODE, new AuthDeviceInfoListener() {
            @Override
            public void onAuthDeviceInfoResult(int result, String info) {
                results.add(result + ":" + info);
            }
        });
        Authorization.authorization(app, AuthType.ID_CARD, new ActivateListener() {
            @Override
            public void onActivationResult(int result) {
                results.add(String.valueOf(result));
            }
        });

        assertEquals("[0:, " + ErrorCode.VERIFY_FAILED + "]", results.toString());
        assertEquals(-3, Authorization.isActivited(app, AuthType.QRCODE));
        assertEquals(-9, Authorization.isActivited(app, AuthType.FACE));
        // A licence period cached by an earlier check decides alone: once over, the check says expired.
        SPUtiils.setParam(app, AuthorizationManager.PLATE_LICENSE_KEY, "2020-01-01 00:00:00,2021-01-01 00:00:00");
        assertEquals(-2, Authorization.isActivited(app, AuthType.PLATE));
    }

    @Test
    public void decoderActivationNeedsALicensedDecoderModel() {
        final List<Integer> results = new ArrayList<Integer>();
        ActivateListener listener = new ActivateListener() {
            @Override
            public void onActivationResult(int result) {
                results.add(result);
            }
        };
        DecoderFactory factory = DecoderFactory.getInstance();
        factory.init(app);

        assertFalse(factory.isActivated(1));
        assertFalse(factory.isActivated(5));
        assertTrue(factory.isActivated(2));
        factory.locateActivated(1, "unused", new byte[]{1}, listener);
        factory.locateActivated(5, "unused", new byte[]{1}, listener);
        factory.locateActivated(2, "unused", new byte[]{1}, listener);
        assertEquals("[" + ErrorCode.DECODE_MODLE_NOT_SUPPORT + ", " + ErrorCode.DECODE_MODLE_NOT_SUPPORT
                + ", " + ErrorCode.ACTIVITY_FAILED + "]", results.toString());
    }

    @Test
    public void remoteDownloadRefusesTheQrCodeLibraryAndPostsTheDeviceRequest() throws Exception {
        host.k21.queueReply(READ_STRING_PARAM, "00", llvar("N86000012345"));
        final BlockingQueue<String> failures = new ArrayBlockingQueue<String>(4);
        RemoteDownloadCallback callback = new RemoteDownloadCallback() {
            @Override
            public void loadSuccessful() {
                failures.add("success");
            }

            @Override
            public void loadFailed(String code, String msg) {
                failures.add(code + ":" + msg);
            }
        };

        RemoteAuthorization.downLoad(app, AuthType.QRCODE, callback);
        assertEquals("A5:不支持商业二维码库", failures.poll(5, TimeUnit.SECONDS));
        RemoteAuthorization.downLoad(app, AuthType.ID_CARD, callback);
        // The refusal it reports is IdCardTest's; here the wait is for the request it posted.
        failures.poll(10, TimeUnit.SECONDS);

        assertEquals(1, server.getRequests().size());
        JSONObject sent = new JSONObject(server.getRequests().get(0));
        assertEquals("2", sent.getString("libtype"));
        assertEquals("N86000012345", sent.getString("sn"));
        assertEquals("0,1,1,1,1", sent.getString("capacity"));
        assertEquals("01", host.k21.getReceived(READ_STRING_PARAM).get(0).getParamsHex());
    }

    @Test
    public void deviceAuthorizePostsDeviceInfo2AndReportsTheServersRefusal() throws Exception {
        host.k21.queueReply(READ_STRING_PARAM, "00", llvar("N86000067890"));
        final BlockingQueue<String> failures = new ArrayBlockingQueue<String>(4);

        com.evretec.smartposapi.deviceauth.RemoteAuthorization.authorize(app, AuthType.FACE, new AuthResultListener() {
            @Override
            public void onSuccess() {
                failures.add("success");
            }

            @Override
            public void onFailure(String code, String msg) {
                failures.add(code + ":" + msg);
            }
        });

        assertEquals("01:licence refused", failures.poll(10, TimeUnit.SECONDS));
        JSONObject sent = new JSONObject(server.getRequests().get(0));
        assertEquals("3", sent.getString("optype"));
        assertEquals("3", sent.getString("libtype"));
        assertEquals("N86000067890", sent.getString("sn"));
        assertEquals("0,1,1,1", sent.getString("capacity"));
        assertEquals("0.0.0.0", sent.getString("cell_info"));
        assertEquals("1.0.1", sent.getString("extended"));
    }
}
