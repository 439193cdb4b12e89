/*
 * Maps a module id to a firmware name string, choosing the table by the device type from
 * ConfigManager's DeviceInfo2. Type 4 devices first check that the app's APK packages the native
 * library tied to certain ids. Type 7 devices use the secondary table directly. Any other type or
 * any failure yields null.
 */
package com.evretec.command.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.evretec.command.config.ConfigManager;
import com.evretec.command.config.DeviceInfo2;

import java.util.zip.ZipFile;

public class ModuleVersionResolver {
    /**
     * Holder makes the single instance lazily on first call, relying on class-initialisation
     * locking instead of explicit synchronisation.
     */
    public static ModuleVersionResolver getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static ModuleVersionResolver INSTANCE = new ModuleVersionResolver();
    }

    public String getModuleVersion(Context context, int module_id) {
        String module_name;
        DeviceInfo2 deviceInfo = null;

        try {
            deviceInfo = ConfigManager.getInstance().getDeviceInfo();

            // Type 4 is the only branch that inspects the APK for packaged libraries.
            if (deviceInfo.getDeviceType() == 4) {
                //由应用包里查找JNI对应模块的库文件，如amex之类的；
                //如果不存在，则返回null
                ApplicationInfo ai = context.getApplicationInfo();
                // The APK is opened as a zip to check packaged libraries; this ZipFile is closed
                // once the lookup completes.
                ZipFile zipfile = new ZipFile(ai.sourceDir);
                try {

                // Ids 8, 9, 16, 17, 18 and 19 each require their own library in the APK. Other
                // ids, such as 1 to 7, skip every check and go straight to the table lookup.
                if (module_id == 8) {
                    if(!hasNativeLib(zipfile, "libsmartamex.so")) {
                        return null;
                    }
                }

                if(module_id == 16) {
                    if(!hasNativeLib(zipfile, "libsmartpaywave.so")) {
                        return null;
                    }
                }

                if(module_id == 9) {
                    if(!hasNativeLib(zipfile, "libsmartpaypass.so")) {
                        return null;
                    }
                }

                if (module_id == 19) {
                    if(!hasNativeLib(zipfile, "libsmartunion.so")) {
                        return null;
                    }
                }

                if(module_id == 17) {
                    if(!hasNativeLib(zipfile, "libsmartjcb.so")) {
                        return null;
                    }
                }

                if(module_id == 18) {
                    if(!hasNativeLib(zipfile, "libsmartdiscover.so")) {
                        return null;
                    }
                }
                // SparseArray.get returns null for an id that is not in the table, so unknown ids
                // come back as null rather than throwing.
                module_name = ModuleVersions.PRIMARY_MODULE_NAMES.get(module_id);
                } finally {
                    // Runs on the early returns above too, so the APK handle is released on every
                    // path out of the try.
                    zipfile.close();
                }
            } else if (deviceInfo.getDeviceType() == 7) {
                // Type 7 does no library check. For example, id 4 gives "i50-RFID V1.0" here, but
                // "i80-RFID V1.1" on type 4.
                module_name = ModuleVersions.SECONDARY_MODULE_NAMES.get(module_id);
            } else {
                return null;
            }

            return module_name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the armeabi and armeabi-v7a directories are searched. A library packaged solely under
     * another ABI folder counts as absent.
     */
    private boolean hasNativeLib(ZipFile zipfile, String libName) {
        if(zipfile.getEntry("lib/armeabi/"+libName) != null) {
            return true;
        }

        if(zipfile.getEntry("lib/armeabi-v7a/"+libName)!= null) {
            return true;
        }
        return false;
    }

}
