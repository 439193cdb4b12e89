package com.evretec.utils;

import android.os.SystemProperties;

/**
 * Reads and writes Android system properties.
 */
public class SysProp {

    /** The property's value, or def when it is not set. */
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
