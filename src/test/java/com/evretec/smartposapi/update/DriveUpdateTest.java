package com.evretec.smartposapi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evretec.host.HostStandIns;
import com.evretec.host.MtmsService;
import com.evretec.host.UpdateService;
import com.evretec.smartposapi.systemdriver.MtmsInterfaceDriver;
import com.evretec.smartposapi.systemdriver.SystemDriveUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Driver update through the update service app, and the MTMS enable flag through the MTMS app. */
@RunWith(RobolectricTestRunner.class)
public class DriveUpdateTest {

    /** Records what an UpdateCallback receives. */
    static class Recorder implements UpdateCallback {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onProgress(String msg) {
            events.add("progress " + msg);
        }

        @Override
        public void onEndUpdate(boolean success, String msg) {
            events.add("end " + success + " " + msg);
        }
    }

    @Test
    public void driveUpdateManagerInstallsThePackageThroughTheUpdateService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        UpdateService service = new UpdateService();
        service.driveVersion = "V1.0.3";
        HostStandIns.installServiceApp(app, UpdateService.PACKAGE, 1, UpdateService.ACTION,
                UpdateService.SERVICE_CLASS, service);
        File pkg = File.createTempFile("drive", ".bin", app.getCacheDir());

        DriveUpdateManager manager = DriveUpdateManager.getInstance(app);
        Recorder unbound = new Recorder();
        assertFalse(manager.updateDriver(pkg.getPath(), unbound));
        assertTrue(manager.bindUpdateService());
        HostStandIns.idleLoopers();
        Recorder recorder = new Recorder();
        assertTrue(manager.updateDriver(pkg.getPath(), recorder));

        assertEquals("[end false 系统驱动更新功能未初始化]", unbound.events.toString());
        assertEquals("[progress installing " + pkg.getPath() + ", end true ]", recorder.events.toString());
        assertEquals("[" + pkg.getPath() + "]", service.updatePaths.toString());
        assertEquals("V1.0.3", manager.getDriveVersion());
    }

    @Test
    public void systemDriveUpdateAndMtmsEnableFlagGoThroughTheirServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        // Robolectric hands an implicit bind the binder registered last: each app is installed
        // just before its bind.
        UpdateService update = new UpdateService();
        HostStandIns.installServiceApp(app, UpdateService.PACKAGE, 1, UpdateService.ACTION,
                UpdateService.SERVICE_CLASS, update);
        SystemDriveUpdate driveUpdate = SystemDriveUpdate.getInstance(app);
        assertTrue(driveUpdate.init());
        MtmsService mtms = new MtmsService();
        HostStandIns.installServiceApp(app, MtmsService.PACKAGE, 1, MtmsService.ACTION,
                MtmsService.SERVICE_CLASS, mtms);
        MtmsInterfaceDriver driver = MtmsInterfaceDriver.getInstance(app);
        assertTrue(driver.init());
        HostStandIns.idleLoopers();

        Recorder recorder = new Recorder();
        assertTrue(driveUpdate.updatePackage("/no/such/package.bin", recorder));
        assertEquals("end false file not found", recorder.events.get(1));
        assertTrue(driver.setMtmsEnableVal(true));
        assertEquals(1, mtms.enableVal);
        assertTrue(driver.getMtmsEnableVal());
        mtms.enableVal = 2;
        assertFalse(driver.getMtmsEnableVal());
    }
}
