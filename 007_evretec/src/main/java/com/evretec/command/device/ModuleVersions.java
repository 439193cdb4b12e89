/*
 * Holds the SDK version constants and two id-to-version tables that ModuleLocator reads by
 * terminal type; both tables are filled once, when the class loads.
 */
package com.evretec.command.device;

import android.util.SparseArray;

public class ModuleVersions {
	public static final int VERSION_CODE = 2;
	public static final String VERSION = "V2.2.6";

	static final SparseArray<String> i80Modules = new SparseArray<String>();
	static {
		i80Modules.put(1, "i80-IFM V1.1");
		i80Modules.put(2, "i80-IFM-HW V1.1");
		i80Modules.put(3, "i80-IFM-SW V1.1");

		i80Modules.put(4, "i80-RFID V1.1");
		i80Modules.put(5, "i80-RFID-HW V1.1");
		i80Modules.put(6, "i80-RFID-SW V1.1");

		i80Modules.put(7, "SYD-CL-UPI 0.0.1.0");
	}

	/**
	 * Ids 1 to 3 repeat the i80 strings and ids 4 to 6 differ; id 7 has no entry here, so it
	 * returns null.
	 */
	static final SparseArray<String> i50Modules = new SparseArray<String>();
	static {
		i50Modules.put(1, "i80-IFM V1.1");
		i50Modules.put(2, "i80-IFM-HW V1.1");
		i50Modules.put(3, "i80-IFM-SW V1.1");

		i50Modules.put(4, "i50-RFID V1.0");
		i50Modules.put(5, "i50-RFID-HW V1.0");
		i50Modules.put(6, "i50-RFID-SW V1.0");
	}
}
