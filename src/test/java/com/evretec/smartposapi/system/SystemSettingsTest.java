package com.evretec.smartposapi.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** 004 SystemSettings: keys and status bar through the firmware service, the flash id. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {

    @Test
    public void keysAndStatusBarGoThroughTheFirmwareServiceAndFlashIdIsTheSerialProperty() throws Exception {
        HostStandIns host = HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        ShadowSystemProperties.override("ro.serialno", "F4C1D2E3");
        SystemSettings settings = SystemSettings.getInstance();

        assertEquals(SystemSettings.CODE_SET_STATE_TRUE, settings.setKeyRecentState(false));
        assertEquals(SystemSettings.CODE_SET_STATE_TRUE, settings.setKeyPowerState(false));
        assertEquals(SystemSettings.CODE_SET_STATE_TRUE, settings.setStatusbarState(false));
        assertFalse(host.soSdk.getKeyRecentState());
        assertFalse(host.soSdk.getKeyPowerState());
        assertFalse(host.soSdk.getStatusbarState());
        host.soSdk.setKeyHomeState(false);
        assertEquals("recent home power statusbar", "0 0 0 0", settings.getKeyRecentState() + " "
                + settings.getKeyHomeState() + " " + settings.getKeyPowerState() + " " + settings.getStatusbarState());
        settings.setKeyRecentState(true);
        assertEquals(SystemSettings.CODE_STATE_TRUE, settings.getKeyRecentState());
        // the back key is never read: API 1.0.2 answers CODE_ERROR_BASE, a two-part API "1.0" no support
        assertEquals(SystemSettings.CODE_ERROR_BASE, settings.getKeyBackState());
        host.soSdk.setSoSDKApiVersion("1.0");
        assertEquals(SystemSettings.CODE_ERROR_NOSUPPORT, settings.getKeyBackState());

        assertEquals("F4C1D2E3", settings.getFlashId());
    }
}
