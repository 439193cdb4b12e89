/*
 * Singleton front end for terminal functions. Most methods pass their arguments straight to b.a()
 * and return its result. The beep calls come in two kinds: overloads without a Context go through
 * b.a(), and overloads with a Context go through Beeper. Both kinds use the same mode table to
 * pick count, frequency, duration and interval. A firmware update retries up to 15 times. Each try
 * power-cycles the chip over GPIO, sends "SUDO" to enter update mode, streams the package through
 * updateApp, and polls the shared flags that the callback sets. It then waits for the device to
 * answer again.
 */
package com.evretec.smartposapi.terminal;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.evretec.command.Transfer;
import com.evretec.command.c_2;
import com.evretec.command.k.b;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.device.Beeper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class TerminalManager {
	private final String TAG = TerminalManager.class.getSimpleName();
	private static TerminalManager self = null;

	public static TerminalManager getInstance() {
		if (self == null) {
			self = new TerminalManager();
		}
		return self;
	}

	/**
	 * Shared between updateK21APPorSys and its update callback. The callback clears updating and
	 * sets updateResult, and the calling thread polls them.
	 */
	private boolean updating = true;
	private boolean updateResult = false;

	private TerminalManager() {

	}

	/**
	 * 获取机器的出厂序列号
	 * 
	 * @return 机器的出厂序列号
	 * @throws SDKException
	 */
	public String getSN() throws SDKException {
		// Same request as getProductCmd(PRODUCT_SN).
		return b.a().a(PRODUCT_SN);
	}

	/**
	 * 获取硬件信息
	 * 
	 * @return 硬件信息
	 * @throws SDKException
	 */
	public byte[] getHardwareInfo() throws SDKException {
		return b.a().a_5();
	}

	/**
	 * 设置硬件信息
	 * 
	 * @param data
	 *            硬件信息
	 * @return true->成功 false->失败
	 * @throws SDKException
	 */
	public boolean setHardwareInfo(byte[] data) throws SDKException {
		return b.a().a(data);
	}

	/**
	 * 蜂鸣器控制
	 * 
	 * @param count
	 *            蜂鸣器响的次数
	 * @param frequency
	 *            蜂鸣器频率
	 * @param time
	 *            蜂鸣器响的时间
	 * @param interval
	 *            蜂鸣器响的时间间隔
	 * @throws SDKException
	 */
	public void beepCustom(int count, int frequency, int time, int interval) throws SDKException {
		b.a().a(count, frequency, time, interval);
	}

	public static final int BEEP_MODE_NORMAL = 0;// 正常提示音
	public static final int BEEP_MODE_SUCCESS = 1;// 业务完成
	public static final int BEEP_MODE_FAILURE = 2;
	public static final int BEEP_MODE_INTERVAL = 3;
	public static final int BEEP_MODE_ERROR = 4;// 错误提示音

	/**
	 * Starts from defaults and overrides them per mode. BEEP_MODE_NORMAL keeps frequency 4800.
	 * BEEP_MODE_FAILURE, for example, asks for 3 beeps at 2730 with time 200 and interval 200. An
	 * unknown mode returns without sounding anything.
	 */
	public void beep(int mode) throws SDKException {
		int interval = 0;
		int count = 1;
		int time = 100;
		int frequency = 4800;
		switch (mode) {
		case BEEP_MODE_NORMAL:
			count = 1;
			time = 100;
			break;
		case BEEP_MODE_SUCCESS:
			count = 1;
			frequency = 2730;
			interval = 0;
			time = 300;
			break;
		case BEEP_MODE_FAILURE:
			count = 3;
			frequency = 2730;
			interval = 200;
			time = 200;
			break;
		case BEEP_MODE_INTERVAL:
			count = 2;
			interval = 200;
			time = 200;
			frequency = 2730;
			break;
		case BEEP_MODE_ERROR:
			count = 1;
			time = 3000;
			frequency = 4000;
			interval = 100;
			break;
		default:
			return;
		}
		b.a().a(count, frequency, time, interval);
	}

	

	/**
	 * 蜂鸣器控制
	 * 
	 * @param mContext
	 *            context
	 * @param count
	 *            蜂鸣器响的次数
	 * @param frequency
	 *            蜂鸣器频率
	 * @param time
	 *            蜂鸣器响的时间
	 * @param interval
	 *            蜂鸣器响的时间间隔
	 * @throws SDKException
	 */
	public void beepCustom(Context mContext, int count, int frequency, int time, int interval) throws SDKException {
		// Beeper takes frequency before count, which is the reverse of this method's own parameter
		// order.
		Beeper.getInstance().startBeep(mContext, frequency, count, time, interval);
	}

	
	/**
	 * 按模式鸣叫
	 * 
	 * @param mContext
	 *            context
	 * @param mode
	 *            提示音模式
	 * @throws SDKException
	 */
	public void beep(Context mContext, int mode) throws SDKException {
		// Same mode table as beep(int), but the frequency is 3000 for every mode except
		// BEEP_MODE_ERROR, which uses 4000. Unknown modes return silently.
		int interval = 0;
		int count = 1;
		int time = 100;
		int frequency = 3000;
		switch (mode) {
		case BEEP_MODE_NORMAL:
			count = 1;
			time = 100;
			frequency = 3000;
			break;
		case BEEP_MODE_SUCCESS:
			count = 1;
			frequency = 3000;
			interval = 0;
			time = 300;
			break;
		case BEEP_MODE_FAILURE:
			count = 3;
			frequency = 3000;
			interval = 200;
			time = 200;
			break;
		case BEEP_MODE_INTERVAL:
			count = 2;
			interval = 200;
			time = 200;
			frequency = 3000;
			break;
		case BEEP_MODE_ERROR:
			count = 1;
			time = 3000;
			frequency = 4000;
			interval = 100;
			break;
		default:
			return;
		}
		Beeper.getInstance().startBeep(mContext, frequency, count, time, interval);
	}

	/**
	 * 指示灯操作
	 * 
	 * @param lightCode
	 *            指示灯颜色,
	 *            <ul>
	 *            <li>INDICATOR_LIGHT_COLOR_BULE
	 *            <li>INDICATOR_LIGHT_COLOR_GREEN
	 *            <li>INDICATOR_LIGHT_COLOR_YELLOW
	 *            <li>INDICATOR_LIGHT_COLOR_RED
	 *            </ul>
	 * @param modeCode
	 *            操作类型,
	 *            <ul>
	 *            <li>INDICATOR_LIGHT_OPERATION_CLOSE
	 *            <li>INDICATOR_LIGHT_OPERATION_OPEN
	 *            <li>INDICATOR_LIGHT_OPERATION_TWINKLE
	 *            </ul>
	 * @return true->成功 false->失败
	 * @throws SDKException
	 */
	public boolean indicatorLight(byte lightCode, byte modeCode) throws SDKException {
		return b.a().a(lightCode, modeCode);
	}

	/**
	 * Static flag shared by the startBeep worker thread and stopBeep. Clearing it stops the loop
	 * before its next beep.
	 */
	private static boolean isBeep = false;

	/**
	 * 启动机器重复鸣叫,可调用stopBeep()提前停止
	 * 
	 * @param time
	 *            鸣叫总时长，单位毫秒
	 */
	public void startBeep(final long time) {
		final int frequency = 3000;
		final int interval = 100;
		// Integer division truncates. For example, time 1000 gives 5 beeps, and time 150 gives 0
		// beeps, so the thread ends at once.
		final int count = (int) (time / 200);
		isBeep = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < count; i++) {
					// Checked before each beep, so stopBeep takes effect at the next iteration and
					// does not interrupt a beep already in progress.
					if (isBeep) {
						try {
							b.a().a(1, frequency, 100, interval);
						} catch (SDKException e) {
							e.printStackTrace();
						}
					} else {
						break;
					}

				}
				// Cleared on normal completion too, so a later stopBeep finds nothing running.
				isBeep = false;
			}
		}).start();
	}

	/**
	 * 启动机器重复鸣叫,可调用stopBeep()提前停止
	 * 
	 * @param time
	 *            鸣叫总时长，单位毫秒
	 */
	public void startBeep(Context mContext, long time) {
		final int frequency = 2730;
		final int interval = 100;
		// Only count depends on time. Duration and interval are passed to Beeper as fixed 100L
		// values, and isBeep is not set here.
		final int count = (int) (time / 200);
		Log.d("", new StringBuilder().append(" context ").append(mContext).append("").append(frequency).append(" count ")
				.append(count).append(" time ").append(100).append("   interval ").append(interval).toString());
		Beeper.getInstance().startBeep(mContext, frequency, count, 100L, 100L);

	}

	/**
	 * 停止鸣叫
	 */
	public void stopBeep() {
		// Clears the thread flag and also stops Beeper, so it covers both startBeep overloads.
		isBeep = false;
		Beeper.getInstance().stopBeep();
	}

	/**
	 * Each product field is a single bit from 0x01 to 0x80.
	 */
	public static final byte PRODUCT_SN = 0x01;// 生产序列号
	public static final byte PRODUCT_PN = 0x02;// 产品编号
	public static final byte PRODUCT_CSN = 0x04;// 客户序列号
	public static final byte PRODUCT_RFU = 0x08;// 保留
	public static final byte PRODUCT_KSN = 0x10;
	public static final byte PRODUCT_KSN1 = 0x20;
	public static final byte PRODUCT_KSN2 = 0x40;
	/**
	 * 0x80 exceeds the byte range, so the cast makes it -128.
	 */
	public static final byte PRODUCT_KSN3 = (byte) 0x80;

	/**
	 * 指示灯颜色 bit0-蓝色(Blue)
	 */
	public static final byte INDICATOR_LIGHT_COLOR_BULE = 0x01;
	/**
	 * 指示灯颜色 bit1-绿色(Green)
	 */
	public static final byte INDICATOR_LIGHT_COLOR_GREEN = 0x02;
	/**
	 * 指示灯颜色 bit2-黄色(Yellow)
	 */
	public static final byte INDICATOR_LIGHT_COLOR_YELLOW = 0x04;
	/**
	 * 指示灯颜色 bit3-红色(Red)
	 */
	public static final byte INDICATOR_LIGHT_COLOR_RED = 0x08;

	/**
	 * 指示灯操作 关闭
	 */
	public static final byte INDICATOR_LIGHT_OPERATION_CLOSE = 0x00;
	/**
	 * 指示灯操作 打开
	 */
	public static final byte INDICATOR_LIGHT_OPERATION_OPEN = 0x01;
	/**
	 * 指示灯操作 闪烁
	 */
	public static final byte INDICATOR_LIGHT_OPERATION_TWINKLE = 0x02;

	/**
	 * 读取按键电池电压
	 * 
	 * @return 按键电池电压
	 * @throws SDKException
	 */
	public String buttonBatteryVoltage() throws SDKException {
		return b.a().a(0);
	}

	/**
	 * 读取锂电池电压
	 * 
	 * @return 锂电池电压
	 * @throws SDKException
	 */
	public String lithiumBatteryVoltage() throws SDKException {
		return b.a().a(1);
	}
	
	/**
	 * 获取设备信息
	 * 
	 * @return 设备信息
	 * @throws SDKException
	 */
	public DeviceInfo getDeviceInfo() throws SDKException {
		Log.d("TerminalManager.class", "getDeviceInfo()-----------------------------");
		return b.a().a_3();
	}

	/**
	 * 下载应用程序
	 * 
	 * @param inStream
	 *            应用程序输入流
	 * @param onUpdateCallback
	 *            下载回调接口
	 */
	public void updateApp(InputStream inStream, OnUpdateCallback onUpdateCallback) {
		b.a().b(inStream, onUpdateCallback);
	}

	/**
	 * 下载文件
	 * 
	 * @param filePath
	 *            文件全路径名
	 * @param inStream
	 *            文件数据流
	 * @param onUpdateCallback
	 *            下载回调接口
	 */
	public void downloadFile(String filePath, InputStream inStream, OnUpdateCallback onUpdateCallback) {
		b.a().a(filePath, inStream, onUpdateCallback);
	}
	

	/**
	 * 更新系统
	 * 
	 * @return 更新结果码
	 * @throws SDKException
	 */
	public int updateSystem() throws SDKException {
		return b.a().c();
	}

	/**
	 * 重置终端
	 * 
	 * @return true成功 false失败
	 * @throws SDKException
	 */
	public boolean reset() throws SDKException {
		return b.a().b();
	}

	/**
	 * 清除安全锁定状态
	 * 
	 * @throws SDKException
	 */
	public void cleanSafe() throws SDKException {
		b.a().a_8();
	}

	/**
	 * 获取校验请求值
	 * 
	 * @return 请求值
	 * @throws SDKException
	 */
	public String getCheckNumber() throws SDKException {
		return b.a().a_9();
	}

	/**
	 * 发送校验返回值给终端
	 * 
	 * @param passWord
	 *            校验返回值
	 * @return 终端返回结果
	 * @throws SDKException
	 */
	public String check(String passWord) throws SDKException {
		return b.a().a(passWord);
	}

	/**
	 * 二级管理，远程指定K21锁定
	 * 
	 * @param remoteOrder
	 *            二级管理-远程指令
	 * @return 终端二级管理请求数据
	 * @throws SDKException
	 */
	public String lockOnline(byte[] remoteOrder) throws SDKException {
		return b.a().a_10(remoteOrder);
	}

	/**
	 * K21加密接口
	 * 
	 * @param data
	 *            待加密数据
	 * @return 加密后的数据
	 * @throws SDKException
	 */
	public byte[] k21Encrypt(byte[] data) throws SDKException {
		return b.a().a_11(data);
	}

	/**
	 * 二级管理接口，获取tid和终端二级管理请求数据
	 * 
	 * @param tid
	 * @param sign
	 *            签名数据
	 * @return 终端二级管理请求数据
	 * @throws SDKException
	 * @throws IOException
	 */
	public Map<String, byte[]> getInfo1(String tid, String sign) throws SDKException, IOException {

		return b.a().a(tid, sign);
	}

	/**
	 * 二级管理的解锁接口
	 * 
	 * @param encryptData
	 *            请求数据
	 * @param remoteParam
	 *            服务器响应数据
	 * @return 终端二级管理锁定状态
	 * @throws SDKException
	 * @throws IOException
	 */
	public String veriyUnLock(byte[] encryptData, byte[] remoteParam) throws SDKException, IOException {
		return b.a().a(encryptData, remoteParam);
	}

	public String veriyUnLockForAlg(byte[] encryptData, byte[] remoteParam, byte ctrlByte)
			throws SDKException, IOException {
		return b.a().a(encryptData, remoteParam, ctrlByte);
	}

	public static final byte CLIENT_VERSION_ICBC = 0x01;
	public static final byte CLIENT_VERSION_RCC = 0x02;
	public static final byte CLIENT_VERSION_LKL = 0x03;
	public static final byte CLIENT_VERSION_CCB = 0x04;
	/**
	 * The cast turns 0xff into -1.
	 */
	public static final byte CLIENT_VERSION_DEFAULT = ((byte) 0xff);

	/**
	 * 通用数据透传接口
	 * 
	 * @param byteData
	 *            传输的数据
	 * @return 终端返回数据
	 * @throws SDKException
	 * @throws IOException
	 */
	public byte[] transmission(byte[] byteData) throws SDKException, IOException {
		return b.a().b(byteData);
	}

	public boolean setProductCmd(byte dataType, String value) throws SDKException {
		// 生产序列号不允许设置
		if (dataType == PRODUCT_SN) {
			return false;
		}
		return b.a().a(dataType, value);
	}

	public String getProductCmd(byte dataType) throws SDKException {
		return b.a().a(dataType);
	}

	public boolean changeRTS_Test() throws SDKException {
		return b.a().c_3();
	}

	public boolean setAutoRunCheckself(int mode) throws SDKException {
		return b.a().a_12(mode);
	}

	public boolean setAutoRunApp(int mode) throws SDKException {
		return b.a().b(mode);
	}

	public boolean formatSystemFile() throws SDKException {
		return b.a().d();
	}

	public static final String SAFEMODE_NO_SECURITY_ATTACK = "No security attack";// 0
	public static final String SAFEMODE_HARDWARE_SECURITY_ATTACK = "Hardware security attack";// 1
	public static final String SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK = "Security register value error";// 2
	public static final String SAFEMODE_FILE_CHECK_ATTACK = "File check error";// 3
	public static final String SAFEMODE_UNKNOWN_STATE = "Unknown state";

	// 安全模式开关
	public static final int MODEOPEN = 0x1;
	public static final int MODECLOSE = 0x2;

	// 安全模式状态
	public static final int OPENSAFEMODE = 0x1;
	public static final int CLOSESAFEMODE = 0x0;

	/**
	 * 获取安全攻击状态
	 * 
	 * @return 状态描述
	 */
	public String getSafeMode() throws SDKException {
		// Codes 0 to 3 map to the strings above. Any other value leaves SAFEMODE_UNKNOWN_STATE.
		int ret = b.a().d_3();
		String state = SAFEMODE_UNKNOWN_STATE;
		switch (ret) {
		case 0:
			state = SAFEMODE_NO_SECURITY_ATTACK;
			break;
		case 1:
			state = SAFEMODE_HARDWARE_SECURITY_ATTACK;
			break;
		case 2:
			state = SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK;
			break;
		case 3:
			state = SAFEMODE_FILE_CHECK_ATTACK;
			break;

		}
		return state;
	}

	/**
	 * 获取安全模式状态
	 * 
	 * @return 状态值
	 */
	public byte isSafeMode() throws SDKException {
		return b.a().b_6();
	}


	/**
	 * Set to true once an update attempt has confirmed boot mode. The finally block in
	 * oneStepUpdateK21 resets it on every path.
	 */
	private boolean onUpdateK21 = false;

	public boolean isOnUpdateK21() {
		return onUpdateK21;
	}

	public static final InputStream byte2Input(byte[] buf) {
		return new ByteArrayInputStream(buf);
	}

	/**
	 * Reads in 100-byte chunks until read returns zero or -1. The stream is not closed here.
	 */
	public static final byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		return swapStream.toByteArray();
	}

	/**
	 * 蓝灯模式升级K21内部应用和系统程序，最多尝试15次
	 * 
	 * @param inStream
	 *            升级包的输入流
	 * @return 升级结果
	 */
	public boolean oneStepUpdateK21(InputStream inStream) {
		if (inStream == null) {
			return false;
		}

		// This local shadows the field of the same name. The field is the one the update callback
		// writes.
		boolean updateResult = false;
		byte[] data = null;
		try {
			// If reading fails, data stays null. byte2Input(null) then throws NullPointerException
			// inside the loop, and the outer catch returns false.
			data = input2byte(inStream);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			for (int i = 0; i < 15; i++) {
				// A fresh stream over the same bytes is built for every attempt, because each
				// attempt consumes its stream. The index lets the last attempt, 14, leave update
				// mode on failure.
				boolean result = updateK21APPorSys(byte2Input(data), i);
				if (result == true) {
					updateResult = true;
					break;
				}
				Log.i(TAG, "update failed-- times  i:" + i);
			}

			Log.d(TAG, "update result:" + updateResult);
			return updateResult;
		} catch (Exception e) {
			e.printStackTrace();
			return updateResult;
		} finally {
			onUpdateK21 = false;
		}
	}

	private boolean updateK21APPorSys(InputStream inStream, int timeCount) {
		try {
			Log.d(TAG, "" + System.currentTimeMillis());
			enterIntoUpdateModel();
			try {
				// A firmware version beginning with "Boot." is taken as proof that the device is
				// in update mode. Earlier attempts do not exit the mode, because the next attempt
				// power-cycles the chip anyway.
				if (!getInstance().getDeviceInfo().getFirmwareVersion().startsWith("Boot.")) {
					Log.e("TerminalManager", "切换失败，没有进入蓝灯模式");
					if (timeCount == 14) {
						exitUpdateModel();
					}
					return false;
				}
			} catch (SDKException e) {
				e.printStackTrace();
				Log.e("TerminalManager", "切换失败，没有进入蓝灯模式:");
				if (timeCount == 14) {
					exitUpdateModel();
				}
				return false;
			}
			onUpdateK21 = true;
			// Both flags are reset before updateApp, so stale values from an earlier attempt
			// cannot end the wait loop below.
			updating = true;
			updateResult = false;
			updateApp(inStream, new OnUpdateCallback() {
				
				
				@Override
				public void onError(String reason,String ruslt) {
					Log.e(TAG, "升级应用出现错误");
					updateResult = false;
					updating = false;
				}
				
				@Override
				public void onProgress(int percent) {
					Log.d(TAG, "" + percent);
				}
				
				@Override
				public void onEndUpdate(boolean isSuccess) {
					if (isSuccess) {
						// On success the device is returned to normal mode before the flags are
						// released.
						exitUpdateModel();
					}
					updateResult = isSuccess;
					updating = false;
					Log.d(TAG, "文件传输结果:" + isSuccess);
				}
			});
			// Polls every 500 ms with no time limit until onError or onEndUpdate clears updating.
			while (updating) {
				SystemClock.sleep(500);
				Log.d(TAG, "");
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (updateResult == false) {
				// 最后一次尝试失败时退出升级模式
				if (timeCount == 14) {
					exitUpdateModel();
				}
				return false;
			}
			// The transfer counts as successful only if the device answers again within
			// readK21Info's retries.
			updateResult = readK21Info();
			Log.d(TAG, "" + updateResult);
			Log.d(TAG, "" + System.currentTimeMillis());
			return updateResult;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "更新K21发生异常", e);
		}
		return false;

	}


	/**
	 * Created lazily by enterIntoUpdateModel. exitUpdateModel uses it without a null check, so
	 * enterIntoUpdateModel must run first.
	 */
	private K21GpioController mGpio = null;

	/**
	 * Switches to the normal baud rate, then power-cycles the chip through a new controller, with
	 * 1 s pauses after power-off and after power-on.
	 */
	private void resetModel() {
		Transfer.getInstance().setNormalBaudrateModel();
		K21GpioController gpio = new K21GpioController();
		gpio.K21PowerOff();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		gpio.K21PowerOn();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Up to 10 probes spaced 1 s apart. It returns true at the first probe that succeeds.
	 */
	private boolean readK21Info() {
		Boolean result;
		for (int i = 0; i < 10; i++) {
			result = getDeviceInfoTest();
			Log.d(TAG, "" + result + "" + i);
			if (result == true) {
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

	private boolean getDeviceInfoTest() {
		Transfer.getInstance().connect(c_2.a_3().a_4());
		if (c_2.a_3().a_5()) {
			return true;
		}
		return false;
	}

	/**
	 * Power-cycles the chip, connects at 1500000, and then writes "SUDO" 10 times 20 ms apart. The
	 * final 3 s pause gives the device time to switch before the caller checks the firmware
	 * version. A full call takes at least about 4.2 s.
	 */
	public void enterIntoUpdateModel() {
		if (mGpio == null) {
			mGpio = new K21GpioController();
		}

		mGpio.K21PowerOff();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mGpio.K21PowerOn();
		Transfer.getInstance().connect(1500000);

		// 上电后连续发送SUDO进入升级模式
		for (int j = 0; j < 10; j++) {
			byte[] sudoByte = "SUDO".getBytes();
			try {
				Transfer.getInstance().write(sudoByte);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Waits 1 s, power-cycles the chip with 1 s off and 2 s settle time, and then restores the
	 * normal baud rate.
	 */
	public void exitUpdateModel() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mGpio.K21PowerOff();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mGpio.K21PowerOn();

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Transfer.getInstance().setNormalBaudrateModel();

	}

	/**
	 * 获取app客户端版本
	 * 
	 * @return 客户端版本识别号
	 */
	public byte getAppClientVersion() throws SDKException {

		return b.a().a_13();
	}

	/**
	 * 设置app客户端版本
	 * 
	 * @param version
	 *            客户端版本识别号，如CLIENT_VERSION_ICBC
	 * @return 返回 true 成功 false 失败
	 */
	public boolean setAppClientVersion(byte version) {
		// An SDKException is printed and reported as false instead of being thrown.
		try {
			return b.a().a_14(version);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 配置时间
	 * 
	 * @param datetime
	 *            时间
	 * @return true成功 false失败
	 * @throws SDKException
	 */
	public boolean setSystemTime(String datetime) throws SDKException {
		return b.a().a_15(datetime);
	}

	/**
	 * 读取时间
	 * 
	 * @return 时间
	 * @throws SDKException
	 */
	public String getSystemTime() throws SDKException {
		return b.a().b_5();
	}

	public String getSafeGpioValue() throws SDKException {
		return b.a().c_4();
	}

	/**
	 * 設置波特率
	 * 
	 * @param baudRate
	 *            波特率
	 * @return 成功與否 true false
	 */
	public boolean setBaudrate(int baudRate) throws SDKException {

		return b.a().d(baudRate);
	}

	public byte[] echo1(byte[] data) throws SDKException {
		return b.a().c(data);
	}

	public byte[] echo2(byte data) throws SDKException {
		return b.a().a_16(data);

	}

}
