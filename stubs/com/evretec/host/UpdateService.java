/*
 * Stand-in for: the update service app (package "com.evretec.updateservice", bound by action
 * "com.evretec.aidlserver.UpdateService"), the service side of the project's
 * com.evretec.aidl.driveupdate.DriveUpdateServiceEngine / DriveUpdate. It records each package
 * path it is asked to install, answers with one progress message and a result (success when the
 * file exists), and reports the driver versions and check results that a test sets.
 */
package com.evretec.host;

import android.os.Bundle;
import android.os.RemoteException;

import com.evretec.aidl.driveupdate.DriveUpdate;
import com.evretec.aidl.driveupdate.DriveUpdateServiceEngine;
import com.evretec.aidl.driveupdate.UpdateInfo;
import com.evretec.aidl.driveupdate.UpdateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateService extends DriveUpdateServiceEngine.Stub {
    public static final String PACKAGE = "com.evretec.updateservice";
    public static final String ACTION = "com.evretec.aidlserver.UpdateService";
    public static final String SERVICE_CLASS = PACKAGE + ".UpdateService";

    /** Package paths received by updatePackage, in order. */
    public final List<String> updatePaths = new ArrayList<String>();
    /** What checkUpdateResult and getTmDriveVerOri answer. */
    public final List<UpdateInfo> checkResults = new ArrayList<UpdateInfo>();
    public final List<UpdateInfo> originalVersions = new ArrayList<UpdateInfo>();
    public volatile String driveVersion = "";

    private final DriveUpdate driveUpdate = new DriveUpdate.Stub() {
        @Override
        public void updatePackage(String updatePath, UpdateListener udl) throws RemoteException {
            updatePaths.add(updatePath);
            boolean ok = updatePath != null && new File(updatePath).isFile();
            if (udl != null) {
                udl.onProgressMessage("installing " + updatePath);
                udl.onEndUpdate(ok, ok ? "" : "file not found");
            }
        }

        @Override
        public List<UpdateInfo> checkUpdateResult() {
            return new ArrayList<UpdateInfo>(checkResults);
        }

        @Override
        public List<UpdateInfo> getTmDriveVerOri() {
            return new ArrayList<UpdateInfo>(originalVersions);
        }

        @Override
        public String getTmDriveVer() {
            return driveVersion;
        }
    };

    @Override
    public int login(Bundle args, String msg) {
        return 0;
    }

    @Override
    public DriveUpdate getDriveUpdate() {
        return driveUpdate;
    }
}
