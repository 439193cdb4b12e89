/*
 * Switches power to a module named K21 on and off and drives or reads a few GPIO pins. Every
 * method chooses a path by testing DeviceModels in a fixed order. HI96 pins go through the sysfs
 * files under /sys/class/gpio, while other models call native methods from the k21power library.
 * The sysfs helpers report 0 or the read value on success and -1 when any step throws.
 */
package com.evretec.k21gpio;

import android.os.SystemClock;
import android.util.Log;

import com.evretec.command.device.DeviceModels;

import java.io.FileInputStream;
import java.io.FileOutputStream;

@Deprecated
public class K21GpioController {
	private static final String TAG = "K21GpioController";

	static {
		// Runs once when the class is first loaded. Every native method below depends on it, and a
		// missing library makes loading fail with UnsatisfiedLinkError.
		System.loadLibrary("k21power");
	}

	/**
	 * K21上电
	 */
	public int K21PowerOn() {
		// The first matching branch wins, so an X990 never reaches the MH1902 test. For A9, M60,
		// i50 and i80, an MH1902 unit returns 0 without a pin write; otherwise pin 95 is driven
		// high.
		if (DeviceModels.isModel("X990")) {
			return X990K21PowerOn(1);
		} else if (DeviceModels.isModel("A9")
				|| DeviceModels.isModel("M60")
				|| DeviceModels.isModel("i50")
				|| DeviceModels.isModel("i80"))
		{
			if (DeviceModels.isSecurityModel("MH1902")) {
				return 0;
			}
			int ret = X990SetGpioValue(95, 1);
			return ret;
		} else if (DeviceModels.isModel("HI96")) {
			// HI96K21PowerOn reports success as 1, which is mapped here to 0, and anything else to
			// -1.
			if (HI96K21PowerOn(1) == 1)
				return 0;
			else
				return -1;
		} else if (DeviceModels.isModel("P990-XD")) {
			return P990K21PowerOn(1);
		} else if (DeviceModels.isModel("X970")) {
			// X970 and the remaining MH1902 models return 0 without any native call.
			return 0;
		} else if (DeviceModels.isSecurityModel("MH1902")) {
			return 0;
		} else {
			// others
			return X990SetGpioValue(95, 1);
		}

	}

	/**
	 * K21断电
	 */
	public int K21PowerOff() {
		// Follows the model order of K21PowerOn, except that MH1902 and X970 units are pulsed:
		// driven low, held 100 ms, then driven high, and only the result of the final write is
		// returned.
		if (DeviceModels.isModel("X990")) {
			return X990K21PowerOn(0);
		} else if (DeviceModels.isModel("A9")
				|| DeviceModels.isModel("i50")
				|| DeviceModels.isModel("i80")
				|| DeviceModels.isModel("M60")) {
			if (DeviceModels.isSecurityModel("MH1902")) {
				X990SetGpioValue(23, 0);
				// SystemClock.sleep blocks the calling thread for the 100 ms between the two
				// writes.
				SystemClock.sleep(100);
				return X990SetGpioValue(23, 1);
			}
			return X990SetGpioValue(95, 0);
		} else if (DeviceModels.isModel("HI96")) {
			if (HI96K21PowerOn(0) == 1)
				return 0;
			else
				return -1;
		} else if (DeviceModels.isModel("P990-XD")) {
			return P990K21PowerOn(0);
		} else if (DeviceModels.isModel("X970")) {
			X990K21PowerOn(0);
			SystemClock.sleep(100);
			return X990K21PowerOn(1);
		} else if (DeviceModels.isSecurityModel("MH1902")) {
			X990SetGpioValue(23, 0);
			SystemClock.sleep(100);
			return X990SetGpioValue(23, 1);
		} else {
			// other
			return X990SetGpioValue(95, 0);
		}
	}

	/**
	 * 设置GPIO值
	 */
	public native int X990SetGpioValue(int para, int para2);

	/**
	 * hi96上下电
	 */
	private native int HI96K21PowerOn(int para);

	/**
	 * x990上下电
	 */
	private native int X990K21PowerOn(int paraState);

	/**
	 * P990上下电
	 */
	public native int P990K21PowerOn(int paraState);

	public native int P990K21Download(int para);

	public native int ChargeLedOnOff(int para);

	public native int P990KeyVolup(int para);

	public native int P990KeyFunc(int para);

	public native int P990KeyHome(int para);

	public native int P990KeyBack(int para);

	public native int P990KeyAppSwitch(int para);

	public native int P990KeyCamera(int para);

	public native int P990KeyScan(int para);

	public native int UsbOTGEn(int para);

