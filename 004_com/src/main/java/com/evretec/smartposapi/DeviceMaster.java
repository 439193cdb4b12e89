/*
 * Reports a status for each terminal device through one singleton. init must run first: it stores
 * the application context, binds the Transfer service, and initialises ApiServiceFactory and
 * SystemSettings with that context. getDeviceState maps a device code to a private builder, which
 * returns a DeviceState holding a two-character code and a bilingual message ("00" normal, "80"
 * abnormal, other codes for specific faults). Only the printer, cameras and SD card are actually
 * probed. The SAM slots, PIN pad, RF reader and IC slots get fixed results. getAllDeviceStates
 * gathers every device into one list.
 */
package com.evretec.smartposapi;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.evretec.command.printer.PrinterManager;
import com.evretec.command.config.ConfigManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.aidl.ApiServiceFactory;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.system.SystemSettings;
import com.evretec.utils.SdcardUtil;
import com.evretec.command.Transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides methods to query the state of all devices, such as
 * printer, card reader and so on.
 */
public class DeviceMaster {
	/**
	 * Uses DeviceState's simple name, so log lines from this class carry the tag "DeviceState".
	 */
	private final String TAG = DeviceState.class.getSimpleName();
	/**
	 * 打印机
	 */
	public static final int PRINTER = 0x11;
	/**
	 * IC卡槽1
	 */
	public static final int ICCARDREADER_SLOT1 = 0x21;
	/**
	 * IC卡槽2
	 */
	public static final int ICCARDREADER_SLOT2 = 0x22;
	/**
	 * 非接读卡器
	 */
	public static final int RFCARDREADER = 0x31;
	/**
	 * 接触式安全模块1
	 */
	public static final int SAMCARDREADER_SLOT1 = 0x41;
	/**
	 * 接触式安全模块2
	 */
	public static final int SAMCARDREADER_SLOT2 = 0x42;
	/**
	 * 安全密码键盘
	 */
	public static final int PINPAD = 0x51;
	/**
	 * 前摄像头
	 */
	public static final int CAMERA_FRONT = 0x61;
	/**
	 * 后摄像头
	 */
	public static final int CAMERA_REAR = 0x62;
	/**
	 * sdcard
	 */
	public static final int SDCARD = 0x71;

	/**
	 * Stays null until init runs; while it is null, getSdcardState returns null.
	 */
	private Context mContext = null;

	private DeviceMaster() {
	}

	private static DeviceMaster self = null;

	/**
	 * DeviceMaster类的单例模式 The singleton of DeviceMaster
	 * 
	 * @return {@link DeviceMaster}
	 */
	public static DeviceMaster getInstance() {
		// Lazy double-checked creation; the instance holds no context until init is called on it.
		if (self == null) {
			synchronized (DeviceMaster.class) {
				if (self == null) {
					self = new DeviceMaster();
				}
			}
		}
		return self;
	}

	/**
	 * 获取Api版本名 Get the api version name
	 * 
	 * @return Api版本名
	 */
	public String getApiVersionName() {
		// Same literal as TerminalController.getSDKVersion.
		return "V2.2.1";
	}

	/**
	 * 获取Api版本代码 Get the api version code
	 * 
	 * @return Api版本码
	 */
	public int getApiVersionCode() {
		return 2;
	}

	/**
	 * 初始化DeviceMaster。此方法必须在所有api调用之前被调用 Init the DeviceMaster and please
	 * invoke this method before invoking other api
	 * 
	 * @param context
	 *            应用层上下文 Application context
	 * @return true 初始化成功 成功则可以继续其他api调用 init successfully
	 */
	public boolean init(Context context) {
		// The context is stored before the service is bound and the factories are initialised, so
		// all of them share the application context. The method returns true whenever it returns,
		// so false never signals a failure.
		mContext = context.getApplicationContext();
		Transfer.getInstance().bindService(mContext);
		ApiServiceFactory.getInstance().init(mContext);
		SystemSettings.getInstance().init(mContext);
		return true;
	}

