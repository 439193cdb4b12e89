/*
 * Switches power and reads or sets upgrade-gate GPIO pins on a secondary chip, choosing the path
 * from the device model string. HI96 reads and writes sysfs files under /sys/class/gpio, and its
 * power goes through a native call. Other models go through native methods from the k21power
 * library, which is loaded once when the class is initialised. Each public dispatcher compares the
 * model case-insensitively, and unmatched models take the same native path as X990.
 */
package com.evretec.k21gpio;

import android.os.Build;
import android.os.SystemClock;

import com.evretec.utils.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class K21GpioController
{
	public K21GpioController()
	{
	}
	/**
	 * Captured once per instance; every dispatch below compares against it case-insensitively.
	 */
	private String model = Build.MODEL;
	public int K21PowerOn()
	{
		if(model.equalsIgnoreCase("HI96") || model.equalsIgnoreCase("ZW-DT200") || model.equalsIgnoreCase("ZW-WT200"))
		{
			// The HI96 native call signals success with 1, which is translated to 0 and anything
			// else to -1; the other branches return the native result unchanged.
			if(HI96K21PowerOn(1) == 1)
				return 0;
			else
				return -1;
		}else if(model.equalsIgnoreCase("X990"))
		{
			return X990K21PowerOn(1);
		}else if(model.equalsIgnoreCase("X970"))
		{
			// X970 performs no power-on step and always reports 0; its power-off below toggles the
			// line instead.
			return 0;
		}
		else if(model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80") || model.equalsIgnoreCase("s300"))
		{
			// On these models power is driven through GPIO 95, with 1 switching on and 0 switching
			// off.
			return X990SetGpioValue(95,1);
		}else if(model.equalsIgnoreCase("P990-XD"))
		{
			return P990K21PowerOn(1);
		}
		else
		{
			return X990K21PowerOn(1);
		}
	}
	public int K21PowerOff()
	{
		if(model.equalsIgnoreCase("HI96") || model.equalsIgnoreCase("ZW-DT200") || model.equalsIgnoreCase("ZW-WT200"))
		{
			if(HI96K21PowerOn(0) == 1)
				return 0;
			else
				return -1;
		}else if(model.equalsIgnoreCase("X990"))
		{
			return X990K21PowerOn(0);
		}else if(model.equalsIgnoreCase("A9") || model.equalsIgnoreCase("i80") || model.equalsIgnoreCase("s300"))
		{
			return X990SetGpioValue(95,0);
		}else if(model.equalsIgnoreCase("P990-XD"))
		{
			return P990K21PowerOn(0);
		}else if(model.equalsIgnoreCase("X970"))
		{
			// X970 power-off drops power, waits 100 ms and powers back on, returning the result of
			// the re-enable, so the chip ends powered rather than off.
			X990K21PowerOn(0);
			SystemClock.sleep(100);
			return X990K21PowerOn(1);
		}
		else
		{
			return X990K21PowerOn(0);
		}
	}
	public native int ChargeLedOnOff(int OnOff);
	///////P990
	public native int P990K21PowerOn(int OnOff);
	public native int P990K21Download(int OnOff);
	public native int P990KeyVolup(int OnOff);
	public native int P990KeyFunc(int OnOff);
	public native int P990KeyHome(int OnOff);
	public native int P990KeyBack(int OnOff);
	public native int P990KeyAppSwitch(int OnOff);
	public native int P990KeyCamera(int OnOff);
	public native int P990KeyScan(int OnOff);
	public native int UsbOTGEn(int OnOff);
	///////hi96
	private native int HI96K21PowerOn(int OnOff);
	public native int HI96GetInputValue();
	public native int HI96GetTPRST();
	public native int HI96GetTPINT();
	///////X990
	private native int X990K21PowerOn(int OnOff);

	/*
	 * 获取系统安全 0： 安全  1：适当升级 -1 ：禁止升级
     */
	public int getSafeValue(){
		if (model.equalsIgnoreCase("HI96")){
			return HI96GetGpioValue(28);
		}else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("i80") || model.equalsIgnoreCase("A9")){
			return X990GetGpioValue(3);
		}else {
			return X990GetGpioValue(3);
		}
	}
	/*
	*  HI96  gpio 28 : 0 可升级， 1 不能升级
	*  X990  gpio 3 ：0禁止升级， 1 适当升级
	*
	* */


	private native int X990GetGpioValue(int GpioNum);

	/**
	 * Only the first byte of the value file is read and parsed, so "1\n" yields 1; any open, read
	 * or parse failure is printed and -1 returned.
	 */
	public int HI96GetGpioValue(int GpioNum)
	{
		int res = -1;
		try
		{		
			FileInputStream fins = new FileInputStream("/sys/class/gpio/gpio" + GpioNum + "/value");
			byte[] dbuf = new byte[1];
			fins.read(dbuf);
			
			String strres = new String(dbuf, "UTF-8");
	        Log.d("", "res = " + strres);
			
	        fins.close();
	        res = Integer.valueOf(strres);
		}catch (Exception e) 
		{
        	e.printStackTrace();            	
        }		
		return res;
	}
	/**
	 * The value is written as decimal text, so 1 becomes "1"; returns 0 only after write, flush
	 * and close all succeed, otherwise -1.
	 */
	private int HI96SetGpioValue(int GpioNum, int valset)
	{
		int res = -1;
		try
		{		
			FileOutputStream outs = new FileOutputStream("/sys/class/gpio/gpio" + GpioNum + "/value");

			outs.write((valset+"").getBytes());
			outs.flush();
	        Log.d("", "write = " + valset);
	        outs.close();
	        
	        res = 0;
		}catch (Exception e) 
		{
        	e.printStackTrace();            	
        }		
		return res;
	}
	public native int X990SetGpioValue(int GpioNum, int valset);
	public int setGpioDirectionIn()
	{
		if (model.equalsIgnoreCase("HI96")){
			return HI96SetGpioDirection(28,"in");
		}else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") ||  model.equalsIgnoreCase("i80")){
			// Selects input mode with the pull-up setting; the output call at 372 pairs output
			// mode with pull-down.
			return X990SetGpioDir(3,0,1);
		}else{
			return X990SetGpioDir(3,0,1);
		}
	}
	public int setGpioDirectionOut()
	{
		if (model.equalsIgnoreCase("HI96")){
			return HI96SetGpioDirection(28,"out");
		}else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") ||  model.equalsIgnoreCase("i80")){
			return X990SetGpioDir(3,1,0);
		}else{
			return X990SetGpioDir(3,1,0);
		}
	}
	public int getGpioDirection()
	{
		String gpioDir = "";
		// The HI96 text is mapped to the same encoding as X990SetGpioDir, 0 for input and 1
		// otherwise, so an empty string from a failed read reports 1.
		if (model.equalsIgnoreCase("HI96")){
			gpioDir = HI96getGpioDirection(28);
			// the sysfs direction file ends with a newline
			if ("in".equalsIgnoreCase(gpioDir.trim())){
				return 0;
			}else{
				return 1;
			}
		}else if (model.equalsIgnoreCase("X990") ){
			return X990GetGpioDir(3);
		}else{
			return X990GetGpioDir(3);
		}
	}
	/*
	* dir 1  输出模式
	*  dir 0 输入模式
	* pDef 0 下拉模式
	*  pDef  1 上拉模式
	* */
	public native int X990SetGpioDir(int GpioNum, int dir, int pDef);
	private native int X990GetGpioDir(int GpioNum);
	public int HI96SetGpioDirection(int GpioNum, String direction)
	{
		int res = -1;
		try
		{		
			FileOutputStream outs = new FileOutputStream("/sys/class/gpio/gpio" + GpioNum + "/direction");

			outs.write(direction.getBytes());
			outs.flush();
	        Log.d("", "write = " + direction);
	        outs.close();
	        
	        res = 0;
		}catch (Exception e) 
		{
        	e.printStackTrace();            	
        }		
		return res;
	}

	/**
	 * One read of up to 1024 bytes is trimmed to the bytes returned; if read returns -1 the
	 * negative array size throws, is caught, and "" is returned.
	 */
	private String HI96getGpioDirection(int gpioNumber)
	{
		String res = "";
		try
		{
			FileInputStream fins = new FileInputStream("/sys/class/gpio/gpio" + gpioNumber + "/direction");
			byte[] dbuf = new byte[1024];
			int len = fins.read(dbuf);
			byte[] dbuf1 = new byte[len];
			System.arraycopy(dbuf, 0, dbuf1, 0, dbuf1.length);
			res = new String(dbuf1, "UTF-8");
			Log.d("", "res = " + res);
			fins.close();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Writes to the same pin getSafeValue reads, gpio 28 through sysfs on HI96 and gpio 3 natively
	 * elsewhere.
	 */
	public int safetyUpdateSystem(int value)
	{
		if (model.equalsIgnoreCase("HI96")){
			return HI96SetGpioValue(28,value);
		}else if (model.equalsIgnoreCase("X990") || model.equalsIgnoreCase("A9") ||  model.equalsIgnoreCase("i80")){
			return X990SetGpioValue(3,value);
		}else{
			return X990SetGpioValue(3,value);
		}
	}
	static {
		// Runs during class initialisation, before any instance exists, so native methods are
		// bound before the first call.
		System.loadLibrary("k21power");
	}
}
