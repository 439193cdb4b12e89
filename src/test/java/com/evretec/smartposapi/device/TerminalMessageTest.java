package com.evretec.smartposapi.device;

import static com.evretec.host.K21Replies.deviceInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.evretec.host.HostStandIns;
import com.evretec.utils.HardWareInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

/** 007 device report (TerminalMessage): what it computes from the K21, the properties, the platform and the usage records. */
@RunWith(RobolectricTestRunner.class)
public class TerminalMessageTest {

    @Test
    public void reportsVersionsMacsMemoryStorageAndBootCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        ShadowBuild.setModel("X990");
        host.soSdk.setMEID("A1000012345678");
        host.k21.queueReply(new byte[]{(byte) 0xFF, 0x0B}, "00",
                ("\0\0\u0074<hardwareinfo><androidinfo><PIN>AND/K21</PIN></androidinfo></hardwareinfo>").getBytes());
        host.k21.queueReply(new byte[]{(byte) 0xF1, 0x01}, "00",
                deviceInfo("", "V1.02.03", "K21.SP.1.05", "(Mar 05 2021 14:30:00)"));
        ShadowSystemProperties.override("ro.bootloader.version", "BL.7");
        ShadowSystemProperties.override("gsm.version.baseband", "MPSS.2.1");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("AA:BB:CC:00:11:22");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats("/", 10, 5, 4);
        ShadowStatFs.registerStats("/data", 1000, 400, 300);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 900, 800);
        TerminalMessage report = TerminalMessage.getInstance();

        // app version's last 5, firmware [7,11), boot date as yyyyMMddHHmm
        assertEquals("VA.0203.S.105.202103051430", report.getFirmware_ver());
        assertEquals(1, host.k21.getReceived(new byte[]{(byte) 0xF1, 0x01}).size());
        assertEquals("BL.7", report.getBoot_ver());
        assertEquals("MPSS.2.1", report.getBaseband_ver());
        // /proc/version and os.version both carry the running kernel's uname release, on any Linux host
        assertEquals(System.getProperty("os.version"), report.getKernel_ver());
        assertEquals("A1000012345678", report.getMeid(app));
        // the K21's hardware info names the PIN pad "AND/K21": offline PIN is supported (0)
        assertEquals(0, HardWareInfoUtil.getInstance().isSupportOfflinePin());

        assertEquals("0a:1b:2c:3d:4e:5f", report.getMac_wlan(app));
        assertEquals("AA:BB:CC:00:11:22", report.getMac_bluetooth(app));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        long ram = Long.parseLong(report.getRam_total());
        assertTrue(ram > 0 && ram % (1024 * 1024) == 0);
        assertEquals("123456789", report.getRam_available(app));
        // ten mount points: /data has 1000 blocks, the nine others 10 each, 4096 bytes a block
        assertEquals(String.valueOf((1000 + 9 * 10) * 4096L), report.getRom_total(app));
        assertEquals(String.valueOf(300 * 4096L), report.getRom_available(app));
        assertEquals(String.valueOf(2000 * 4096L), report.getSd_total());
        assertEquals(String.valueOf(800 * 4096L), report.getSd_available(app));

        report.updateBootEntry();
        awaitCount(report, "1", "0");
        report.updateBootEntry();
        awaitCount(report, "2", "0");
        report.updateNormalShountdownCounts();
        awaitCount(report, "2", "1");
        assertEquals("3", report.getBoot_counts());
    }

    @Test
    public void readingTheBluetoothMacLeavesAnEnabledAdapterOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("AA:BB:CC:00:11:22");
        adapter.enable();

        assertEquals("AA:BB:CC:00:11:22", TerminalMessage.getBtMac());
        assertTrue(adapter.isEnabled());
    }

    private static void awaitCount(TerminalMessage report, String boots, String shutdowns) throws InterruptedException {
        for (int i = 0; i < 200 && !(report.getBootEntry().equals(boots)
                && report.getNormal_shountdown_counts().equals(shutdowns)); i++) {
            Thread.sleep(20);
        }
        assertEquals(boots + "/" + shutdowns, report.getBootEntry() + "/" + report.getNormal_shountdown_counts());
    }
}