	/**
	 * 获取DeviceMaster初始化时应用层上下文 Get the application context when init DeviceMaster
	 * 
	 * @return 应用层上下文 Application context
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 获得所有设备状态 Get all of the device state
	 * 
	 * @return 设备状态列表 Device state list
	 */
	public List<DeviceState> getAllDeviceStates() {
		// Builds one entry per device in a fixed order, SD card first and SAM slot 2 last. If init
		// has not run, the SD card entry is null, so the list can contain a null.
		List<DeviceState> list = new ArrayList<DeviceState>();

		list.add(DeviceMaster.getInstance().getDeviceState(SDCARD));
		list.add(DeviceMaster.getInstance().getDeviceState(PINPAD));
		list.add(DeviceMaster.getInstance().getDeviceState(CAMERA_FRONT));
		list.add(DeviceMaster.getInstance().getDeviceState(CAMERA_REAR));
		list.add(DeviceMaster.getInstance().getDeviceState(PRINTER));
		list.add(DeviceMaster.getInstance().getDeviceState(ICCARDREADER_SLOT1));
		list.add(DeviceMaster.getInstance().getDeviceState(ICCARDREADER_SLOT2));
		list.add(DeviceMaster.getInstance().getDeviceState(RFCARDREADER));
		list.add(DeviceMaster.getInstance().getDeviceState(SAMCARDREADER_SLOT1));
		list.add(DeviceMaster.getInstance().getDeviceState(SAMCARDREADER_SLOT2));

		return list;
	}

	public DeviceState getDeviceState(int device) {
		DeviceState deviceState = null;

		// Codes share a high hex digit within a group and differ in the low digit by slot or
		// camera. An unknown code matches no case and yields null. Example: getDeviceState(0x22)
		// returns code "80" with stateType 0x22.
		switch (device) {
		case PRINTER:
			deviceState = getPrinterState();
			break;

		case ICCARDREADER_SLOT1:

			deviceState = getIcCardReaderState(1);

			break;

		case ICCARDREADER_SLOT2:

			deviceState = getIcCardReaderState(2);

			break;
		case RFCARDREADER:
			deviceState = getRfCardReaderState();
			break;

		case SAMCARDREADER_SLOT1:

			deviceState = getSamCard1ReaderState();

			break;

		case SAMCARDREADER_SLOT2:

			deviceState = getSamCard2ReaderState();

			break;

		case PINPAD:

			deviceState = getPinpadState();

			break;

		case CAMERA_FRONT:

			deviceState = getCameraFrontState();

			break;

		case CAMERA_REAR:
			deviceState = getCameraRearState();
			break;

		case SDCARD:

			deviceState = getSdcardState();

			break;
		default:
			break;
		}
		// Skips stamping both for unknown codes and for the SD card before init, since both leave
		// the state null.
		if (null != deviceState) {
			deviceState.setStateType(device);
		}
		return deviceState;

	}

	/**
	 * The SAM slot, PIN pad and RF reader builders all return a fixed "00" result without querying
	 * any hardware.
	 */
	private DeviceState getSamCard2ReaderState() {
		DeviceState deviceState = new DeviceState();
		deviceState.setStateCode("00");
		deviceState.setStateMsg("\u8bbe\u5907\u6b63\u5e38 The equipment is normal");

		return deviceState;

	}

	private DeviceState getSamCard1ReaderState() {
		DeviceState deviceState = new DeviceState();
		deviceState.setStateCode("00");
		deviceState.setStateMsg("\u8bbe\u5907\u6b63\u5e38 The equipment is normal");

		return deviceState;
	}

	private DeviceState getPinpadState() {
		DeviceState deviceState = new DeviceState();
		deviceState.setStateCode("00");
		deviceState.setStateMsg("\u8bbe\u5907\u6b63\u5e38 The equipment is normal");
		return deviceState;
	}

	private DeviceState getRfCardReaderState() {
		DeviceState deviceState = new DeviceState();
		deviceState.setStateCode("00");
		deviceState.setStateMsg("\u8bbe\u5907\u6b63\u5e38 The equipment is normal");
		return deviceState;
	}

	/**
	 * Slot 1 is reported normal ("00") and any other slot number abnormal ("80"), again without
	 * probing.
	 */
	private DeviceState getIcCardReaderState(int i) {
		if (i == 1) {// slot1
			DeviceState deviceState = new DeviceState();
			deviceState.setStateCode("00");
			deviceState.setStateMsg("\u8bbe\u5907\u6b63\u5e38 The equipment is normal");
			return deviceState;
		} else {// slot2
			DeviceState deviceState = new DeviceState();
			deviceState.setStateCode("80");
			deviceState.setStateMsg("\u8bbe\u5907\u5f02\u5e38 Abnormal equipment");
			return deviceState;
		}
	}

