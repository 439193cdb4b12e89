package com.evretec.smartposapi.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import cn.com.keshengxuanyi.mobilereader.UserInfo;

import com.evretec.host.HostStandIns;
import com.evretec.host.LicenceServer;
import com.evretec.smartposapi.remoteauth.InterfaceAuthClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Chinese ID card (003 IdCard set): runs up to the licence refusal; the card reader is never reached. */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest {

    private final LicenceServer server = new LicenceServer();

    @After
    public void tearDown() throws Exception {
        try {
            IdCard.destroy();
        } finally {
            InterfaceAuthClient.setServerUrl(null);
            server.stop();
        }
    }

    @Test
    public void unlicensedReaderReportsNotActivatedWithTheServersRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.install(app);
        server.start();
        InterfaceAuthClient.setServerUrl(server.getUrl());
        final BlockingQueue<String> results = new ArrayBlockingQueue<String>(4);

        assertFalse(IdCard.init(app));
        HostStandIns.idleLoopers();
        IdCard.identifyIdCard(10, new IdCardListener() {
            @Override
            public void idCardReadProgress(String code) {
            }

            @Override
            public void idCardReadResult(IdCardState state, UserInfo info, String uuid, Bitmap photo) {
                results.add(state + " " + uuid);
            }
        });

        assertEquals(IdCardState.NOT_ACTIVITED + " " + LicenceServer.REFUSAL_CODE + ":" + LicenceServer.REFUSAL_MSG,
                results.poll(10, TimeUnit.SECONDS));
        assertEquals(1, server.getRequests().size());
        assertTrue(server.getRequests().get(0).replace(" ", "").contains("\"libtype\":\"2\""));
        assertTrue(host.k21.getReceived(new byte[]{0x2E, 0x04}).isEmpty());
    }
}
