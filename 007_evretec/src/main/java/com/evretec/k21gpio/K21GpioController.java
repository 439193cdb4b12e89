/*
 * Powers the K21 on and off and reads or drives a few GPIO lines. For each call it chooses, by the
 * device model, between native calls from the k21power library and direct reads and writes of
 * /sys/class/gpio files. Every public method asks DeviceModel for the model at call time, and the
 * K21 power methods also ask for the security model. getSafeValue, the direction methods and
 * safetyUpdateSystem all work on one shared line: sysfs gpio 28 on HI96 and native port 3 on other
 * models. Native return codes pass through, except the HI96 power calls, which map the result to 0
 * or -1.
 */
package com.evretec.k21gpio;

import android.os.SystemClock;
import android.util.Log;

import com.evretec.command.device.DeviceModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;

@Deprecated
public class K21GpioController {
	private static final String TAG = "K21GpioController";

	static {
		// Runs once when the class is first used; if the k21power library cannot be loaded, class
		// initialization fails with an error and none of these methods can be reached.
		System.loadLibrary("k21power"); // K21 库
	}

	private native int X990K21PowerOn(int enable);

	private native int HI96K21PowerOn(int enable);

	public native int P990K21PowerOn(int enable);

	public native int P990K21Download(int enable);

	public native int X990SetGpioValue(int port, int value);

	private native int X990GetGpioValue(int port);

	/**
	 * Picks a power-on path by model: X990 and P990-XD pass the native result through, HI96 maps a
	 * native 1 to 0 and anything else to -1, and X970 returns 0 without any call. The
	 * A9/M60/i50/i80 group uses the same logic as the default branch.
	 */
	@Deprecated
	public int K21PowerOn() {
		if (DeviceModel.isModel("X990"))
			return X990K21PowerOn(1);
		else if (DeviceModel.isModel("A9") || DeviceModel.isModel("M60")
				|| DeviceModel.isModel("i50") || DeviceModel.isModel("i80")) {
			// The single | evaluates both security-model checks. With MH1902 or MH1902T the method
			// returns 0 without touching any line; otherwise it sets port 95 to 1.
			if ((DeviceModel.isSecurityModel("MH1902"))
					|
					(DeviceModel.isSecurityModel("MH1902T")))
				return 0;
			else
				return X990SetGpioValue(95, 1);
		} else if (DeviceModel.isModel("HI96")) {
			return HI96K21PowerOn(1) == 1 ? 0 : -1;
		} else if (DeviceModel.isModel("P990-XD")) {
			return P990K21PowerOn(1);
		} else if (DeviceModel.isModel("X970")) {
			return 0;
		} else {
			if ((DeviceModel.isSecurityModel("MH1902"))
					|
					(DeviceModel.isSecurityModel("MH1902T")))
				return 0;
			else
				return X990SetGpioValue(95, 1);
		}
	}

	/**
	 * Mirrors K21PowerOn, but the MH1902/MH1902T and X970 branches drive the line to 0, wait 100
	 * ms and then write 1 again, returning only the result of the second call.
	 */
	@Deprecated
	public int K21PowerOff() {
		if (DeviceModel.isModel("X990")) {
			return X990K21PowerOn(0);
		} else if (DeviceModel.isModel("A9") || DeviceModel.isModel("i50")
				|| DeviceModel.isModel("i80") || DeviceModel.isModel("M60")) {
			if ((DeviceModel.isSecurityModel("MH1902"))
					|
					(DeviceModel.isSecurityModel("MH1902T"))) {
				X990SetGpioValue(23, 0);
				SystemClock.sleep(100);
				return X990SetGpioValue(23, 1);
			} else
				return X990SetGpioValue(95, 0);
		} else if (DeviceModel.isModel("HI96")) {
			// Same mapping as power-on: a native 1 becomes 0 and any other value becomes -1.
			return HI96K21PowerOn(0) == 1 ? 0 : -1;
		} else if (DeviceModel.isModel("P990-XD")) {
			return P990K21PowerOn(0);
		} else if (DeviceModel.isModel("X970")) {
			X990K21PowerOn(0);
			SystemClock.sleep(100);
			return X990K21PowerOn(1);
		} else {
			if ((DeviceModel.isSecurityModel("MH1902"))
					|
					(DeviceModel.isSecurityModel("MH1902T"))) {
				X990SetGpioValue(23, 0);
				SystemClock.sleep(100);
				return X990SetGpioValue(23, 1);
			} else
				return X990SetGpioValue(95, 0);
		}

	}

	public native int ChargeLedOnOff(int enable);

	public native int P990KeyVolup(int key);

	public native int P990KeyFunc(int key);

	public native int P990KeyHome(int key);

	public native int P990KeyBack(int key);

	public native int P990KeyAppSwitch(int key);

	public native int P990KeyCamera(int key);

	public native int P990KeyScan(int key);

	/**
	 * Reads the line shared with the direction methods and safetyUpdateSystem; on HI96 a read
	 * failure yields -1, while other models return the native value.
	 */
	public int getSafeValue() {
		if (DeviceModel.isModel("HI96")) {
			return HI96GetGpioValue(28);
		} else {
			return X990GetGpioValue(3);
		}
	}

