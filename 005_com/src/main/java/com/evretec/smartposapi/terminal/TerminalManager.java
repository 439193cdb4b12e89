/*
 * A facade over the terminal command layer: most methods forward their arguments to the
 * CmdTerminal singleton and return its result unchanged, so failures surface as that layer's
 * SDKException. It adds some logic of its own. Beep presets map a mode constant to count,
 * frequency, duration and interval, for either the device or Beeper with an Android Context. A
 * background thread repeats short beeps until a count runs out or stopBeep clears a shared static
 * flag. The numeric safe-mode code is turned into descriptive text. Callers obtain the shared
 * instance through getInstance.
 */
package com.evretec.smartposapi.terminal;

import android.content.Context;
import android.util.Log;

import com.evretec.command.terminal.CmdTerminal;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.device.Beeper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 终端设备管理类
 * 
 */
public class TerminalManager {

	/**
	 * Holds the single shared instance, created on the first getInstance call.
	 */
	private static TerminalManager self = null;

	/**
	 * These are the strings getSafeMode returns for codes 0 to 3 and for any other code.
	 */
	public static final String SAFEMODE_NO_SECURITY_ATTACK = "No security attack";
	public static final String SAFEMODE_HARDWARE_SECURITY_ATTACK = "Hardware security attack";
	public static final String SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK = "Security register value error";
	public static final String SAFEMODE_FILE_CHECK_ATTACK = "File check error";
	public static final String SAFEMODE_UNKNOWN_STATE = "Unknown state";

	/**
	 * Both beep overloads accept these mode values. Any other value makes them return without
	 * sounding.
	 */
	public static final int BEEP_MODE_NORMAL = 0; // 按键音：短促一声
	public static final int BEEP_MODE_SUCCESS = 1;// 响1声，中低音，时长0.3秒
	public static final int BEEP_MODE_FAILURE = 2;// 连续响3声，中低音，每声时长0.2秒，间隔时长0.2秒
	public static final int BEEP_MODE_INTERVAL = 3;// 连续响2声，中低音，每声时长0.2秒，间隔时长0.2秒
	public static final int BEEP_MODE_ERROR = 4; // 警报声：响1声高音，持续3秒

	
	/**
	 * Single-bit color codes 1, 2, 4 and 8, passed as the first indicatorLight argument.
	 */
	public static final byte INDICATOR_LIGHT_COLOR_BULE = 1;
	public static final byte INDICATOR_LIGHT_COLOR_GREEN = 1 << 1;
	public static final byte INDICATOR_LIGHT_COLOR_YELLOW = 1 << 2;
	public static final byte INDICATOR_LIGHT_COLOR_RED = 1 << 3;

	/**
	 * Operation codes passed as the second indicatorLight argument.
	 */
	public static final byte INDICATOR_LIGHT_OPERATION_CLOSE = 0;
	public static final byte INDICATOR_LIGHT_OPERATION_OPEN = 1;
	public static final byte INDICATOR_LIGHT_OPERATION_TWINKLE = 2;

	public static TerminalManager getInstance() {
		if (null == self) {
			self = new TerminalManager();
		}
		return self;
	}

	private TerminalManager() {
	}

	/**
	 * 获取终端序列号
	 * 
	 * @return
	 * @throws SDKException
	 */
	public String getSN() throws SDKException {

		// Reads the PRODUCT_SN field through the same call that getProductCmd uses.
		return CmdTerminal.getInstance().getProductCmd(PRODUCT_SN);
	}

	/**
	 * 获取硬件信息
	 * 
	 * @return 硬件信息
	 * @throws SDKException
	 */
	public byte[] getHardwareInfo() throws SDKException {
		return CmdTerminal.getInstance().getHardwareInfo();
	}

	/**
	 * 设置硬件信息
	 * 
	 * @param data
	 * @return
	 * @throws SDKException
	 */
	public boolean setHardwareInfo(byte[] data) throws SDKException {
		return CmdTerminal.getInstance().setHardwareInfo(data);
	}

