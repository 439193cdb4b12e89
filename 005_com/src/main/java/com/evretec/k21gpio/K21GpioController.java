/*
 * Switches the K21 module's power and drives one "safe" GPIO line, picking an implementation from
 * the device model string. HI96 devices go through the Linux sysfs files under /sys/class/gpio,
 * while X990, A9 and i80 use native calls from the k21power library; other models fall back to the
 * P990 power call or get -1. Each public method compares the model and delegates, so return codes
 * follow the chosen path: 0 or -1 from the sysfs helpers and HI96 power, the native result
 * otherwise. The safe line is GPIO 28 on HI96 and GPIO 3 on the native path.
 */
package com.evretec.k21gpio;

import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class K21GpioController {
	/**
	 * Read once per instance from Build.MODEL; every dispatch below compares it
	 * case-insensitively, so "hi96" matches "HI96".
	 */
	private String model = Build.MODEL;

    static {
        // Runs when the class is initialised, before any native method here can be called; if the
        // library cannot be loaded, initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("k21power");
    }

    
    /**
     * Powers the K21 on, choosing the call for the device model.
     */
    public int K21PowerOn(){
    	if (model.equalsIgnoreCase("HI96")) {
    		// The HI96 native call reports success as 1, so it is mapped to 0 and anything else to
    		// -1, matching the other branches' convention.
    		return (HI96K21PowerOn(1)==1?0:-1);
		}else if (model.equalsIgnoreCase("X990")) {
			return X990K21PowerOn(1);
		}else if (model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
			// A9 and i80 have no dedicated power call; GPIO 95 is driven to 1 here and to 0 in
			// K21PowerOff.
			return X990SetGpioValue(95, 1);
		}else if (model.equalsIgnoreCase("P990-XD")) {
			return P990K21PowerOn(1);
		}else {
			return P990K21PowerOn(1);
		}
    }
   
    /**
     * Powers the K21 off, choosing the call for the device model.
     */
    public int K21PowerOff(){
    	if (model.equalsIgnoreCase("HI96")) {
			return (HI96K21PowerOn(0)==1?0:-1);
		}else if (model.equalsIgnoreCase("X990")) {
			return X990K21PowerOn(0);
		}else if (model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
			return X990SetGpioValue(95, 0);
		}else if (model.equalsIgnoreCase("P990-XD")) {
			return P990K21PowerOn(0);
		}else {
			return P990K21PowerOn(0);
		}
    }

    /**
     * 1: power on
     * 0: power off
     */
    public native int P990K21PowerOn(int flag);

    public native int P990K21Download(int flag);
    
    public native int ChargeLedOnOff(int flag);
 

    private native int HI96K21PowerOn(int flag);
    
    /**
     * 1: power on
     * 0: power off
     */
    private native int X990K21PowerOn(int flag);

    public native int P990KeyVolup(int flag);

    public native int P990KeyFunc(int flag);
    
    public native int P990KeyHome(int flag);
    
    public native int P990KeyBack(int flag);
    
    public native int P990KeyAppSwitch(int flag);

    public native int P990KeyCamera(int flag);

    public native int P990KeyScan(int value);

    public native int UsbOTGEn(int flag);

    /**
     * Reads the safe line: GPIO 28 through sysfs on HI96, GPIO 3 through the native reader on
     * X990, i80 and A9, and -1 for any other model.
     */
    public int getSafeValue(){
    	if (model.equalsIgnoreCase("HI96")) {
    		return HI96GetGpioValue(28);
    	}else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("i80") || model.equalsIgnoreCase("A9")) {
			return X990GetGpioValue(3);
		}else {
			return -1;
		}
    }

	public native int HI96GetInputValue();
	public native int HI96GetTPRST();
	public native int HI96GetTPINT();
	
	/** Reads the first character of the sysfs value file of the GPIO; -1 on failure. */
	public  int HI96GetGpioValue(int gpio) {
		int ret = -1;
		try {
			FileInputStream fin = new FileInputStream("/sys/class/gpio/gpio" + gpio + "/value");
			byte[] buffer = new byte[1];
			// Only one byte is read, so a file holding "1\n" yields "1" and returns 1; text that
			// is not a digit makes Integer.valueOf throw and the method returns -1.
			fin.read(buffer);
			String res = new String(buffer, "UTF-8");
			Log.d("", "res = " + res);
			fin.close();
			ret =  Integer.valueOf(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/** Writes the value to the sysfs value file of the GPIO; 0 on success, -1 on failure. */
	private int HI96SetGpioValue(int gpio, int value) {
		int res = -1;
		try {
			FileOutputStream fos = new FileOutputStream("/sys/class/gpio/gpio" + gpio + "/value");
			// The value is written as decimal text, e.g. 1 becomes the single byte "1", which is
			// the form the sysfs value file takes.
			fos.write(("" + value).getBytes());
			fos.flush();
			Log.d("", "write = " + value);
			fos.close();
			res = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public  int setGpioDirectionIn(){
        if (model.equalsIgnoreCase("HI96")) {
            return HI96SetGpioDirection(28,"in");
        }else if(model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
        	// Uses direction 0 for input, as setGpioDirectionOut uses 1 for output.
        	return X990SetGpioDir(3, 0, 1);
        }else {
            return -1;
        }
    }
    
    
    public int setGpioDirectionOut(){
        if (model.equalsIgnoreCase("HI96")) {
            return HI96SetGpioDirection(28,"out");
        }else if(model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
            return X990SetGpioDir(3, 1, 0);
        }else {
            return -1;
        }
    }
    
    /** 0: input, 1: output, -1: unsupported model */
    public int getGpioDirection(){
        // Only HI96 and X990 are handled here; any other model, A9 and i80 included, gets -1.
        if (model.equalsIgnoreCase("HI96")) {
            String tmp = HI96getGpioDirection(28);
            // The sysfs direction file ends in a newline, hence the trim before comparing; any
            // text other than "in" counts as output.
            if ("in".equalsIgnoreCase(tmp.trim())) {
                return 0;
            }else {
                return 1;
            }
        }else if(model.equalsIgnoreCase("X990")) {
            return X990GetGpioDir(3);
        }else {
            return -1;
        }
    }

    /** Writes "in" or "out" to the sysfs direction file of the GPIO; 0 on success, -1 on failure. */
    public int HI96SetGpioDirection(int gpio,String direction) {
        int res = -1;
        try {
            FileOutputStream fos = new FileOutputStream("/sys/class/gpio/gpio" + gpio + "/direction");
            fos.write(direction.getBytes());
            fos.flush();
            Log.d("", "write = " + direction);
            fos.close();
            res = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private String HI96getGpioDirection(int gpio) {
        String res = "";
        try {
            FileInputStream fin = new FileInputStream("/sys/class/gpio/gpio" + gpio + "/direction");
            byte[] buffer = new byte[1024];
            // read returns how many bytes arrived and only those are copied, so unused buffer
            // space stays out of the string; an empty file gives length -1, the allocation throws,
            // and "" is returned.
            int length = fin.read(buffer);
            byte[] readData = new byte[length];
            System.arraycopy(buffer, 0, readData, 0, readData.length);
            res = new String(readData, "UTF-8");
            Log.d("", "res = " + res);
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public native int X990SetGpioValue(int gpio,int onOff);

    private native int X990GetGpioValue(int gpio);
    
    public native int X990SetGpioDir(int gpio,int dir,int onOff);
    
    private native int X990GetGpioDir(int gpio);

	/**
	 * Writes value to the same safe line getSafeValue reads; HI96 yields 0 or -1 from the sysfs
	 * write, the native path returns its own result, other models -1.
	 */
	public int safetyUpdateSystem(int value){
		if (model.equalsIgnoreCase("HI96")) {
			return HI96SetGpioValue(28, value);
		}else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80")) {
			return X990SetGpioValue(3, value);
		}else {
			return -1;
		}
	}

}