	/**
	 * On HI96, reads pin 28 through sysfs and yields -1 on any failure; on every other model,
	 * reads pin 3 through native code.
	 */
	public int getSafeValue() {
		if (DeviceModels.isModel("HI96")) {
			return HI96GetGpioValue(28);
		} else
			return X990GetGpioValue(3);
	}

	private native int X990GetGpioValue(int para);

	public native int HI96GetInputValue();

	public native int HI96GetTPRST();

	public native int HI96GetTPINT();

	/**
	 * Reads only the first byte of the value file, so '1' parses to 1. Any exception, including a
	 * non-digit byte failing Integer.valueOf, leaves the result at -1.
	 */
	public int HI96GetGpioValue(int gpio) {
		int res = -1;
		try {
			FileInputStream fileInputStream = new FileInputStream("/sys/class/gpio/gpio" + gpio + "/value");
			byte[] data = new byte[1];
			fileInputStream.read(data);
			String value = new String(data, "UTF-8");
			Log.d("", "res = " + value);
			fileInputStream.close();
			res = Integer.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Writes the decimal text of data, e.g. 1 becomes the single byte '1'. Returns 0 once the
	 * write and close finish, or -1 if opening or writing threw.
	 */
	private int HI96SetGpioValue(int gpio, int data) {
		int res = -1;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream("/sys/class/gpio/gpio" + gpio + "/value");
			fileOutputStream.write((data + "").getBytes());
			fileOutputStream.flush();
			Log.d("", "write = " + data);
			fileOutputStream.close();
			res = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * For non-HI96 models, the native call gets pin 3 with the arguments 0 and 1;
	 * setGpioDirectionOut passes 1 and 0.
	 */
	public int setGpioDirectionIn() {
		if (DeviceModels.isModel("HI96")) {
			return HI96SetGpioDirection(28, "in");
		} else
			return X990SetGpioDir(3, 0, 1);
	}

	public int setGpioDirectionOut() {
		if(DeviceModels.isModel("HI96")){
			return HI96SetGpioDirection(28, "out");
		}else
			return X990SetGpioDir(3, 1, 0);
	}

	/**
	 * On HI96, returns 0 for "in" and 1 for anything else, including the empty string left by a
	 * failed read. X990 and all other models both read pin 3 through X990GetGpioDir.
	 */
	public int getGpioDirection() {
		if (DeviceModels.isModel("HI96")) {
			// the sysfs value ends with a line break
			if ("in".equalsIgnoreCase(HI96getGpioDirection(28).trim())) {
				return 0;
			} else
				return 1;
		}else if(DeviceModels.isModel("X990"))
		{
			return X990GetGpioDir(3);
		}else
			return X990GetGpioDir(3);
	}

	/**
	 * 
	 * @param gpio
	 * @param direction
	 *            in/out
	 */
	public int HI96SetGpioDirection(int gpio, String direction) {
		// Writes direction verbatim, e.g. "in" or "out", to the pin's sysfs direction file.
		// Returns 0 on success and -1 if any step threw.
		int res = -1;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream("/sys/class/gpio/gpio" + gpio + "/direction");
			fileOutputStream.write((direction).getBytes());
			fileOutputStream.flush();
			Log.d("", "write = " + direction);
			fileOutputStream.close();
			res = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Copies only the bytes actually read, up to 1024. An empty file makes read return -1, so new
	 * byte[-1] throws and the catch leaves the result empty.
	 */
	private String HI96getGpioDirection(int gpio) {
		String res = "";
		try {
			FileInputStream fileInputStream = new FileInputStream("/sys/class/gpio/gpio" + gpio + "/direction");
			byte[] data = new byte[1024];
			int size = fileInputStream.read(data);
			byte[] data1 = new byte[size];
			System.arraycopy(data, 0, data1, 0, data1.length);
			res = new String(data1, "UTF-8");
			Log.d("", "res = " + res);
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public native int X990SetGpioDir(int bit, int dir, int data);

	private native int X990GetGpioDir(int bit);

	/**
	 * Writes para to the same pin that getSafeValue reads: 28 through sysfs on HI96, and 3 through
	 * native code elsewhere.
	 */
	public int safetyUpdateSystem(int para) {
		if (DeviceModels.isModel("HI96")) {
			return HI96SetGpioValue(28, para);
		} else
			return X990SetGpioValue(3, para);
	}
	/**
	 * Drives pin 96 high with no model check; RussiaTaxPowerOff drives the same pin low.
	 */
	public int RussiaTaxPowerOn()
	{
		return X990SetGpioValue(96, 1);
	}
	public int RussiaTaxPowerOff()
	{
		return X990SetGpioValue(96, 0);
	}
}
