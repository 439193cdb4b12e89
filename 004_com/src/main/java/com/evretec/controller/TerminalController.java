/*
 * A thin facade that exposes terminal operations as one singleton. Each instance method forwards
 * its arguments to the ConfigManager singleton and returns that result unchanged. The static
 * getEmvVersion forwards to ModuleVersionResolver instead. The static context field is filled only
 * when the context-taking getInstance overload creates the instance.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.command.device.ModuleVersionResolver;
import com.evretec.command.config.ConfigManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.OnUpdateCallback;

import java.io.InputStream;

public class TerminalController {
	/**
	 * Type codes that getEmvVersion passes straight to ModuleVersionResolver.getModuleVersion;
	 * this class never interprets them itself.
	 */
	public static final int L1_CONTACT_NAME_VERSION = 1;
	public static final int L1_CONTACT_HW_NAME_VERSION = 2;
	public static final int L1_CONTACT_SW_NAME_VERSION = 3;
	public static final int L1_CONTACTLESS_NAME_VERSION = 4;
	public static final int L1_CONTACTLESS_HW_NAME_VERSION = 5;
	public static final int L1_CONTACTLESS_SW_NAME_VERSION = 6;
	public static final int L2_CONTACTLESS_KERNEL_NAME_VERSION = 7;

	/**
	 * Same code space as above, but from SMART_PAYWAVE on the literals are hexadecimal:
	 * SMART_PAYWAVE is 16 and SMART_UNION is 19, so 10 to 15 are not used by these constants.
	 */
	public static final int SMART_AMEX = 8;
	public static final int SMART_PAYPASS = 9;
	public static final int SMART_PAYWAVE = 0x10;
	public static final int SMART_JCB = 0x11;
	public static final int SMART_DISCOVER = 0x12;
	public static final int SMART_UNION = 0x13;

	/**
	 * Static, so it needs no instance; the context argument is forwarded as given rather than the
	 * stored static context.
	 */
	public static String getEmvVersion(Context context, int type) {
		return ModuleVersionResolver.getInstance().getModuleVersion(context, type);

	}

	/**
	 * Assigned only in the private context constructor, so it stays null when the no-argument
	 * getInstance created the singleton first.
	 */
	private static Context context = null;

	/**
	 * Hard-coded literal; DeviceMaster.getApiVersionName returns the same text, so the two must be
	 * changed together.
	 */
	public static final String getSDKVersion() {
		return "V2.2.1";
	};

	/**
	 * Single-bit values 0x01, 0x02, 0x04, 0x08 and 0x10, each a distinct bit of one byte.
	 */
	public final static byte PRODUCT_SN = 0x01;
	public final static byte PRODUCT_PN = 0x02;
	public final static byte PRODUCT_CSN = 0x04;
	public final static byte PRODUCT_RFU = 0x08;
	public final static byte PRODUCT_KSN = 0x10;

	public static final int MODEOPEN = 0x01;
	public static final int MODECLOSE = 0x02;

	private static TerminalController terminalController = null;

	/**
	 * Lazy double-checked creation. Whichever overload runs first decides whether context is
	 * stored, and later calls of either overload return that same instance.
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
	 * Keeps the application context rather than the argument itself, so the static field does not
	 * hold an Activity. If an instance already exists, the argument is ignored.
	 */
	public static TerminalController getInstance(Context context) {
		if (terminalController == null) {
			synchronized (TerminalController.class) {
				if (terminalController == null) {
					terminalController = new TerminalController(context
							.getApplicationContext());
				}
			}
		}
		return terminalController;
	}

	private TerminalController(Context context) {
		TerminalController.context = context;
	}

	/**
	 * From here down, every instance method delegates directly to ConfigManager.getInstance() and
	 * none of them reads the stored context.
	 */
	public boolean reset() throws SDKException {
		return ConfigManager.getInstance().reset();
	}

	public boolean indicatorLight(byte index, byte state) throws SDKException {
		return ConfigManager.getInstance().setIndicatorLight(index, state);
	}

	/**
	 * 获取设备电压
	 */
	public String getVolt(int vt) throws SDKException {
		return ConfigManager.getInstance().getVolt(vt);
	}

	/**
	 * Unlike the boolean and String calls, this one declares no SDKException and returns nothing;
	 * progress and outcome arrive only through callback.
	 */
	public void updateApp(InputStream is, OnUpdateCallback callback) {
		ConfigManager.getInstance().updateApp(is, callback);
	}

	public boolean setBeep(int frequency, int duration, int volume, int times)
			throws SDKException {
		return ConfigManager.getInstance().setBeep(frequency, duration, volume,
				times);
	}

	/**
	 * Same callback-only pattern as updateApp, with fileName passed through unchanged.
	 */
	public void updateFile(String fileName, InputStream is,
			OnUpdateCallback callback) {
		ConfigManager.getInstance().updateFile(fileName, is, callback);
	}

	public int updateSystem() throws SDKException {
		return ConfigManager.getInstance().updateSystem();
	}

	public DeviceInfo getDeviceInfo() throws SDKException {
		return ConfigManager.getInstance().getDeviceInfo();
	}

	public boolean setProductCmd(byte flag, String data) throws SDKException {
		return ConfigManager.getInstance().setProductCmd(flag, data);
	}

	public String getProductCmd(byte flag) throws SDKException {
		return ConfigManager.getInstance().getProductCmd(flag);
	}

	public boolean setBaudrate(int baudrate) throws SDKException {
		return ConfigManager.getInstance().setBaudrate(baudrate);
	}

	public boolean setAutoRunCheckself(int state) throws SDKException {
		return ConfigManager.getInstance().setAutoRunCheckself(state);
	}

	public boolean setAutoRunApp(int state) throws SDKException {
		return ConfigManager.getInstance().setAutoRunApp(state);
	}

	public boolean formatSystemFile() throws SDKException {
		return ConfigManager.getInstance().formatSystemFile();
	}

	public byte[] getDevA2(String devProdInfo) throws SDKException {
		return ConfigManager.getInstance().getDevA2(devProdInfo);
	}

	public String getSnKey() throws SDKException {
		return ConfigManager.getInstance().getSnKey();
	}

}
