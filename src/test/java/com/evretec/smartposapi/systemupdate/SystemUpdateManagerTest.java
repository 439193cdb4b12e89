package com.evretec.smartposapi.systemupdate;

import static com.evretec.host.K21Replies.deviceInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evretec.host.HostStandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Driver update from a local package (003 SystemUpdateManager.updateSystem). The run stops where
 * the MTMS database is first written: its name is empty, so every DAO call fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemUpdateManagerTest {
    private static final byte[] DEVICE_INFO = {(byte) 0xF1, 0x01};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records a SystemUpdateListener's calls and the update thread that ended. */
    static class Recorder implements SystemUpdateListener {
        final List<String> events = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile Thread worker;

        public void onProgressMessage(String msg) { events.add("progress " + msg); }
        public void onWaitResult(String path) { events.add("wait " + path); }
        public void onEndUpdate(boolean success, String error) {
            events.add("end " + success + " " + error);
            worker = Thread.currentThread();
            done.countDown();
        }
    }

    @Test
    public void updateReadsTheTerminalVersionsFromTheK21ThenFailsAtTheDatabaseAndDeletesThePackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(DEVICE_INFO, "00", deviceInfo("N6123456789A", "V1.2.3", "S.01.02", ""));
        SystemUpdateManager manager = SystemUpdateManager.getInstance(app);
        host.k21.clearReceived();
        File pkg = pkg("update.zip");

        Recorder recorder = new Recorder();
        assertTrue(manager.updateSystem(pkg.getPath(), "P01", recorder));
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        recorder.worker.join(5000); // its finally clears the static running flag

        assertEquals("[end false 更新驱动出现异常]", recorder.events.toString());
        assertFalse(pkg.exists());
        assertEquals(1, host.k21.getReceived(DEVICE_INFO).size());
    }

    @Test
    public void refusesAnEmptyPathOrPidAndAMissingPackageDeletingItOnlyForTheEmptyPid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        SystemUpdateManager manager = SystemUpdateManager.getInstance(app);
        File pkg = pkg("nopid.zip");
        Recorder recorder = new Recorder();

        assertFalse(manager.updateSystem("", "P01", recorder));
        assertFalse(manager.updateSystem(pkg.getPath(), "", recorder));
        assertFalse(pkg.exists());
        assertFalse(manager.updateSystem(pkg.getPath(), "P01", recorder));

        assertEquals("[end false 传入的更新路径为空, end false 传入的pid为空, end false 升级文件包不存在]",
                recorder.events.toString());
    }

    private File pkg(String name) throws Exception {
        File pkg = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(pkg);
        out.write(new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}); // an empty zip
        out.close();
        return pkg;
    }
}
