package com.evretec.controller;

import android.content.Context;

import com.evretec.command.device.DeviceCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.OnUpdateCallback;

import java.io.InputStream;

/**
 * Function: Terminal feature controller class Description: TerminalController class
 * and pos terminal features related.
 */

public class TerminalController {
	/**
	 * Set only by the Context constructor, and always to the application context, so this static
	 * field never holds on to an Activity.
	 */
	private static Context context = null;

	/**
	 * One instance is shared by both getInstance overloads. Whichever overload runs first creates
	 * it, and any Context passed to a later call is ignored.
	 */
	private static TerminalController terminalController = null;

	/**
	 * Each flag is a separate bit (0x01, 0x02, 0x04, 0x08, 0x10), so the values never overlap.
	 */
	public static final byte PRODUCT_SN = 0x01;
	public static final byte PRODUCT_PN = 0x02;
	public static final byte PRODUCT_CSN = 0x04;
	public static final byte PRODUCT_RFU = 0x08;
	public static final byte PRODUCT_KSN = 0x10;
	
	/**
	 * These are ints, but indicatorLight takes a byte for ledMode, so callers must cast them.
	 */
	public static final int  MODEOPEN  = 1;
	public static final int  MODECLOSE = 2;
	/**
	 * Function: reset and the terminal shell is returned Description: reset and
	 * the terminal shell is returned.
	 */
	public boolean reset() throws SDKException
	{
		return DeviceCommand.getInstance().reboot();
	}
	/**
	 * Function: set terminal
	 * LED attribute: Description: set LED
	 * blink.
	 * @param ledCode The led parameter is: OxO1: terminal green indicator light MODE_GREEN_LED
	 *                OxO2: the blue indicator light of terminal MODE_BLUE_LED
	 *                0x03: red indicator light of terminal MODE_RED_LED
	 *                OxO4: terminal yellow indicator light MODE_YELLOW_LED
	 * @param ledMode is: OxO1 keep open MODEOPEN
	 *                0x02 always off MODECLOSE
	 */
	public boolean indicatorLight(byte ledCode,byte ledMode) throws SDKException
	{
		return DeviceCommand.getInstance().setStatusBytes(ledCode, ledMode);
	}
	/**
	 * Function: Get bat Description: Get bat.
	 */
	public String getVolt(int type) throws SDKException
	{
		return DeviceCommand.getInstance().readVoltage(type);
	}
	/**
	 * Function: Update Application description: Update Application
	 * @param apkStream
	 * @param callback
	 */
	public void updateApp(InputStream apkStream,OnUpdateCallback callback)
	{
		// Declares no SDKException, so the outcome of the update is reported only through the
		// callback.
		DeviceCommand.getInstance().updateFirmwareWithRetry(apkStream, callback);
	}
	/**
	 * Function: Set terminal beep features Description: Set buzzer attributes
	 * BeepFrequency1 BeepFrequency2 delayTimes2
	 * repetitions
	 */
	public boolean setBeep(int BeepFrequency1, int BeepFrequency2,
			int delayTimes2, int repetitions) throws SDKException
	{
		return DeviceCommand.getInstance().setLimits(BeepFrequency1, BeepFrequency2, delayTimes2, repetitions);
	}
	/**
	 * Function: Update file
	 * Description: Update file
	 * @param filePath file name and path
	 * @param fileStream input stream
	 * @param callback update status callback
	 */
	public void updateFile(String filePath, InputStream fileStream,OnUpdateCallback callback)
	{
		// Like updateApp, this declares no exception and reports its result only through the
		// callback.
		DeviceCommand.getInstance().updateNamedFirmware(filePath, fileStream, callback);
	}
	/**
	 * Function: Update system
	 * Description: update system files
	 */
	public int updateSystem() throws SDKException
	{
		return DeviceCommand.getInstance().getBatteryLevel();
	}
	/**
	 * Function: Get Terminal the hardware information Description: Get Terminal
	 * the hardware information.
	 */
	public DeviceInfo getDeviceInfo()throws SDKException
	{
		return DeviceCommand.getInstance().getDeviceInfo();
	}
	/**
	 * Function: Set product information Description: set product information.
	 */
	public boolean setProductCmd(byte flag,String info)throws SDKException
	{
		return DeviceCommand.getInstance().setTextData(flag, info);
	}
	/**
	 * Function: Get production information Description: get production
	 * information.
	 * @param flag Identification bit PRODUCT_SN PRODUCT_PN PRODUCT_CSN PRODUCT_RFU
	 * PRODUCT_KSN
	 * @return String production information
	 */
	public String getProductCmd(byte flag)throws SDKException
	{
		return DeviceCommand.getInstance().readTextData(flag);
	}
	/**
	 * Function: Set the baud rate Description: Set the baud rate.
	 * boolean true = success or fail
	 */
	public boolean setBaudrate(int baudrate)throws SDKException
	{
	return DeviceCommand.getInstance().isValidFlag(baudrate);
	}

	/**
	 * Double-checked creation. A singleton built here has no Context, and a later
	 * getInstance(Context) will not add one.
	 */
	public static TerminalController getInstance() {
		if (terminalController == null) {
			synchronized (TerminalController.class) {
				if (terminalController == null) {
					terminalController = new TerminalController();
				}
			}
		}
		return terminalController;
	}

	private TerminalController() {
	}

	/**
	 * A null context throws NullPointerException only when the singleton does not yet exist. Once
	 * it exists, the argument is never touched.
	 */
	public static TerminalController getInstance(Context context) {
		if (terminalController == null) {
			synchronized (TerminalController.class) {
				if (terminalController == null) {
					terminalController = new TerminalController(context.getApplicationContext());
				}
			}
		}
		return terminalController;
	}

	private TerminalController(Context context) {
		// Assigns the static field, so the Context outlives this constructor call and stays for
		// the life of the process.
		TerminalController.context = context;
	}

	/**
	 * Function: Automatically run Application Description:Automatically run
	 * Application
	 */
	public boolean setAutoRunCheckself(int mode) throws SDKException
	{
		return DeviceCommand.getInstance().enableFeature(mode);
	}
	/**
	 * Function: Static run Application Description:Static run Application
	 */
	public boolean setAutoRunApp(int mode) throws SDKException
	{
		return DeviceCommand.getInstance().disableFeature(mode);
	}
	/**
	 * Function: Format system files Description: Format system files
	 */
	public boolean formatSystemFile()throws SDKException
	{
		return DeviceCommand.getInstance().clearFeatures();
	}
	/**
	 * Function: Get Chip a2 data
	 * Description: Get Chip a2 data
	 * @param randomData random data
	 * @return a2 data
	 */
	public byte[] getDevA2(String randomData) throws SDKException
	{
		return DeviceCommand.getInstance().sendMessage(randomData);
	}
	/**
	 * Get SN and MAC
	 */
	public String getSnKey() throws SDKException
	{
		return DeviceCommand.getInstance().readVersionString();
	}
	
}