	/**
	 * 设置蜂鸣器声响
	 * 
	 * @param count
	 *            响声次数
	 * @param hz
	 *            频率
	 * @param time
	 *            每次响声的时间
	 * @param interval
	 *            每次响声的间隔
	 * @throws SDKException
	 */
	public void beepCustom(int count, int hz, int time, int interval)
			throws SDKException {

		// CmdTerminal takes arguments in the order count, hz, time, interval.
		CmdTerminal.getInstance().beep(count, hz, time, interval);
	}

	/**
	 * 类型选择
	 * 
	 * @param mode
	 * @throws SDKException
	 */
	public void beep(int mode) throws SDKException {

		// Any mode that leaves these unchanged keeps the defaults, so BEEP_MODE_NORMAL plays at
		// 4800 Hz with no interval. For example, BEEP_MODE_FAILURE sends beep(3, 2730, 200, 200).
		int count = 0;
		int hz = 4800;
		int time = 0;
		int interval = 0;
		switch (mode) {
		case BEEP_MODE_NORMAL:// 按键音
			count = 1;
			time = 100;
			break;
		case BEEP_MODE_SUCCESS:// 响1声，中低音，时长0.3秒
			count = 1;
			hz = 2730;
			time = 300;
			break;
		case BEEP_MODE_FAILURE:// 连续响3声，中低音，每声时长0.2秒，间隔时长0.2秒
			count = 3;
			hz = 2730;
			interval = 200;
			time = 200;
			break;
		case BEEP_MODE_INTERVAL:
			// 连续响2声，中低音，每声时长0.2秒，间隔时长0.2秒
			count = 2;
			hz = 2730;
			time = 200;
			interval = 200;
			break;
		case BEEP_MODE_ERROR:// 警报声
			count = 1;
			time = 3000;
			hz = 4000;
			// An interval is passed even though only one beep is requested.
			interval = 100;
			break;
		default:
			// An unrecognised mode returns before any device call, so nothing sounds and nothing
			// is thrown.
			return;
		}
		CmdTerminal.getInstance().beep(count, hz, time, interval);
	}

	/**
	 * 设置蜂鸣器声响
	 * 
	 * @param count
	 *            响声次数
	 * @param hz
	 *            频率
	 * @param time
	 *            每次响声的时间
	 * @param interval
	 *            每次响声的间隔
	 * @throws SDKException
	 */
	public void beepCustom(Context context, int count, int hz, int time,
			int interval) throws SDKException {
		// Beeper takes the frequency first (hz, count, time, interval), unlike CmdTerminal.beep,
		// which takes count first.
		Beeper.getInstance().startBeep(context, hz, count, time, interval);
	}

	/**
	 * 类型选择
	 * 
	 * @param mode
	 * @throws SDKException
	 */
	public void beep(Context context, int mode) throws SDKException {

		int count = 0;
		// These presets differ from the device-based beep(int): modes that set no frequency
		// default to 3000 Hz instead of 4800, and the mid-tone modes use 3000 Hz instead of 2730.
		// BEEP_MODE_ERROR uses 4000 Hz in both.
		int hz = 3000;
		int time = 0;
		int interval = 0;
		switch (mode) {
		case BEEP_MODE_NORMAL:// 按键音
			count = 1;
			time = 100;
			break;
		case BEEP_MODE_SUCCESS:// 响1声，中低音，时长0.3秒
			count = 1;
			hz = 3000;
			time = 300;
			break;
		case BEEP_MODE_FAILURE:// 连续响3声，中低音，每声时长0.2秒，间隔时长0.2秒
			count = 3;
			hz = 3000;
			interval = 200;
			time = 200;
			break;
		case BEEP_MODE_INTERVAL:
			// 连续响2声，中低音，每声时长0.2秒，间隔时长0.2秒
			count = 2;
			hz = 3000;
			time = 200;
			interval = 200;
			break;
		case BEEP_MODE_ERROR:// 警报声
			count = 1;
			time = 3000;
			hz = 4000;
			interval = 100;
			break;
		default:
			return;
		}
		// Uses Beeper's argument order, with hz ahead of count.
		Beeper.getInstance().startBeep(context, hz, count, time, interval);
	}

