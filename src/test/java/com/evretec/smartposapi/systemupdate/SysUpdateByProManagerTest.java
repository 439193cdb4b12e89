package com.evretec.smartposapi.systemupdate;

import static com.evretec.host.K21Replies.llvar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evretec.host.HostStandIns;
import com.evretec.host.MtmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** MTMS update by project: terminal info to the update server stand-in on 127.0.0.1, and no server. */
@RunWith(RobolectricTestRunner.class)
public class SysUpdateByProManagerTest {
    private static final byte[] READ_STRING_PARAM = {(byte) 0xFF, 0x02};

    @Test
    public void reportsNoConnectionThenSendsTheTerminalInfoOnceTheServerAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(READ_STRING_PARAM, "00", llvar("N86000012345"));
        SysUpdateByProManager manager = SysUpdateByProManager.getInstance(app);

        assertEquals("error NC; end false null", upTermInfos(manager));

        MtmsServer server = new MtmsServer();
        try {
            assertEquals("end false 0", upTermInfos(manager));
            Map<String, byte[]> request = server.requests.get(0);
            assertEquals("03", new String(request.get("9F30")));
            assertEquals("N86000012345", new String(request.get("9F3E")));
            assertEquals("0", new String(request.get("9F1E")));
        } finally {
            server.close();
        }
    }

    private static String upTermInfos(SysUpdateByProManager manager) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final StringBuilder result = new StringBuilder();
        final Thread[] worker = new Thread[1];
        assertTrue(manager.upTermInfos("P01", new OnUpInfoCallback() {
            @Override
            public void onError(String code, String message) {
                result.append("error ").append(code).append("; ");
            }

            @Override
            public void onUpEnd(boolean update, List<UpdateAppInfo> appInfos, boolean mobile, int time) {
                result.append("end ").append(update).append(' ').append(appInfos == null ? "null" : appInfos.size());
                worker[0] = Thread.currentThread();
                done.countDown();
            }
        }, MtmsServer.HOST));
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The thread clears the static running flag after this callback; a next call made
        // before that is dropped without a callback.
        worker[0].join(5000);
        return result.toString();
    }
}