	private native int X990GetGpioDir(int port);

	public native int X990SetGpioDir(int port, int dir, int value);

	public native int HI96GetInputValue();

	public native int HI96GetTPRST();

	public native int HI96GetTPINT();

	public native int UsbOTGEn(int enable);

	/**
	 * Reads only the first byte of the value file and parses it as a decimal digit, so a file
	 * holding 1 followed by a newline gives 1. A missing file, a non-digit byte or an empty read
	 * lands in the catch and returns -1.
	 */
	public int HI96GetGpioValue(int gpio) {
		int res = -1;
		try {
			String gpioPath = "/sys/class/gpio/gpio" + gpio + "/value";
			FileInputStream inputaudio = new FileInputStream(gpioPath);
			byte[] bytes = new byte[1];
			inputaudio.read(bytes);
			String readstring = new String(bytes, "UTF-8");
			Log.d("", "res = " + readstring);
			inputaudio.close();
			res = Integer.valueOf(readstring);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/*
	 * Writes a value to a sysfs GPIO; returns 0 on success, -1 on failure.
	 */
	private int HI96SetGpioValue(int number, int value) {
		int res = -1;
		try {
			String gpioPath = "/sys/class/gpio/gpio" + number + "/value";
			FileOutputStream inputaudio = new FileOutputStream(gpioPath);

			// Converts the value to decimal text, e.g. 1 becomes "1"; any int is written as given,
			// with no range check.
			String write = value + "";

			inputaudio.write(write.getBytes());

			inputaudio.flush();

			Log.d("", "write = " + write);
			inputaudio.close();
			res = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public int setGpioDirectionIn() {
		if (DeviceModel.isModel("HI96")) {
			return HI96SetGpioDirection(28, "in");
		} else {
			// Non-HI96 models call port 3 with direction argument 0 and value 1, where
			// setGpioDirectionOut passes 1 and 0.
			return X990SetGpioDir(3, 0, 1);
		}
	}

	public int setGpioDirectionOut() {
		if (DeviceModel.isModel("HI96")) {
			return HI96SetGpioDirection(28, "out");
		} else {
			return X990SetGpioDir(3, 1, 0);
		}
	}

	/*
	 * Returns 0 for input, 1 for output on HI96.
	 */
	public int getGpioDirection() {
		if (DeviceModel.isModel("HI96")) {
			// Surrounding whitespace is trimmed; any other text than "in" gives 1, including the
			// empty string returned on a read error.
			if ("in".equalsIgnoreCase(HI96getGpioDirection(28).trim())) {
				return 0;
			} else {
				return 1;
			}
		} else if (DeviceModel.isModel("X990")) {
			// Both remaining branches make the same native call, so every non-HI96 model returns
			// the native direction value unchanged.
			return X990GetGpioDir(3);
		} else {
			return X990GetGpioDir(3);
		}
	}

	/*
	 * Writes "in" or "out" to a sysfs GPIO direction; returns 0 on success, -1 on failure.
	 */
	public int HI96SetGpioDirection(int gpio, String direction) {
		int res = -1;
		try {
			String gpioPath = "/sys/class/gpio/gpio" + gpio + "/direction";
			FileOutputStream inputaudio = new FileOutputStream(gpioPath);

			// A null direction throws inside the try, so the method returns -1.
			inputaudio.write(direction.getBytes());

			inputaudio.flush();

			Log.d("", "write = " + direction);
			inputaudio.close();
			res = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private String HI96getGpioDirection(int number) {
		String readstring = "";
		try {
			String gpioPath = "/sys/class/gpio/gpio" + number + "/direction";
			FileInputStream inputaudio = new FileInputStream(gpioPath);
			// Reads at most 1024 bytes in one call, then copies exactly len of them so that no
			// trailing zero bytes enter the string; for "out" plus a newline, len is 4. If read
			// returns -1 at end of file, creating the array throws and the empty string is
			// returned.
			byte[] bytes = new byte[1024];
			int len = inputaudio.read(bytes);
			byte buff[] = new byte[len];
			System.arraycopy(bytes, 0, buff, 0, buff.length);
			readstring = new String(buff, "UTF-8");
			Log.d("", "res = " + readstring);
			inputaudio.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return readstring;
	}

	public int safetyUpdateSystem(int status) {
		if (DeviceModel.isModel("HI96")) {
			// Writes status to the same line that getSafeValue reads; on HI96 the result is 0 or
			// -1, and elsewhere the native return passes through.
			return HI96SetGpioValue(28, status);
		} else {
			return X990SetGpioValue(3, status);
		}
	}

	/**
	 * Drives native port 96 to 1 on every model; RussiaTaxPowerOff drives it to 0.
	 */
	public int RussiaTaxPowerOn() {
		return X990SetGpioValue(96, 1);
	}

	public int RussiaTaxPowerOff() {
		return X990SetGpioValue(96, 0);
	}

}