	/**
	 * 指示灯控制
	 * 
	 * @param temp1
	 *            1 蓝灯 2 绿灯 4 黄灯 8 红灯
	 * @param temp2
	 *            0 灭 1 亮 2 闪烁
	 * @return
	 * @throws SDKException
	 */
	public boolean indicatorLight(byte temp1, byte temp2) throws SDKException {
		// Both bytes pass through unchanged. For example, red flashing is
		// indicatorLight(INDICATOR_LIGHT_COLOR_RED, INDICATOR_LIGHT_OPERATION_TWINKLE), which
		// sends (8, 2).
		return CmdTerminal.getInstance().indicatorLight(temp1, temp2);
	}

	/**
	 * A static flag shared by startBeep(long), its worker thread and stopBeep.
	 */
	private static boolean isBeep = false;

	/**
	 * Field selectors for getProductCmd and setProductCmd, each a single bit. The top bit 0x80
	 * does not fit in a signed byte, so PRODUCT_KSN3 is written as -128.
	 */
	public static final byte PRODUCT_SN = 1;
	public static final byte PRODUCT_PN = 2;
	public static final byte PRODUCT_CSN = 4;
	public static final byte PRODUCT_RFU = 8;
	public static final byte PRODUCT_KSN = 16;
	public static final byte PRODUCT_KSN1 = 32;
	public static final byte PRODUCT_KSN2 = 64;
	public static final byte PRODUCT_KSN3 = -128;

	public static final int MODEOPEN = 1;
	public static final int MODECLOSE = 2;

	public static final int OPENSAFEMODE = 1;
	public static final int CLOSESAFEMODE = 0;

