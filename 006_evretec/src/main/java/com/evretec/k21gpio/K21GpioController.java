/*
 * Switches a K21 module's power and reads or drives a safety GPIO line, choosing native JNI
 * routines or Linux sysfs GPIO files according to the device model captured from Build.MODEL when
 * the object is constructed. The k21power library loads once when the class initialises, before
 * any native method here can run. Every model check ignores case, and each public dispatcher falls
 * back to the X990 routines for models it doesn't name. The safety-line methods use sysfs GPIO 28
 * on HI96 and native calls on GPIO 3 elsewhere.
 */
package com.evretec.k21gpio;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class K21GpioController {

	static {
		System.loadLibrary("k21power");
	}

	// GPIO control
	private String model = Build.MODEL;
	public int K21PowerOn() {
		// HI96 and ZW models turn the native result 1 into 0 and anything else into -1. X990 and
		// unnamed models return the native result unchanged, A9 and i80 drive GPIO 95 high, and
		// X970 does nothing and reports 0.
		if (model.equalsIgnoreCase("HI96") || model.equalsIgnoreCase("ZW-DT200") || model.equalsIgnoreCase("ZW-WT200")) {
			if (HI96K21PowerOn(1) == 1) {
				return 0;
			} else {
				return -1;
			}
		} else if(model.equalsIgnoreCase("X990")){
			return X990K21PowerOn(1);
		} else if (model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
			return X990SetGpioValue(95, 1);
		} else if(model.equalsIgnoreCase("P990-XD")){
			return P990K21PowerOn(1);
		} else if(model.equalsIgnoreCase("X970")){
			return 0;
		} else {
			return X990K21PowerOn(1);
		}
	}

	public int K21PowerOff() {
		if (model.equalsIgnoreCase("HI96") || model.equalsIgnoreCase("ZW-DT200") || model.equalsIgnoreCase("ZW-WT200")) {
			if (HI96K21PowerOn(0) == 1) {
				return 0;
			} else {
				return -1;
			}
		} else if(model.equalsIgnoreCase("X990")){
			return X990K21PowerOn(0);
		} else if (model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
			return X990SetGpioValue(95, 0);
		} else if(model.equalsIgnoreCase("P990-XD")){
			return P990K21PowerOn(0);
		} else if(model.equalsIgnoreCase("X970")){
			// On X970, powering off switches the module off, waits 100 ms, switches it on again,
			// and returns the result of that second call.
			X990K21PowerOn(0);
            SystemClock.sleep(100);
            return X990K21PowerOn(1);
		} else {
			return X990K21PowerOn(0);
		}
	}

	public native int P990K21PowerOn(int value);

	public native int P990K21Download(int value);
	
	private native int HI96K21PowerOn(int value);

	private native int X990K21PowerOn(int value);
	
	public native int ChargeLedOnOff(int value); 
	
	public native int P990KeyVolup(int value);
	public native int P990KeyFunc(int value);
	public native int P990KeyHome(int value);
	public native int P990KeyBack(int value);
	public native int P990KeyAppSwitch(int value);
	public native int P990KeyCamera(int value);
	public native int P990KeyScan(int value);
	
	public native int UsbOTGEn(int value);
	
	/**
	 * Returns the safety line's level: on HI96 it comes from sysfs GPIO 28, where a failed read
	 * gives -1, and on every other model from native GPIO 3. The X990, i80 and A9 branch does the
	 * same as the fallback.
	 */
	public int getSafeValue() {
		if (model.equalsIgnoreCase("HI96")) {
			return HI96GetGpioValue(28);
		} else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("i80") || model.equalsIgnoreCase("A9")) {
			return X990GetGpioValue(3);
		} else {
			return X990GetGpioValue(3);
		}
	}

	public native int HI96GetInputValue();
	
	public native int HI96GetTPRST();
	
	public native int HI96GetTPINT();

	/*HI96*/
	public int HI96GetGpioValue(int gpioNum) {
		// Stays -1 when opening, reading or parsing the sysfs file throws.
		int res = -1;
		FileInputStream fis;
		try {
			fis = new FileInputStream("/sys/class/gpio/gpio" + gpioNum + "/value");
			byte[] buffer = new byte[1];
			// Reads only the first byte, so a value file holding "1\n" yields "1" and parses to 1
			// without the trailing newline.
			fis.read(buffer);
			String ret = new String(buffer, "UTF-8");
			Log.d("", "res = " + ret);
			fis.close();
			res = Integer.valueOf(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	/*HI96*/
	private int HI96SetGpioValue(int gpioNum, int gpioValue){
		// Returns 0 once the write succeeds and -1 if any step throws.
		int ret = -1;
		try {
			FileOutputStream fos = new FileOutputStream("/sys/class/gpio/gpio" + gpioNum + "/value");
			// Writes the number as decimal text, so a gpioValue of 1 is written as the single
			// character "1".
			fos.write((gpioValue + "").getBytes());
			fos.flush();
			Log.d("", "write = " + gpioValue);
			fos.close();
			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/*X990,A9,i80*/
	public int setGpioDirectionIn() {
		// For non-HI96 models the native call gets the arguments (3, 0, 1); setGpioDirectionOut
		// passes (3, 1, 0) instead.
		if (model.equalsIgnoreCase("HI96")) { 
			return HI96SetGpioDirection(28, "in");
		} else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
			return  X990SetGpioDir(3, 0, 1);
		} else {
			return X990SetGpioDir(3, 0, 1);
		}
	}
	
	/*X990,A9,i80*/
	public int setGpioDirectionOut() {
		if (model.equalsIgnoreCase("HI96")) {
			return HI96SetGpioDirection(28, "out");
		} else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
			return  X990SetGpioDir(3, 1, 0);
		} else {
			return X990SetGpioDir(3, 1, 0);
		}
	}
	
	/*X990,A9,i80*/
	public int getGpioDirection() {
		if (model.equalsIgnoreCase("HI96")) {
			// Text "in" maps to 0; anything else, including the empty string returned when the
			// read fails, maps to 1. Other models return the native value unchanged.
			if ("in".equalsIgnoreCase(HI96getGpioDirection(28)))
				return 0;
			return 1;
					
		} else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
			return  X990GetGpioDir(3);
		} else {
			return X990GetGpioDir(3);
		}
	}
	
	/*HI96, direction : in, out*/
    public int HI96SetGpioDirection(int gpioNum, String direction) {
        // Writes "in" or "out" to the sysfs direction file and returns 0 on success or -1 if
        // opening or writing throws.
        int ret = -1;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream("/sys/class/gpio/gpio" + gpioNum + "/direction");
            fos.write(direction.getBytes());
            fos.flush();
            Log.d("", "write = " + direction);
            fos.close();
            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

	/*HI96*/
    private String HI96getGpioDirection(int gpioNum) {
        FileInputStream fis;
        int i;
        String ret = "";
        try {
            fis = new FileInputStream("/sys/class/gpio/gpio" + gpioNum + "/direction");
            byte[] buffer = new byte[1024];
            i = fis.read(buffer);
            byte[] data = new byte[i];
            System.arraycopy(buffer, 0, data, 0, data.length);
            // Trim removes the newline that sysfs appends, so "out\n" becomes "out" and compares
            // cleanly with "in".
            ret = new String(data, "UTF-8").trim();
            Log.d("", "res = " + ret);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
	
	/*safetyUpdate*/
	public int safetyUpdateSystem(int value) {
		// Writes the value to GPIO 28 through sysfs on HI96 and to GPIO 3 through the native call
		// on all other models.
		if (model.equalsIgnoreCase("HI96")) {
			return HI96SetGpioValue(28, value);
		} else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
			return X990SetGpioValue(3, value);
		} else {
			return X990SetGpioValue(3, value);
		}
	}

	/*X990*/
	public native int X990SetGpioValue(int gpio, int value);
	
	/*X990*/
	private native int X990GetGpioValue(int gpio);
		
	/*X990*/
	public native int X990SetGpioDir(int gpio, int dir,int value);
	
	/*X990*/
	private native int X990GetGpioDir(int gpio);
	
}
