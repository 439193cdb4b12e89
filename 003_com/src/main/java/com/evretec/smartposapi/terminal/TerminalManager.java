/*
 * Gives apps one shared object for terminal functions, mostly by forwarding each call to the
 * DeviceCommand singleton and returning its result or letting its SDKException propagate. Beeps go
 * through DeviceCommand.setBlockParams, or through Beeper when a Context is given.
 * oneStepUpdateK21 makes up to 15 update attempts, each built from enterIntoUpdateModel, a
 * bootloader version check, updateApp and readK21Info. Within an attempt the calling thread polls
 * the updating and updateResult fields, which the update callback sets. The static isBeep flag is
 * shared between startBeep(long), its worker thread and stopBeep.
 */
package com.evretec.smartposapi.terminal;

import android.content.Context;
import android.os.SystemClock;

import com.evretec.command.Transfer;
import com.evretec.command.device.DeviceCommand;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.device.beeper.Beeper;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.evretec.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class TerminalManager {
	private final String TAG = TerminalManager.class.getSimpleName();
	/**
	 * The single shared instance, created by the first getInstance call and returned by every
	 * later one.
	 */
	private static TerminalManager self = null;

	public static TerminalManager getInstance() {
		if (self == null)
			self = new TerminalManager();
		return self;
	}

	private TerminalManager() {

	}

	/**
	 * pos获取SN
	 * 
	 * @return
	 * @throws SDKException
	 */
	public String getSN() throws SDKException {
		// Reads the text item with id PRODUCT_SN (1), the same id that setProductCmd refuses to
		// write.
		return DeviceCommand.getInstance().readTextData(PRODUCT_SN);
	}

	/**
	 * 获取硬件信息
	 * 
	 * @return 硬件信息
	 * @throws SDKException
	 */
	public byte[] getHardwareInfo() throws SDKException {
		return DeviceCommand.getInstance().readDataBlock();
	}

	/**
	 * 设置设备的硬件信息
	 * 
	 * @param hash
	 *            根据传入的字节数组设置相应的硬件信息
	 * @return
	 * @throws SDKException
	 */
	public boolean setHardwareInfo(byte[] hash) throws SDKException {
		return DeviceCommand.getInstance().writeDataBlock(hash);
	}

	/**
	 * 自定义响声
	 * 
	 * @param count
	 * @param frequency
	 * @param time
	 * @param cycle
	 * @throws SDKException
	 */
	public void beepCustom(int count, int frequency, int time, int cycle)
			throws SDKException {
		DeviceCommand.getInstance().setBlockParams(count, frequency, time, cycle);
	}

    /**
     * 响声
     * @param type
     * @throws SDKException
     */
    public void beep(int type) throws SDKException {
        int count;
        int frequency;
        int cycle;
        int time;
        cycle = 0;
        // Maps a preset to count, frequency, time and cycle; for example type 2 gives three
        // 200-unit tones at 2730 with cycle 200. Types outside 0..4 return without sending
        // anything, and types 0 and 1 keep cycle 0.
        switch (type) {
            case 0:
                count = 1;
                frequency = 4800;
                time = 100;
                break;
            case 1:
                count = 1;
                frequency = 2730;
                time = 300;
                break;
            case 2:
                count = 3;
                frequency = 2730;
                time = 200;
                cycle = 200;
                break;
            case 3:
                count = 2;
                frequency = 2730;
                time = 200;
                cycle = 200;
                break;
            case 4:
                count = 1;
                frequency = 4000;
                time = 3000;
                cycle = 100;
                break;
            default:
                return;
        }
        DeviceCommand.getInstance().setBlockParams(count,  frequency, time, cycle);
    }

	/**
	 * 自定义响声
	 * 
	 * @param count
	 * @param frequency
	 * @param time
	 * @param cycle
	 * @throws SDKException
	 */
	public void beepCustom(Context context, int count, int frequency, int time,
			int cycle) throws SDKException {
		// Beeper takes frequency before count, so the arguments are reordered relative to this
		// method's parameters.
		Beeper.getInstance().startBeep(context, frequency, count, time, cycle);
	}

	/**
	 * 自定义响声
	 * 
	 * @param context
	 * @param style （0、1、2、3、4）
	 */
	public void beep(Context context, int style) {
		int count;
		int frequency;
		int cycle;
		int time;
		cycle = 0;
		// Styles 0 to 3 use 2730, and style 4 overrides it to 4000. Unlike beep(int), style 0 here
		// also uses 2730 and style 4 keeps cycle 0.
		frequency = 2730;// 都为中频
		switch (style) {
		case 0:
			count = 1;
			time = 100;
			break;
		case 1:
			count = 1;
			time = 300;
			break;
		case 2:
			count = 3;
			cycle = 200;
			time = 200;
			break;
		case 3:
			count = 2;
			time = 200;
			cycle = 200;
			break;
		case 4:
			count = 1;
			frequency = 4000;// 高频
			time = 3000;
			break;
		default:
			return;
		}
		// Calls a six-argument Beeper overload with a trailing 3, while beepCustom(Context, ...)
		// uses the five-argument form.
		Beeper.getInstance().startBeep(context, frequency, count, time, cycle,
				3);
	}

	/**
	 * 设置指示灯状态
	 * 
	 * @param lightbyte
	 *            指示灯颜色参数 (0x08: 红灯， 0x04:黄灯， 0x02:绿灯， 0x01:蓝灯)
	 * @param operationbyte
	 *            指示灯操作 (0: 关闭， 1：开启，2：闪烁)
	 * @return
	 * @throws SDKException
	 */
	public boolean indicatorLight(byte lightbyte, byte operationbyte)
			throws SDKException {
		// Both bytes are passed unchanged. The INDICATOR_LIGHT_* constants below hold the
		// single-bit colour values and the operation codes 0 to 2.
		return DeviceCommand.getInstance().setStatusBytes(lightbyte,
				operationbyte);
	}

	/**
	 * Static, so it is shared by every thread. startBeep(long) sets it, and stopBeep or the worker
	 * thread's own exit clears it.
	 */
	private static boolean isBeep = false;

	/**
	 * Product data ids are single bits from 1 to 128. Bit 0x80 does not fit a signed byte, so
	 * PRODUCT_KSN3 is written as -128.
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

	/**
	 * 开启蜂鸣器
	 * 
	 * @param time
	 *            响铃总时长
	 */
	public void startBeep(long time) {
		final int frequency = 3000;
		final int cycle = 100;
		// Each loop pass asks for one 100-unit tone with cycle 100, so the total is divided by 200
		// and truncated. For example, time 1000 gives 5 passes, and any time under 200 gives 0, so
		// the thread only clears the flag.
		final int count = (int) (time / 200);
		isBeep = true;
		// The loop runs on a new thread, so the caller returns at once. isBeep is checked before
		// each request, so stopBeep takes effect between passes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < count; i++) {
					if (isBeep) {
						try {
							DeviceCommand.getInstance().setBlockParams(1,  frequency, 100, cycle);
						} catch (SDKException e) {
							// A failed request is only printed, and the loop goes on to the next
							// pass.
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
				isBeep = false;
			}
		}).start();
	}

	/**
	 * 开启蜂鸣器
	 * 
	 * @param context
	 * @param duration
	 *            响铃总时长
	 */
	public void startBeep(Context context, long duration) {
		final int frequency = 2730; // 中频
		final int cycle = 100; // 响100，停100
		// Uses the same 200-per-pass arithmetic: duration 1000 gives count 5, each pass being a
		// 100 tone and a 100 interval.
		final int count = (int) (duration / 200);
		Log.d("", " context " + context + " hz " + frequency + " count "
				+ count + " time " + 100 + "   interval " + cycle);
		// No thread or isBeep flag is involved here; this beep is ended by Beeper.stopBeep, which
		// stopBeep calls.
		Beeper.getInstance().startBeep(context, frequency, count, 100L, (long) cycle);
	}

	/**
	 * 停止蜂鸣器
	 * 
	 * @comment 1, 需要在使用完，释放掉资源。
	 */
	public void stopBeep() {
		// Clearing the flag ends the startBeep(long) worker at its next check, and Beeper.stopBeep
		// ends a Context-based beep, so one call covers both kinds.
		isBeep = false;
		Beeper.getInstance().stopBeep();
	}

	/**
	 * 当前按钮电池电量
	 * 
	 * @return
	 * @throws SDKException
	 */
	public String buttonBatteryVoltage() throws SDKException {
		// Voltage channel 0 is read here and channel 1 by lithiumBatteryVoltage.
		return DeviceCommand.getInstance().readVoltage(0);
	}

	/**
	 * 当前锂电池电量
	 * 
	 * @return
	 * @throws SDKException
	 */
	public String lithiumBatteryVoltage() throws SDKException {
		return DeviceCommand.getInstance().readVoltage(1);
	}

	/**
	 * Cache of device info. getDeviceInfo fills it on first use, and getDeviceInfoTest replaces it
	 * after an update.
	 */
	public DeviceInfo deviceInfo = null;

	/**
	 * 获取固件信息
	 * 
	 * @throws SDKException
	 */
	public DeviceInfo getDeviceInfo() throws SDKException {
		Log.d("TerminalManager.class", "getDeviceInfo()-----------------------------");
		// Only a null cache triggers a device query. Later calls return the stored object until
		// getDeviceInfoTest replaces it, and a null result from the query means the next call asks
		// again.
		if (deviceInfo == null) {
			deviceInfo = DeviceCommand.getInstance().getDeviceInfo();
		}
		return deviceInfo;
	}

	/**
	 * 获取固件信息
	 * 
	 * @throws SDKException
	 */
	public DeviceInfo getDeviceInfoNotLogin() throws SDKException {
		Log.d("TerminalManager.class", "getDeviceInfoNotLogin()-----------------------------");
		// Always queries the device and never touches the cache. updateK21APPorSys uses it to read
		// the firmware version while in bootloader mode.
		return DeviceCommand.getInstance().getDeviceInfoExt();

	}

	/**
	 * 更新APP软件
	 * 
	 * @param is
	 *            APP数据流
	 */
	public void updateApp(InputStream is, OnUpdateCallback listener) {
		// Progress and outcome arrive only through the listener. updateK21APPorSys relies on
		// onError or onEndUpdate to clear its updating flag.
		DeviceCommand.getInstance().updateFirmwareWithRetry(is, listener);
	}

	public void downloadFile(String type, InputStream is,
			OnUpdateCallback listener) {

		DeviceCommand.getInstance().updateNamedFirmware(type, is, listener);

	}

	/**
	 * 更新系统
	 * 
	 * @throws SDKException
	 */
	public int updateSystem() throws SDKException {
		return DeviceCommand.getInstance().getBatteryLevel();
	}

	public boolean reset() throws SDKException {
		return DeviceCommand.getInstance().reboot();
	}

	public void cleanSafe() throws SDKException {
		 DeviceCommand.getInstance().shutdown();
	}

	public String getCheckNumber() throws SDKException {
		return DeviceCommand.getInstance().readHexData();
	}

	public String check(String hex) throws SDKException {
		return DeviceCommand.getInstance().sendHexCommand(hex);
	}

	public String lockOnline(byte[] s) throws SDKException {
		return DeviceCommand.getInstance().lockOnline(s);
	}

	public byte[] k21Encrypt(byte[] s) throws SDKException {

		return DeviceCommand.getInstance().encryptWithK21(s);
	}

	public Map<String, byte[]> getInfo1(String page, String id)
			throws SDKException, IOException {
		return DeviceCommand.getInstance().readDeviceParams(page, id);
	}

	public String veriyUnLock(byte[] s, byte[] one) throws SDKException,
			IOException {
		return DeviceCommand.getInstance().verifyData(s, one);
	}

	/**
	 * 解锁K21直通指令带算法参数选择
	 * 
	 * @return
	 * @throws SDKException
	 * @throws IOException
	 */
	public String veriyUnLockForAlg(byte[] s, byte[] one, byte alg)
			throws SDKException, IOException {
		return DeviceCommand.getInstance().verifyUnlockAlg(s, one, alg);
	}

	public byte[] transmission(byte[] b) throws SDKException, IOException {
		return DeviceCommand.getInstance().transmitRaw(b);
	}

	public boolean setProductCmd(byte id, String value) throws SDKException {
		// Id 0x01 equals PRODUCT_SN, so a request to write the serial number returns false without
		// contacting the device.
		if (id == 0x01)
			return false;
		return DeviceCommand.getInstance().setTextData(id, value);
	}

	public String getProductCmd(byte id) throws SDKException {
		return DeviceCommand.getInstance().readTextData(id);
	}

	public boolean changeRTS_Test() throws SDKException {
		return DeviceCommand.getInstance().checkStatus();
	}

	public boolean setAutoRunCheckself(int b) throws SDKException {
		return DeviceCommand.getInstance().enableFeature(b);
	}

	public boolean setAutoRunApp(int b) throws SDKException {
		return DeviceCommand.getInstance().disableFeature(b);
	}

	public boolean formatSystemFile() throws SDKException {
		return DeviceCommand.getInstance().clearFeatures();
	}

	/** 非法事件 */
	public static final String SAFEMODE_NO_SECURITY_ATTACK = "No security attack";
	public static final String SAFEMODE_HARDWARE_SECURITY_ATTACK = "Hardware security attack";
	public static final String SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK = "Security register value error";
	public static final String SAFEMODE_FILE_CHECK_ATTACK = "File check error";
	public static final String SAFEMODE_UNKNOWN_STATE = "Unknown state";

	public String getSafeMode() throws SDKException {
		// Mode codes 0 to 3 map to the SAFEMODE_* strings, and any other code gives
		// SAFEMODE_UNKNOWN_STATE.
		switch (DeviceCommand.getInstance().getMode()) {
		case 0:
			return SAFEMODE_NO_SECURITY_ATTACK;
		case 1:
			return SAFEMODE_HARDWARE_SECURITY_ATTACK;
		case 2:
			return SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK;
		case 3:
			return SAFEMODE_FILE_CHECK_ATTACK;
		}
		return SAFEMODE_UNKNOWN_STATE;

	}

	/**
	 * These values match the preset numbers 0..4 accepted by both beep methods.
	 */
	public static final int BEEP_MODE_NORMAL = 0;
	public static final int BEEP_MODE_SUCCESS = 1;
	public static final int BEEP_MODE_FAILURE = 2;
	public static final int BEEP_MODE_INTERVAL = 3;
	public static final int BEEP_MODE_ERROR = 4;

	/**
	 * Set when an image transfer starts, and cleared by oneStepUpdateK21's finally block or by
	 * getDeviceInfoTest.
	 */
	private boolean onUpdateK21 = false;

	public boolean isOnUpdateK21() {
		return onUpdateK21;
	}

	public static final byte INDICATOR_LIGHT_COLOR_BULE = 0x01;
	public static final byte INDICATOR_LIGHT_COLOR_GREEN = 0x02;
	public static final byte INDICATOR_LIGHT_COLOR_YELLOW = 0x04;
	public static final byte INDICATOR_LIGHT_COLOR_RED = 0x08;

	public static final byte INDICATOR_LIGHT_OPERATION_CLOSE = 0;
	public static final byte INDICATOR_LIGHT_OPERATION_OPEN = 1;
	public static final byte INDICATOR_LIGHT_OPERATION_TWINKLE = 2;

	/**
	 * 从byte数组装换成io
	 * 
	 * @param s
	 *            byte数组
	 * @return
	 */
	public static final InputStream byte2Input(byte[] s) {
		return new ByteArrayInputStream(s);
	}

	/**
	 * 从Io流转成byte数组
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static final byte[] input2byte(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] b = new byte[100];
		int i = 0;
		// Copies the stream in 100-byte chunks until read returns 0 or -1; an empty stream yields
		// an empty array.
		while ((i = is.read(b, 0, b.length)) > 0) {
			out.write(b, 0, i);
		}
		return out.toByteArray();
	}

	/**
	 * 集成了升级操作
	 * 
	 * @param is
	 * @return
	 */
	public boolean oneStepUpdateK21(InputStream is) {
		// A null stream returns false at once, before any power cycle.
		if (is == null)
			return false;
		byte[] b = null;
		try {
			// The stream is read into memory so that each retry can get a fresh stream from the
			// same bytes. If reading fails, b stays null, byte2Input then throws inside the try
			// below, and the method returns false.
			b = input2byte(is);// 确保原始流升级多次情况下有效，这里先进转成byte数组
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		boolean upResult = false;
		try {
			// Makes up to 15 attempts, with indices 0..14. updateK21APPorSys treats index 14 as
			// the last attempt and only then calls exitUpdateModel after a failed check or
			// transfer.
			for (int i = 0; i < 15; i++) {
				upResult = updateK21APPorSys(byte2Input(b), i);// 每次重试都用新的流
				if (upResult) {
					break;
				} else {
					Log.i(TAG, "update failed-- times  i:" + i);
				}
			}
			Log.d(TAG, "update result:" + upResult);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, failure and exception alike.
			onUpdateK21 = false;
		}

		return upResult;
	}

	/**
	 * 升级K21
	 * 
	 * @param is
	 * @return
	 */
	private boolean updateK21APPorSys(InputStream is, int i) {
		try {
			Log.d(TAG, "升级开始:" + System.currentTimeMillis());
			// Power-cycles the K21 and requests bootloader mode, then returns after fixed waits
			// without reading a reply; the version check below is what confirms the mode.
			enterIntoUpdateModel();

			boolean is_BOOT = false;
			try {
				DeviceInfo deviceInfo = TerminalManager.getInstance()
						.getDeviceInfoNotLogin();
				// The bootloader counts as reached only when the reported firmware version starts
				// with "Boot."; otherwise this attempt returns false.
				if (deviceInfo.getFirmwareVersion().startsWith("Boot.")) {
					is_BOOT = true;
				}
			} catch (SDKException e) {
				e.printStackTrace();
				Log.e("TerminalManager", "切换失败，没有进入蓝灯模式:");
				is_BOOT = false;
				if (i == 14) {
					exitUpdateModel();
				}
				return false;
			}
			if (!is_BOOT) {
				Log.e("TerminalManager", "切换失败，没有进入蓝灯模式");
				if (i == 14) {
					exitUpdateModel();
				}
				return false;
			}

			onUpdateK21 = true;
			// Both fields are reset before updateApp so that the previous attempt's values cannot
			// end the wait below early or count as success.
			updating = true;
			updateResult = false;
			updateApp(is, new OnUpdateCallback() {

				@Override
				public void onError(String exception, String message) {
					Log.e(TAG, "升级应用出现错误");
					updateResult = false;
					updating = false;
				}

				@Override
				public void onProgress(int value) {
					Log.d(TAG, "升级进度:" + value);

				}

				@Override
				public void onEndUpdate(boolean s) {
					// On success the callback itself leaves update mode; on failure the K21 stays
					// as it is for the next attempt.
					if (s) {
						exitUpdateModel();
					}
					updateResult = s;
					updating = false;
					Log.d(TAG, "文件传输结果:" + s);
				}
			});

			// Polls every 500 ms with no time limit, returning only after onError or onEndUpdate
			// clears updating.
			while (updating) {
				SystemClock.sleep(500);
				Log.d(TAG, "updating。。。。。。。。。。");
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!updateResult) {
				if (i == 14) {
					exitUpdateModel();// 增加这一行防止升级失败时一直处于蓝灯模式
				}
				return false;
			}
			// The attempt succeeds only if device info can be read after the transfer; a completed
			// transfer followed by failed reads still returns false.
			updateResult = readK21Info();
			Log.d(TAG, "xx:" + updateResult);
			Log.d(TAG, "升级结束:" + System.currentTimeMillis());
			return updateResult;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "更新K21发生异常", e);
		}
		return false;
	}

	/**
	 * Restores the normal baud rate first, then power-cycles the K21 with 1 s pauses, using its
	 * own K21GpioController rather than mGpio.
	 */
	private void resetModel() {
		Transfer.getInstance().setNormalBaudrateModel();
		K21GpioController k21gpio = new K21GpioController();
		k21gpio.K21PowerOff();// 这里要掉电，让k21进行为normal模式下
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		k21gpio.K21PowerOn();
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取K21信息
	 * 
	 * @return
	 */
	private boolean readK21Info() {
		// Makes up to 10 reads spaced 1 s apart, so it waits about 10 s before returning false.
		for (int j = 0; j < 10; j++) {
			boolean do_res = getDeviceInfoTest();
			Log.d(TAG, "读取到K21信息:" + do_res + " j:" + j);
			if (do_res) {
				Log.d(TAG, "成功读取到k21信息");
				return true;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 测试getDeviceInfo接口
	 */
	public boolean getDeviceInfoTest() {
		try {
			onUpdateK21 = false;
			DeviceInfo deviceInfo = DeviceCommand.getInstance().getDeviceInfo();
			if (deviceInfo == null)
				return false;
			// A successful read replaces the cache, so getDeviceInfo then returns the post-update
			// info.
			this.deviceInfo = deviceInfo;
			return true;
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}

	}

	private K21GpioController mGpio = null;

	/**
	 * mGpio is created only here, and exitUpdateModel uses it directly, so this method must have
	 * run before exitUpdateModel is called.
	 */
	public void enterIntoUpdateModel() {
		if (mGpio == null) {
			mGpio = new K21GpioController();
		}
		// 打开串口
		Transfer.getInstance().connect(1500000);
		// 上电复位
		mGpio.K21PowerOff();
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mGpio.K21PowerOn();
		// 发送进入bootloader模式的命令
		for (int i = 0; i < 10; i++) {
			// The request is written ten times at 30 ms intervals right after power-on; a failed
			// write is only printed.
			byte[] data = "SUDO".getBytes();
			try {
				Transfer.getInstance().write(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 回复过来蓝灯答应给它一定的时间
		try {
			Thread.sleep(3000);// 等待3秒让K21配置成蓝灯模式
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void exitUpdateModel() {
		try {
			// The whole exit sequence takes about 4 s: wait 1 s, power off, wait 1 s, power on,
			// wait 2 s, then restore the normal baud rate.
			Thread.sleep(1000);// 等待一段时间才可以给K21下电
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 下电 上电复位
		mGpio.K21PowerOff();
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mGpio.K21PowerOn();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 复位波特率
		Transfer.getInstance().setNormalBaudrateModel();
	}

	/**
	 * Both fields are shared between updateK21APPorSys and its update callback.
	 */
	private boolean updating = true;
	private boolean updateResult = false;
	public static final byte CLIENT_VERSION_ICBC = 0x01;
	public static final byte CLIENT_VERSION_RCC = 0x02;
	public static final byte CLIENT_VERSION_LKL = 0x03;
	public static final byte CLIENT_VERSION_CCB = 0x04;
	public static final byte CLIENT_VERSION_BOC = 0x05;
	public static final byte CLIENT_VERSION_MSA = 0x06;
	public static final byte CLIENT_VERSION_ESP = 0x07;
	/**
	 * 0xFF is above the signed byte range, so the cast stores it as -1.
	 */
	public static final byte CLIENT_VERSION_DEFAULT = (byte) 0xFF;

	public byte getAppClientVersion() throws SDKException {
		byte result = DeviceCommand.getInstance().getStatusByte();
		return result;
	}

	public boolean setAppClientVersion(byte version) {
		boolean result = false;
		try {
			result = DeviceCommand.getInstance().setStatusByte(version);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean setSystemTime(String time) throws SDKException {
		return DeviceCommand.getInstance().setSerialNumber(time);
	}

	public String getSystemTime() throws SDKException {
		return DeviceCommand.getInstance().getTerminalId();

	}

	public String getSafeGpioValue() throws SDKException {
		return DeviceCommand.getInstance().getHardwareId();
	}

	public byte isSafeMode() throws SDKException {
		return DeviceCommand.getInstance().getSecurityStatus();
	}

	public boolean setBaudrate(int baud) throws SDKException {
		return DeviceCommand.getInstance().isValidFlag(baud);
	}

	public byte[] echo1(byte[] data) throws SDKException {
		return DeviceCommand.getInstance().exchangeData(data);
	}

	public byte[] echo2(byte lenth) throws SDKException {
		return DeviceCommand.getInstance().readDataByType(lenth);
	}

	public byte[] penetrate(byte[] data) throws SDKException {
		return DeviceCommand.getInstance().exchangeLLVAR(data);
	}

	public CertificateHashResult getAgencyCertificateHashValue()
			throws SDKException {
		return DeviceCommand.getInstance().getCertificateHash();
	}

	public boolean setAgencyCertificateHashValue(byte[] hashValue)
			throws SDKException {
		return DeviceCommand.getInstance().verifyCertificate(hashValue);
	}

	public byte[] getToolingFlag() throws SDKException {
		return DeviceCommand.getInstance().readKeyData();
	}

	public int getAvailableSecureSpace() throws SDKException {
		// The raw bytes from readSecureData are converted to an int by BytesUtil.bytesToInt.
		return BytesUtil.bytesToInt(DeviceCommand.getInstance()
				.readSecureData());
	}

}