	public void startBeep(long msec) {
		// 每200毫秒响一声，共响 msec/200 次，stopBeep() 可提前停止
		final int count = (int) (msec / 200);
		// The flag is set before the thread starts, so a stopBeep that runs right after this call
		// still stops the loop.
		isBeep = true;

		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < count; i++) {// 停止標誌位
					// The flag is checked only between beeps, so a beep that has already been sent
					// finishes.
					if (isBeep) {
						try {
							CmdTerminal.getInstance().beep(1, 3000, 100, 100);
						} catch (SDKException e) {
							// A failed beep is printed and the loop goes on to the next one.
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
				// The flag is cleared when the loop ends, whether it finished or was stopped.
				isBeep = false;

			}

		}).start();
	}

	public void startBeep(Context context, long msec) {
		// 每200毫秒响一声，共响 msec/200 次
		int hz = 2730;
		long time = 100;
		long interval = 100;
		// Each cycle lasts 100 ms of sound plus 100 ms of silence. For example, 1000 ms gives 1000
		// / 200 = 5 beeps at 2730 Hz.
		final int count = (int) (msec / (time + interval));
		Log.d("", " context " + context + " hz " + hz + " count " + count
				+ " time " + time + "   interval " + interval);
		Beeper.getInstance().startBeep(context, hz, count, time, interval);
	}

	public void stopBeep() {
		// Only the worker loop in startBeep(long) reads this flag. The Beeper playback started by
		// startBeep(Context, long) is not stopped here.
		isBeep = false;
	}

	public String buttonBatteryVoltage() throws SDKException {
		// Battery index 0 is used here; lithiumBatteryVoltage passes index 1.
		return CmdTerminal.getInstance().getBatteryVoltage(0);
	}

	public String lithiumBatteryVoltage() throws SDKException {
		return CmdTerminal.getInstance().getBatteryVoltage(1);
	}

	/**
	 * 终端设备信息
	 * 
	 * @return
	 * @throws SDKException
	 */
	public DeviceInfo getDeviceInfo() throws SDKException {
		return CmdTerminal.getInstance().getDeviceInfo();
	}

	/**
	 * 更新应用
	 * 
	 * @param inputStream
	 * @param onUpdateCallback
	 */
	public void updateApp(InputStream inputStream,
			OnUpdateCallback onUpdateCallback) {
		// Returns nothing and throws no checked exception, so the outcome is reported only through
		// onUpdateCallback.
		CmdTerminal.getInstance().updateApp(inputStream, onUpdateCallback);
	}

	/**
	 * 
	 * @param fileName
	 *            文件名
	 * @param inputStream
	 *            文件流
	 * @param onUpdateCallback
	 *            回调
	 */
	public void downloadFile(String fileName, InputStream inputStream,
			OnUpdateCallback onUpdateCallback) {
		// Sends the stream under fileName through the same update path, with its result reported
		// to the callback.
		CmdTerminal.getInstance().updateFile(fileName, inputStream,
				onUpdateCallback);
	}

	/**
	 * 系统更新
	 * 
	 * @return
	 * @throws SDKException
	 */
	public int updateSystem() throws SDKException {
		return CmdTerminal.getInstance().updateSystem();
	}

	/**
	 * 初始化加密芯片
	 * 
	 * @return
	 * @throws SDKException
	 */
	public boolean reset() throws SDKException {
		return CmdTerminal.getInstance().reset();
	}

	/**
	 * 清空加密芯片
	 * 
	 * @throws SDKException
	 */
	public void cleanSafe() throws SDKException {
		CmdTerminal.getInstance().cleanSafe();
	}

	/**
	 * 获取校验数
	 * 
	 * @return
	 * @throws SDKException
	 */
	public String getCheckNumber() throws SDKException {
		return CmdTerminal.getInstance().getCheckNumber();
	}

	/**
	 * 校验
	 * 
	 * @param txParam
	 * @return
	 * @throws SDKException
	 */
	public String check(String txParam) throws SDKException {
		return CmdTerminal.getInstance().check(txParam);
	}

	/**
	 * 联机密钥锁定
	 * 
	 * @param mtdaddy
	 * @return
	 * @throws SDKException
	 */
	public String lockOnline(byte[] mtdaddy) throws SDKException {
		return CmdTerminal.getInstance().lockOnline(mtdaddy);
	}

	/**
	 * k21算法
	 * 
	 * @param random
	 * @return
	 * @throws SDKException
	 */
	public byte[] k21Encrypt(byte[] random) throws SDKException {
		return CmdTerminal.getInstance().k21Encrypt(random);
	}

	/**
	 * 获取信息
	 * 
	 * @param imei
	 * @param os
	 * @return
	 * @throws SDKException
	 * @throws IOException
	 */
	public Map<String, byte[]> getInfo1(String imei, String os)
			throws SDKException, IOException {
		return CmdTerminal.getInstance().getInfo1(imei, os);
	}

	/**
	 * 
	 * @param tinfo
	 *            验证后台返回的报文
	 * @param sign_tinfo
	 *            对tinfo签名后的报文
	 * @return
	 * @throws SDKException
	 * @throws IOException
	 */
	public String veriyUnLock(byte[] tinfo, byte[] sign_tinfo)
			throws SDKException, IOException {
		return CmdTerminal.getInstance().veriyUnLock(tinfo, sign_tinfo);
	}

	/**
	 * 转发
	 * 
	 * @param data
	 *            待转发的完整数据包
	 * @return
	 * @throws SDKException
	 * @throws IOException
	 */
	public byte[] transmission(byte[] data) throws SDKException, IOException {
		return CmdTerminal.getInstance().transmission(data);
	}

	/**
	 * 单独设置某一种产品指令
	 * 
	 * @param type1
	 * @param data
	 * @return
	 * @throws SDKException
	 */
	public boolean setProductCmd(byte type1, String data) throws SDKException {
		return CmdTerminal.getInstance().setProductCmd(type1, data);
	}

	/**
	 * type1 is one of the PRODUCT_* selectors.
	 */
	public String getProductCmd(byte type1) throws SDKException {
		return CmdTerminal.getInstance().getProductCmd(type1);
	}

	public boolean changeRTS_Test() throws SDKException {
		return CmdTerminal.getInstance().changeRTS_Test();
	}

	public boolean setAutoRunCheckself(int flag) throws SDKException {
		return CmdTerminal.getInstance().setAutoRunCheckself(flag);
	}

	public boolean setAutoRunApp(int flag) throws SDKException {
		return CmdTerminal.getInstance().setAutoRunApp(flag);
	}

	public boolean formatSystemFile() throws SDKException {
		return CmdTerminal.getInstance().formatSystemFile();
	}

	public boolean setSafeMode(int flag) throws SDKException {
		return CmdTerminal.getInstance().setSafeMode(flag);

	}

	public String getSafeMode() throws SDKException {
		int retCode = CmdTerminal.getInstance().getSafeMode();
		// Maps code 0 to no attack, 1 to hardware, 2 to register error and 3 to file check. Any
		// other code, for example -1, gives SAFEMODE_UNKNOWN_STATE.
		switch (retCode) {
		case 0:
			return SAFEMODE_NO_SECURITY_ATTACK;
		case 1:
			return SAFEMODE_HARDWARE_SECURITY_ATTACK;
		case 2:
			return SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK;
		case 3:
			return SAFEMODE_FILE_CHECK_ATTACK;
		default:
			return SAFEMODE_UNKNOWN_STATE;
		}
	}

	/**
	 * Codes 1 to 4, as returned by getAppClientVersion and accepted by setAppClientVersion.
	 */
	public static final byte CLIENT_VERSION_ICBC = 0x01;
	public static final byte CLIENT_VERSION_RCC = 0x02;
	public static final byte CLIENT_VERSION_LKL = 0x03;
	public static final byte CLIENT_VERSION_DEFAULT = 0x04;

	/**
	 * 获取平台版本
	 * 
	 * @return
	 * @throws SDKException
	 */
	public byte getAppClientVersion() throws SDKException {
		return CmdTerminal.getInstance().getAppClientVersion();
	}

	/**
	 * 设置平台版本
	 * 
	 * @param version
	 * @return
	 */
	public boolean setAppClientVersion(byte version) {
		// Unlike the other setters, this one catches SDKException, prints it and returns false, so
		// a device error looks the same as a rejected setting.
		boolean setAppClientVersion = false;
		try {
			setAppClientVersion = CmdTerminal.getInstance()
					.setAppClientVersion(version);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return setAppClientVersion;
	}

	/**
	 * 设置系统运行时间
	 * 
	 * @param time
	 * @return
	 * @throws SDKException
	 */
	public boolean setSystemTime(String time) throws SDKException {
		return CmdTerminal.getInstance().setSystemTime(time);
	}

	/**
	 * 获取系统运行时间
	 * 
	 * @return
	 * @throws SDKException
	 */
	public String getSystemTime() throws SDKException {
		return CmdTerminal.getInstance().getSystemTime();
	}

	/**
	 * 获取安全GPIO值
	 * 
	 * @return
	 * @throws SDKException
	 */
	public String getSafeGpioValue() throws SDKException {
		return CmdTerminal.getInstance().getSafeGpioValue();
	}

	/**
	 * 获取安全模式
	 * 
	 * @return
	 * @throws SDKException
	 */
	public byte isSafeMode() throws SDKException {
		// Returns the raw byte from the device, whereas getSafeMode maps an int code to text.
		return CmdTerminal.getInstance().isSafeMode();
	}

	/**
	 * 更换波特率
	 * 
	 * @param baudrate
	 * @return
	 * @throws SDKException
	 */
	public boolean setBaudrate(int baudrate) throws SDKException {
		return CmdTerminal.getInstance().setBaudrate(baudrate);
	}

	public byte[] echo1(byte[] data_part1) throws SDKException {
		return CmdTerminal.getInstance().echo1(data_part1);
	}

	public byte[] echo2(byte datalen) throws SDKException {
		return CmdTerminal.getInstance().echo2(datalen);
	}
}
