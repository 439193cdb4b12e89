/*
 * Maps a module id to a version string for the terminal type in TerminalCommand's model info. For
 * type 0x04, six ids first need their native library to be packaged in this app's APK, then the id
 * is looked up in the i80 table. Type 0x07 looks the id up in the i50 table with no library check.
 * Any other type, a missing library, an unknown id or any exception yields null.
 */
package com.evretec.command.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.evretec.command.control.ModelInfo;
import com.evretec.command.control.TerminalCommand;

import java.util.zip.ZipFile;

public class ModuleLocator {

    /**
     * Holder delays creating the single instance until getInstance first runs, and the JVM's class
     * initialisation prevents a second instance.
     */
    private static class Holder {
        private static ModuleLocator INSTANCE = new ModuleLocator();
    }

    public static ModuleLocator getInstance() {
        return Holder.INSTANCE;
    }

    public String getModuleName(Context context, int moduleId) {
        try {
            ModelInfo modelInfo = TerminalCommand.getInstance().getModelInfo();
            if (modelInfo.getType() == 0x04) {
            	ApplicationInfo info = context.getApplicationInfo();
            	// The opened ZipFile is closed once the lookup completes.
            	ZipFile file = new ZipFile(info.sourceDir);
            	try {
            	
                if (moduleId == 0x08) {
                    if (!hasLibrary(file, "libsmartamex.so")) {
                        return null;
                    }
                } else if (moduleId == 0x10) {
                    if (!hasLibrary(file, "libsmartpaywave.so")) {
                        return null;
                    }
                } else if (moduleId == 0x09) {
                    if (!hasLibrary(file, "libsmartpaypass.so")) {
                        return null;
                    }
                } else if (moduleId == 0x13) {
                    if (!hasLibrary(file, "libsmartunion.so")) {
                        return null;
                    }
                } else if (moduleId == 0x11) {
                    if (!hasLibrary(file, "libsmartjcb.so")) {
                        return null;
                    }
                } else if (moduleId == 0x12) {
                    if (!hasLibrary(file, "libsmartdiscover.so")) {
                        return null;
                    }
                }

                // SparseArray.get returns null for an id with no entry, so an id that passed the
                // library check can still yield null.
                return ModuleVersions.i80Modules.get(moduleId);
            	} finally {
            	    file.close();
            	}
            } else if (modelInfo.getType() == 0x07) {
                return ModuleVersions.i50Modules.get(moduleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Only the armeabi and armeabi-v7a folders are searched, so a library packaged only for
     * another ABI reports false.
     */
    private boolean hasLibrary(ZipFile file, String lib){
    	if(file.getEntry("lib/armeabi/" + lib) != null){
        	return true;
        }
        if(file.getEntry("lib/armeabi-v7a/" + lib) != null){
        	return true;
        }
        return false;
    }
}
