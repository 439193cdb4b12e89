package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.os.PowerManager;

/** Restarts the terminal after an update that needs it. */
public class PowerManagerUtils {

    public static void reboot(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            pm.reboot(null);
        }
    }
}
