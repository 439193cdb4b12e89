/*
 * Holds the version and protocol constants and two lookup tables from module id to firmware name.
 * ModuleVersionResolver picks PRIMARY_MODULE_NAMES for device type 4 and SECONDARY_MODULE_NAMES
 * for device type 7.
 */
package com.evretec.command.device;

import android.util.SparseArray;

public class ModuleVersions {
    public static final String VERSION = "V2.2.2";

    public static final int PROTOCOL_VERSION = 2;

    /** 模块ID -> 固件版本名称（类型为4的设备） */
    static final SparseArray<String> PRIMARY_MODULE_NAMES;
    static {
        PRIMARY_MODULE_NAMES = new SparseArray<String>();
        PRIMARY_MODULE_NAMES.put(1, "i80-IFM " + "V1.1");
        PRIMARY_MODULE_NAMES.put(2, "i80-IFM-HW " + "V1.1");
        PRIMARY_MODULE_NAMES.put(3, "i80-IFM-SW " + "V1.1");
        PRIMARY_MODULE_NAMES.put(4, "i80-RFID " + "V1.1");
        PRIMARY_MODULE_NAMES.put(5, "i80-RFID-HW " + "V1.1");
        // Hex keys 0x06 and 0x07 are the plain ids 6 and 7, continuing the run from 1.
        PRIMARY_MODULE_NAMES.put(0x06, "i80-RFID-SW " + "V1.1");
        PRIMARY_MODULE_NAMES.put(0x07, "SYD-CL-UPI 0.0.1.0");
    }

    /** 模块ID -> 固件版本名称（类型为7的设备） */
    static final SparseArray<String> SECONDARY_MODULE_NAMES;
    static {
        SECONDARY_MODULE_NAMES = new SparseArray<String>();
        SECONDARY_MODULE_NAMES.put(1, "i80-IFM " + "V1.1");
        SECONDARY_MODULE_NAMES.put(2, "i80-IFM-HW " + "V1.1");
        SECONDARY_MODULE_NAMES.put(3, "i80-IFM-SW " + "V1.1");
        SECONDARY_MODULE_NAMES.put(4, "i50-RFID " + "V1.0");
        SECONDARY_MODULE_NAMES.put(5, "i50-RFID-HW " + "V1.0");
        SECONDARY_MODULE_NAMES.put(6, "i50-RFID-SW " + "V1.0");
    }


}
