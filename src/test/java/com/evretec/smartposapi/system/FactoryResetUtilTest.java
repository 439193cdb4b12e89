package com.evretec.smartposapi.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Factory reset: the K21 formats the key area, then the master clear broadcast. */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetUtilTest {
    private static final byte[] FORMAT_KEY_AREA = {0x1A, 0x1F};

    @Test
    public void resetFormatsTheKeyAreaThenBroadcastsMasterClearUnlessTheK21Refuses() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(FORMAT_KEY_AREA, "00", new byte[0]);
        host.k21.queueReply(FORMAT_KEY_AREA, "E2", new byte[0]);

        assertEquals(0, FactoryResetUtil.resetFactory(app));
        assertEquals(-2, FactoryResetUtil.resetFactory(app));

        assertEquals(2, host.k21.getReceived(FORMAT_KEY_AREA).size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("android.intent.action.MASTER_CLEAR", sent.get(0).getAction());
    }
}