	private DeviceState getCameraFrontState() {
		DeviceState deviceState = new DeviceState();
		// The front camera counts as present only when more than one camera exists. A unit with
		// exactly one camera gets "80" here but "00" from getCameraRearState.
		if (Camera.getNumberOfCameras() > 1) {
			deviceState.setStateCode("00");
			deviceState.setStateMsg("\u8bbe\u5907\u6b63\u5e38 The equipment is normal");
		} else {
			deviceState.setStateCode("80");
			deviceState.setStateMsg("\u8bbe\u5907\u5f02\u5e38 Abnormal equipment");
		}
		return deviceState;
	}

	private DeviceState getCameraRearState() {
		DeviceState deviceState = new DeviceState();
		if (Camera.getNumberOfCameras() != 0) {
			deviceState.setStateCode("00");
			deviceState.setStateMsg("\u8bbe\u5907\u6b63\u5e38 The equipment is normal");
		} else {
			deviceState.setStateCode("80");
			deviceState.setStateMsg("\u8bbe\u5907\u5f02\u5e38 Abnormal equipment");
		}
		return deviceState;
	}

	private DeviceState getSdcardState() {
		DeviceState deviceState = null;
		if (null != mContext) {
			deviceState = new DeviceState();
			long SDAvailableSizeNumber = SdcardUtil.getSDAvailableSizeNumber(mContext);
			// Bytes are divided down to whole megabytes before the int cast. Example: 262144000
			// bytes gives rest 250, which falls in the "51" band (100 to 299); 300 or more gives
			// "00", and below 100 gives "81".
			int rest = (int) (SDAvailableSizeNumber / 1024 / 1024);// MB
			Log.d(TAG, "getSDAvailableSizeNumber = " + SDAvailableSizeNumber);
			Log.d(TAG, "m = " + rest);
			if (rest >= 300) {
				deviceState.setStateCode("00");
				deviceState.setStateMsg("\u8bbe\u5907\u6b63\u5e38 The equipment is normal");
			} else if (rest >= 100) {
				deviceState.setStateCode("51");
				deviceState.setStateMsg("SD\u5361\u5269\u4f59\u7a7a\u95f4\u4e0d\u8db3 Insufficient space left on SD card");
			} else {
				deviceState.setStateCode("81");
				deviceState.setStateMsg("SD\u5361\u5269\u4f59\u7a7a\u95f4\u5df2\u6ee1 SD card is full");
			}
		}
		return deviceState;
	}

	private DeviceState getPrinterState() {
		// Starts as "80", so an unlisted printer status or an SDKException from PrinterManager
		// leaves the abnormal result in place.
		DeviceState deviceState = new DeviceState();
		deviceState.setStateCode("80");
		deviceState.setStateMsg("\u8bbe\u5907\u5f02\u5e38 Abnormal equipment");
		try {
			PrintRespCode res = PrinterManager.getInstance().getPrinterStatus();
			// Only four responses change the result, to "00", "41", "43" or "44"; all others fall
			// to default.
			switch (res) {
			case Print_Success:
				deviceState.setStateCode("00");
				deviceState.setStateMsg("\u8bbe\u5907\u6b63\u5e38 The equipment is normal");
				break;
			case Printer_PaperLack:
				deviceState.setStateCode("41");
				deviceState.setStateMsg("\u6253\u5370\u673a\u7f3a\u7eb8 printer out of paper");
				break;
			case Printre_TooHot:
				deviceState.setStateCode("43");
				deviceState.setStateMsg("\u6253\u5370\u673a\u8fc7\u70ed Printer overheating");
				break;
			case Printer_Vol_TooLow:
				deviceState.setStateCode("44");
				deviceState.setStateMsg("\u6253\u5370\u673a\u4f4e\u7535\u538b Printer low voltage");
				break;

			default:
				break;
			}
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return deviceState;
	}

	/**
	 * Returns the ConfigManager string unchanged and, unlike TerminalController's forwarders,
	 * declares no SDKException.
	 */
	public String get_RAM_status() {
		return ConfigManager.getInstance().getRamStatus();
	}

	public String get_storage_space() {
		return ConfigManager.getInstance().getStorageSpace();
	}

}
