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
    public void driveUpdateManagerRefusesBeforeTheBindThenHandsThePathToTheUpdateService() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        UpdateService service = new UpdateService();
        HostStandIns.installServiceApp(app, UpdateService.PACKAGE, 1, UpdateService.ACTION,
                UpdateService.SERVICE_CLASS, service);
        String path = "/data/update/drive.bin";

        DriveUpdateManager manager = DriveUpdateManager.getInstance(app);
        Recorder unbound = new Recorder();
        assertFalse(manager.updateDriver(path, unbound));
        assertEquals("[end false 系统驱动更新功能未初始化]", unbound.events.toString());
        assertTrue(service.updatePaths.isEmpty());

        assertTrue(manager.bindUpdateService());
        HostStandIns.idleLoopers();
        assertTrue(manager.updateDriver(path, new Recorder()));
        assertEquals("[" + path + "]", service.updatePaths.toString());
    }

    @Test
    public void systemDriveUpdateAndMtmsEnableFlagGoThroughTheirServices() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        UpdateService update = new UpdateService();
        HostStandIns.installServiceApp(app, UpdateService.PACKAGE, 1, UpdateService.ACTION,
                UpdateService.SERVICE_CLASS, update);
        MtmsService mtms = new MtmsService();
        HostStandIns.installServiceApp(app, MtmsService.PACKAGE, 1, MtmsService.ACTION,
                MtmsService.SERVICE_CLASS, mtms);
        SystemDriveUpdate driveUpdate = SystemDriveUpdate.getInstance(app);
        MtmsInterfaceDriver driver = MtmsInterfaceDriver.getInstance(app);
        assertTrue(driveUpdate.init());
        assertTrue(driver.init());
        HostStandIns.idleLoopers();

        assertTrue(driveUpdate.updatePackage("/data/update/cert.bin", new Recorder()));
        assertEquals("[/data/update/cert.bin]", update.updatePaths.toString());
        assertTrue(driver.setMtmsEnableVal(true));
        assertEquals(1, mtms.enableVal);
        assertTrue(driver.getMtmsEnableVal());
        mtms.enableVal = 2;
        assertFalse(driver.getMtmsEnableVal());
    }
}
