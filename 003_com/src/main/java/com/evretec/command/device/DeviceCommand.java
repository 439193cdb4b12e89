package com.evretec.command.device;

import android.os.Build;

import com.evretec.command.BaseCommand;
import com.evretec.command.Transfer;
import com.evretec.command.TransferResponse;
import com.evretec.command.control.ModelInfo;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.CertificateHashResult;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceCommand extends BaseCommand {

	private static DeviceCommand sInstance = null;

	public static DeviceCommand getInstance() {
		if (sInstance == null) {
			sInstance = new DeviceCommand();
		}

		return sInstance;
	}

	public DeviceInfo getDeviceInfo() throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0xF1, (byte) 0x01 }; // 获取设备参数
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			DeviceInfo deviceInfo = new DeviceInfo();
			byte[] origin = resp.getData();
			// 获取终端SN，12字节，0x00结尾(total: 12)
			byte[] sn = new byte[12];
			System.arraycopy(origin, off, sn, 0, sn.length);
			off += sn.length;
			deviceInfo.setTermSN(StringUtil.byteToStr(trimNullTerminated(sn)));

			// 获取私有化标志，1字节(total: 13)
			byte[] privatize = new byte[1];
			privatize[0] = origin[off++];
			deviceInfo.setPrivatize(StringUtil.byte2HexStr(privatize));

			// 获取应用程序的版本号，16个字节，最后以0x00表示结束(total:29)
			byte[] version = new byte[16];
			System.arraycopy(origin, off, version, 0, version.length);
			off += version.length;
			deviceInfo.setAppVersion(StringUtil.byteToStr(trimNullTerminated(version)));

			// 预留，10个字节(total: 39)
			byte[] retain = new byte[10];
			System.arraycopy(origin, off, retain, 0, retain.length);
			off += retain.length;
			deviceInfo.setRetain(StringUtil.byte2HexStr(retain));

			// 设备状态，1个字节(total: 40)
			deviceInfo.setDeviceStatus(origin[off++]);

			byte[] firmware_ver = new byte[64];
			System.arraycopy(origin, off, firmware_ver, 0, firmware_ver.length);
			off += firmware_ver.length;
			deviceInfo.setFirmwareVersion(StringUtil.byteToStr(trimNullTerminated(firmware_ver)));

			// CSN信息
			int len = 0;
			byte[] csn_len = new byte[2];
			ensureAvailable(origin, off, csn_len.length);
			csn_len[0] = origin[off++];
			csn_len[1] = origin[off++];
			len = Integer.valueOf(StringUtil.byte2HexStr(csn_len));
			if (len > 0) {
				ensureAvailable(origin, off, len);
				byte[] csn = new byte[len];
				System.arraycopy(origin, off, csn, 0, csn.length);
				off += csn.length;
				deviceInfo.setCSN(StringUtil.byteToStr(csn));
			}

			// KSN信息
			len = 0;
			byte[] ksn_len = new byte[2];
			ensureAvailable(origin, off, ksn_len.length);
			ksn_len[0] = origin[off++];
			ksn_len[1] = origin[off++];
			len = Integer.valueOf(StringUtil.byte2HexStr(ksn_len));
			if (len > 0) {
				ensureAvailable(origin, off, len);
				byte[] ksn = new byte[len];
				System.arraycopy(origin, off, ksn, 0, ksn.length);
				off += ksn.length;
				deviceInfo.setKSN(StringUtil.byteToStr(ksn));
			}

			// 产品id 2字节
			byte[] pid = new byte[2];
			ensureAvailable(origin, off, pid.length);
			System.arraycopy(origin, off, pid, 0, pid.length);
			off += pid.length;
			deviceInfo.setProductID(StringUtil.byte2HexStr(pid));

			// 厂家id 2字节
			byte[] vid = new byte[2];
			ensureAvailable(origin, off, vid.length);
			System.arraycopy(origin, off, vid, 0, vid.length);
			off += vid.length;
			deviceInfo.setManufacturerID(StringUtil.byte2HexStr(vid));

			// 终端sn 变长
			len = 0;
			byte[] terminalSn_len = new byte[2];
			ensureAvailable(origin, off, terminalSn_len.length);
			terminalSn_len[0] = origin[off++];
			terminalSn_len[1] = origin[off++];
			len = Integer.valueOf(StringUtil.byte2HexStr(terminalSn_len));
			if (len > 0) {
				ensureAvailable(origin, off, len);
				byte[] terminalSn = new byte[len];
				System.arraycopy(origin, off, terminalSn, 0, terminalSn.length);
				off += terminalSn.length;

				deviceInfo.setProduceSN(StringUtil.byteToStr(terminalSn));
			}

			// 内核boot版本
			int bootLen = 0;
			byte[] boot_len = new byte[2];
			ensureAvailable(origin, off, boot_len.length);
			boot_len[0] = origin[off++];
			boot_len[1] = origin[off++];
			bootLen = Integer.valueOf(StringUtil.byte2HexStr(boot_len));
			if (bootLen > 0) {
				ensureAvailable(origin, off, bootLen);
				byte[] terminalBoot = new byte[bootLen];
				System.arraycopy(origin, off, terminalBoot, 0, terminalBoot.length);
				deviceInfo.setBootVersion(StringUtil.byteToGBK(terminalBoot));
				off += terminalBoot.length;
			}

			String model = Build.MODEL;
			if (model != null && model.contains("X9")) {
				StringBuffer buff = new StringBuffer();
				// 拼接版本号
				buff.append("VA.");
				int len1 = deviceInfo.getAppVersion().length();
				String version_s = deviceInfo.getAppVersion().substring(len1 - 5, len1);
				buff.append(version_s.replace(".", ""));
				buff.append(".S.");
				int index = deviceInfo.getFirmwareVersion().indexOf("_V");
				String versions = deviceInfo.getFirmwareVersion().substring(index + 2, index + 6);
				buff.append(versions.replace(".", ""));
				buff.append(".");

				if (deviceInfo.getBootVersion() != null) {
					buff.append(this.formatBuildDate(deviceInfo.getBootVersion()));
				}
				deviceInfo.setSpliceVersion(buff.toString());
			}

			if (origin.length < off + 2){
				return deviceInfo;
			}

			// 蓝牙名称
			int blueName_len = 0;
			byte[] bluetooth_name_len = new byte[2];
			bluetooth_name_len[0] = origin[off++];
			bluetooth_name_len[1] = origin[off++];
			blueName_len = Integer.valueOf(StringUtil.byte2HexStr(bluetooth_name_len));
			if (blueName_len > 0) {
				byte[] bluetooth_name = new byte[blueName_len];

				if (origin.length < off + bluetooth_name.length){
					return deviceInfo;
				}

				System.arraycopy(origin, off, bluetooth_name, 0, bluetooth_name.length);
				deviceInfo.setDeviceBlueName(StringUtil.byteToGBK(bluetooth_name));
				off += bluetooth_name.length;
			}

			if (origin.length < off + 2){
				return deviceInfo;
			}

			// 蓝牙地址
			int blueAddress_len = 0;
			byte[] bluetooth_address_len = new byte[2];
			bluetooth_address_len[0] = origin[off++];
			bluetooth_address_len[1] = origin[off++];
			blueAddress_len = Integer.valueOf(StringUtil.byte2HexStr(bluetooth_address_len));
			if (blueAddress_len > 0) {
				byte[] bluetooth_address = new byte[blueAddress_len];

				if (origin.length < off + bluetooth_address.length){
					return deviceInfo;
				}

				System.arraycopy(origin, off, bluetooth_address, 0, bluetooth_address.length);
				deviceInfo.setDeviceBlueAddress(StringUtil.byteToGBK(bluetooth_address));
				off += bluetooth_address.length;
			}

			int len_hard = origin.length - off;

			if (len_hard >= 4) {
				byte[] hardware_ver = new byte[4];
				if (origin.length < off + hardware_ver.length){
					return deviceInfo;
				}
				System.arraycopy(origin, off, hardware_ver, 0, hardware_ver.length);
				deviceInfo.setHardwareVersion(StringUtil.byte2HexStr(hardware_ver));
			}

			return deviceInfo;

		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public DeviceInfo getDeviceInfoExt() throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0xF1, (byte) 0x01 }; // 获取通用参数
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 3);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			DeviceInfo deviceInfo = new DeviceInfo();
			byte[] origin = resp.getData();
			// 获取终端SN，12字节，0x00结尾(total: 12)
			byte[] sn = new byte[12];
			System.arraycopy(origin, off, sn, 0, sn.length);
			off += sn.length;
			deviceInfo.setTermSN(StringUtil.byteToStr(trimNullTerminated(sn)));

			// 获取私有化标志，1字节(total: 13)
			byte[] privatize = new byte[1];
			privatize[0] = origin[off++];
			deviceInfo.setPrivatize(StringUtil.byte2HexStr(privatize));

			// 获取应用程序的版本号，16个字节，最后以0x00表示结束(total:29)
			byte[] version = new byte[16];
			System.arraycopy(origin, off, version, 0, version.length);
			off += version.length;
			deviceInfo.setAppVersion(StringUtil.byteToStr(trimNullTerminated(version)));


			// 预留，10个字节(total: 39)
			byte[] retain = new byte[10];
			System.arraycopy(origin, off, retain, 0, retain.length);
			off += retain.length;
			deviceInfo.setRetain(StringUtil.byte2HexStr(retain));

			// 设备状态，1个字节(total: 40)
			deviceInfo.setDeviceStatus(origin[off++]);

			byte[] firmware_ver = new byte[64];
			System.arraycopy(origin, off, firmware_ver, 0, firmware_ver.length);
			off += firmware_ver.length;
			deviceInfo.setFirmwareVersion(StringUtil.byteToStr(trimNullTerminated(firmware_ver)));

			// CSN信息
			int len = 0;
			byte[] csn_len = new byte[2];
			ensureAvailable(origin, off, csn_len.length);
			csn_len[0] = origin[off++];
			csn_len[1] = origin[off++];
			len = Integer.valueOf(StringUtil.byte2HexStr(csn_len));
			if (len > 0) {
				ensureAvailable(origin, off, len);
				byte[] csn = new byte[len];
				System.arraycopy(origin, off, csn, 0, csn.length);
				off += csn.length;
				deviceInfo.setCSN(StringUtil.byteToStr(csn));
			}

			// KSN信息
			len = 0;
			byte[] ksn_len = new byte[2];
			ensureAvailable(origin, off, ksn_len.length);
			ksn_len[0] = origin[off++];
			ksn_len[1] = origin[off++];
			len = Integer.valueOf(StringUtil.byte2HexStr(ksn_len));
			if (len > 0) {
				ensureAvailable(origin, off, len);
				byte[] ksn = new byte[len];
				System.arraycopy(origin, off, ksn, 0, ksn.length);
				off += ksn.length;
				deviceInfo.setKSN(StringUtil.byteToStr(ksn));
			}

			// 产品id 2字节
			byte[] pid = new byte[2];
			ensureAvailable(origin, off, pid.length);
			System.arraycopy(origin, off, pid, 0, pid.length);
			off += pid.length;
			deviceInfo.setProductID(StringUtil.byte2HexStr(pid));

			// 厂家id 2字节
			byte[] vid = new byte[2];
			ensureAvailable(origin, off, vid.length);
			System.arraycopy(origin, off, vid, 0, vid.length);
			off += vid.length;
			deviceInfo.setManufacturerID(StringUtil.byte2HexStr(vid));

			// 终端sn 变长
			len = 0;
			byte[] terminalSn_len = new byte[2];
			ensureAvailable(origin, off, terminalSn_len.length);
			terminalSn_len[0] = origin[off++];
			terminalSn_len[1] = origin[off++];
			len = Integer.valueOf(StringUtil.byte2HexStr(terminalSn_len));
			if (len > 0) {
				ensureAvailable(origin, off, len);
				byte[] terminalSn = new byte[len];
				System.arraycopy(origin, off, terminalSn, 0, terminalSn.length);
				off += terminalSn.length;

				deviceInfo.setProduceSN(StringUtil.byteToStr(terminalSn));
			}

			// 内核boot版本
			int bootLen = 0;
			byte[] boot_len = new byte[2];
			ensureAvailable(origin, off, boot_len.length);
			boot_len[0] = origin[off++];
			boot_len[1] = origin[off++];
			bootLen = Integer.valueOf(StringUtil.byte2HexStr(boot_len));
			if (bootLen > 0) {
				ensureAvailable(origin, off, bootLen);
				byte[] terminalBoot = new byte[bootLen];
				System.arraycopy(origin, off, terminalBoot, 0, terminalBoot.length);
				deviceInfo.setBootVersion(StringUtil.byteToGBK(terminalBoot));
				off += terminalBoot.length;
			}

			String model = Build.MODEL;

			// X990处理
			if ("X990".equals(model) || "X970".equals(model)) {
				// 拼接: 应用程序版本号 + 固件版本号 + 内核boot版本
				StringBuffer buff = new StringBuffer();
				// 拼接版本号
				buff.append("VA.");
				int len1 = deviceInfo.getAppVersion().length();
				String version_s = deviceInfo.getAppVersion().substring(len1 - 5, len1);
				buff.append(version_s.replace(".", ""));
				buff.append(".S.");
				String versions = deviceInfo.getFirmwareVersion().substring(7, 11);
				buff.append(versions.replace(".", ""));
				buff.append(".");
				if (deviceInfo.getBootVersion() != null) {
					buff.append(this.formatBuildDate(deviceInfo.getBootVersion()));
				}
				deviceInfo.setSpliceVersion(buff.toString());
			}

			if (origin.length < off + 2){
				return deviceInfo;
			}

			// 蓝牙名称
			int blueName_len = 0;
			byte[] bluetooth_name_len = new byte[2];
			bluetooth_name_len[0] = origin[off++];
			bluetooth_name_len[1] = origin[off++];
			blueName_len = Integer.valueOf(StringUtil.byte2HexStr(bluetooth_name_len));
			if (blueName_len > 0) {
				byte[] bluetooth_name = new byte[blueName_len];

				if (origin.length < off + bluetooth_name.length){
					return deviceInfo;
				}

				System.arraycopy(origin, off, bluetooth_name, 0, bluetooth_name.length);
				deviceInfo.setDeviceBlueName(StringUtil.byteToGBK(bluetooth_name));
				off += bluetooth_name.length;
			}

			if (origin.length < off + 2){
				return deviceInfo;
			}

			// 蓝牙地址
			int blueAddress_len = 0;
			byte[] bluetooth_address_len = new byte[2];
			bluetooth_address_len[0] = origin[off++];
			bluetooth_address_len[1] = origin[off++];
			blueAddress_len = Integer.valueOf(StringUtil.byte2HexStr(bluetooth_address_len));
			if (blueAddress_len > 0) {
				byte[] bluetooth_address = new byte[blueAddress_len];

				if (origin.length < off + bluetooth_address.length){
					return deviceInfo;
				}

				System.arraycopy(origin, off, bluetooth_address, 0, bluetooth_address.length);
				deviceInfo.setDeviceBlueAddress(StringUtil.byteToGBK(bluetooth_address));
				off += bluetooth_address.length;
			}

			int len_hard = origin.length - off;

			if (len_hard >= 4) {
				byte[] hardware_ver = new byte[4];
				if (origin.length < off + hardware_ver.length){
					return deviceInfo;
				}
				System.arraycopy(origin, off, hardware_ver, 0, hardware_ver.length);
				deviceInfo.setHardwareVersion(StringUtil.byte2HexStr(hardware_ver));
			}

			return deviceInfo;

		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	private String formatBuildDate(String buildDate) {
		int curst = 1;
		StringBuffer build_date = new StringBuffer();

		// 固件编译月份
		String month = buildDate.substring(curst, curst + 3);
		curst = curst + 3;

		String day = buildDate.substring(curst + 1, curst + 1 + 2).trim();
		int day_value = Integer.valueOf(day);
		day = String.format(Locale.US, "%02d", day_value);
		curst = curst + 3;
		// 固件编译年份
		String year = buildDate.substring(curst + 1, curst + 1 + 4);
		curst = curst + 5;

		String hour = buildDate.substring(curst + 1, curst + 1 + 2);
		curst = curst + 3;
		String minute = buildDate.substring(curst + 1, curst + 1 + 2);

		build_date.append(year);
		build_date.append(monthToNumber(month));
		build_date.append(day);
		build_date.append(hour);
		build_date.append(minute);

		return build_date.toString();
	}

	private String monthToNumber(String month) {
		String monthNum = "00";
		switch (month) {
			case "Jan":
				monthNum = "01";
				break;
			case "Feb":
				monthNum = "02";
				break;
			case "Mar":
				monthNum = "03";
				break;
			case "Apr":
				monthNum = "04";
				break;
			case "May":
				monthNum = "05";
				break;
			case "Jun":
				monthNum = "06";
				break;
			case "Jul":
				monthNum = "07";
				break;
			case "Aug":
				monthNum = "08";
				break;
			case "Sep":
				monthNum = "09";
				break;
			case "Oct":
				monthNum = "10";
				break;
			case "Nov":
				monthNum = "11";
				break;
			case "Dec":
				monthNum = "12";
				break;
		}
		return monthNum;
	}

	public boolean ping() {
		try {

			byte[] ins = new byte[] { (byte) 0xF1, (byte) 0x01 };
			byte[] data = null;
			Transfer.getInstance().translateForEcho(ins, data, 200);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof SDKException) {
				SDKException exp = (SDKException) e;
				if (SDKException.COMMUNICATE_ERROR_TIMEOUT[0].equals(exp.getErrCode())) {
					return false;
				}
			}
			return false;
		}
	}

	public byte[] readDataBlock() throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0xFF, (byte) 0x0B };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			byte[] origin = resp.getData();
			if (origin != null && origin.length > 0) {

				// 首字节为0表示读取成功
				if (origin[off++] == 0) {
					return getLLVARBuffer(origin, off).data;
				}
			}
		}

		return null;
	}

	public boolean writeDataBlock(byte[] data) throws SDKException {

		byte[] ins = new byte[] { (byte) 0xFF, (byte) 0x0A };
		byte[] content = new byte[data.length + 2];
		appendLLVARBuffer(content, 0, data);

		TransferResponse resp = Transfer.getInstance().translate(ins, content, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			byte[] origin = resp.getData();
			if (origin != null && origin.length > 0) {
				int off = 0;
				// 首字节为0表示写入成功
				if (origin[off++] == 0) {

					return true;
				}
			}
		}
		return false;
	}

	private void ensureAvailable(byte[] origin, int off, int len) throws SDKException {
		if (origin == null || off < 0 || len < 0 || origin.length - off < len) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
		}
	}

	private byte[] trimNullTerminated(byte[] str) {
		int idx = 0;
		for (int i = 0; i < str.length; i++) {
			if (str[i] == (byte) 0x00) {
				idx = i;
				break;
			}
		}
		if (idx == 0) {
			idx = str.length;
		}
		byte[] ret = new byte[idx];
		System.arraycopy(str, 0, ret, 0, ret.length);
		return ret;
	}

	public boolean reboot() throws SDKException {
		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x08 };
		byte[] data = null;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 10000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return true;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public boolean setStatusBytes(byte b1, byte b2) throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x02 };
		byte[] data = new byte[2];
		data[off++] = b1;
		data[off++] = b2;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return true;
		} else {
			throw new SDKException(resp.getRespCode());
		}

	}

	public boolean setBlockParams(int blockNum, int underVoltage, int timeInterval, int lowerFrequency)
			throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x01 };
		byte[] data = new byte[8];
		byte[] blockNum_byte = StringUtil.shortToByteArrayTwo((short) blockNum);
		byte[] underVoltage_byte = StringUtil.shortToByteArrayTwo((short) underVoltage);
		byte[] timeInterval_byte = StringUtil.shortToByteArrayTwo((short) timeInterval);
		byte[] lowerFrequency_byte = StringUtil.shortToByteArrayTwo((short) lowerFrequency);
		off = appandFIXEDBuffer(data, off, blockNum_byte);
		off = appandFIXEDBuffer(data, off, underVoltage_byte);
		off = appandFIXEDBuffer(data, off, timeInterval_byte);
		appandFIXEDBuffer(data, off, lowerFrequency_byte);
		// 超时时间随参数增长
		TransferResponse resp = Transfer.getInstance().translate(ins, data,
				5000 + timeInterval * blockNum + lowerFrequency * (blockNum - 1), 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return true;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public String readVoltage(int para) throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x0F };
		byte[] data = new byte[1];
		data[off++] = (byte) para;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			byte[] origin = resp.getData();
			if (origin != null) {
				String val_str = StringUtil.byteToStr(origin);
				String val_str_real = val_str.replace("\u0000", "");
				int val = Integer.valueOf(val_str_real);
				float voltage = (float) (val / 1024.0F * 3.3);
				// 保留2位小数, 四舍五入
				voltage = (float) (Math.round(voltage * 100));
				voltage = voltage / 100;
				return voltage + "";
			}

		} else {
			throw new SDKException(resp.getRespCode());
		}
		return null;
	}

	// ====================================升级================================================

	private int blockSize = 2000;
	private int progress = 0;
	private int step;
	private int offset = 0;
	private boolean finished = false;
	private boolean updating = false;

	public void updateFirmware(final InputStream inputStream, final OnUpdateCallback callback) {
		if (updating) {
			return;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					if (inputStream == null) {
						if (callback != null) {
							callback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
						}
						return;
					}
					byte[] bytes = readStream(inputStream);

					finished = false;
					step = 1;
					progress = 0;
					offset = 0;
					updating = true;

					while (true) {
						stepFirmware(bytes, callback);
						Log.d("Command", "step = " + step + " isExist = " + finished);
						if (step > 3 || finished) {
							break;
						}
					}
					updating = false;

					if (callback != null) {
						if (progress == 100) {
							if (localMd5.equals(remoteMd5)) {
								callback.onEndUpdate(true);
							} else {
								Log.i("Command", "MD5值校验失败");
								callback.onEndUpdate(false);
							}

						} else {
							callback.onEndUpdate(false);
						}
					}
				} catch (SDKException e) {
					e.printStackTrace();
					updating = false;
					if (callback != null) {
						callback.onError(e.getErrCode(), e.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					updating = false;
					if (callback != null) {
						callback.onError("Other error", e.getMessage());
					}
				}
			}
		}.start();
	}

	private void stepFirmware(byte[] bytes, OnUpdateCallback callback) throws SDKException {
		byte[] result = null;
		byte[] act_data = null;
		switch (step) {
		case 1:
			// 第一步：发送首个数据块
			if (offset + blockSize > bytes.length) {
				int data_len = bytes.length % blockSize;
				act_data = new byte[data_len];
				System.arraycopy(bytes, offset, act_data, 0, act_data.length);
				offset += data_len;
			} else {
				act_data = new byte[blockSize];
				System.arraycopy(bytes, offset, act_data, 0, act_data.length);
				offset += blockSize;
			}

			result = sendUpdateChunk((byte) 0x01, act_data);
			break;
		case 2:
			// 第二步：发送固件
			if (offset + blockSize > bytes.length) {
				int data_len = bytes.length - offset;
				act_data = new byte[data_len];
				System.arraycopy(bytes, offset, act_data, 0, act_data.length);
				offset += data_len;
			} else {
				act_data = new byte[blockSize];
				System.arraycopy(bytes, offset, act_data, 0, act_data.length);
				offset += blockSize;
			}

			result = sendUpdateChunk((byte) 0x02, act_data);
			break;
		case 3:
			// 第三步：发送MD5
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			md.update(bytes, 0, bytes.length);
			String fileMd5 = "";
			byte[] b = md.digest();
			for (int i = 0; i < b.length; i++) {
				String tempStr = Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
				fileMd5 = fileMd5 + tempStr;
			}
			result = sendUpdateChunk((byte) 0x03, StringUtil.hexStr2Bytes(fileMd5));
			localMd5 = fileMd5.toUpperCase();
			remoteMd5 = StringUtil.byte2HexStr(result).substring(6, StringUtil.byte2HexStr(result).length());
			break;
		default:
			break;
		}
		if (result == null) {
			finished = true;
			return;
		}
		this.handleStepResponse(bytes, result, callback);
	}

	String localMd5 = "";
	String remoteMd5 = "";

	private byte[] sendUpdateChunk(byte type, byte[] act_data) throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0X1D, (byte) 0X17 }; // 发送升级数据
		byte[] data = null;
		if (act_data == null) {
			data = new byte[3];
		} else {
			data = new byte[act_data.length + 3];
		}
		data[off++] = type;
		appendLLVARBuffer(data, off, act_data);

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return resp.getData();
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public int getUpdateStatus() throws SDKException {

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x19 };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return parseUpdateStatus(resp);
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	private int parseUpdateStatus(TransferResponse resp) throws SDKException {
		byte[] status = resp.getData();
		Log.i("RespResult", StringUtil.byte2HexStr(status[0]));

		if (status[0] == 0) {
			return 0;
		} else if (status[0] == 1) {
			return 1;
		} else if (status[0] == -1) {
			return 2;
		} else {
			return 3;
		}
	}

	public int getUpdateResult() throws SDKException {

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x18 };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return parseUpdateStatus(resp);
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public void updateFirmwareWithRetry(final InputStream inputStream, final OnUpdateCallback callback) {
		if (updating) {
			return;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					if (inputStream == null) {
						if (callback != null) {
							callback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
						}
						return;
					}
					byte[] bytes = readStream(inputStream);

					finished = false;
					step = 1;
					progress = 0;
					offset = 0;
					updating = true;

					while (true) {
						stepFirmwareRetry(bytes, callback);
						Log.d("Command", "step = " + step + " isExist = " + finished);
						if (step > 3 || finished) {
							break;
						}
					}
					updating = false;

					if (callback != null) {
						if (progress == 100) {
							callback.onEndUpdate(true);
							// 升级完成之后清空设备信息缓存
							TerminalManager.getInstance().deviceInfo = null;
						} else {
							callback.onEndUpdate(false);
						}
					}
				} catch (SDKException e) {
					e.printStackTrace();
					updating = false;
					if (callback != null) {
						callback.onError(e.getErrCode(), e.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					updating = false;
					if (callback != null) {
						callback.onError("Other error", e.getMessage());
					}
				}
			}
		}.start();
	}

	private void stepFirmwareRetry(byte[] bytes, OnUpdateCallback callback) throws SDKException {
		byte[] result = null;
		byte[] act_data = null;
		switch (step) {
		case 1:
			// 第一步：不带数据
			result = sendStepChunk(1, act_data);
			break;
		case 2:
			// 第二步：发送固件
			if (offset + blockSize > bytes.length) {
				int data_len = bytes.length - offset;
				act_data = new byte[data_len];
				System.arraycopy(bytes, offset, act_data, 0, act_data.length);
				offset += data_len;
			} else {
				act_data = new byte[blockSize];
				System.arraycopy(bytes, offset, act_data, 0, act_data.length);
				offset += blockSize;
			}

			result = sendStepChunk(2, act_data);
			break;
		case 3:
			// 第三步：发送MD5
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			md.update(bytes, 0, bytes.length);
			String fileMd5 = "";
			byte[] b = md.digest();
			for (int i = 0; i < b.length; i++) {
				String tempStr = Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
				fileMd5 = fileMd5 + tempStr;
			}
			result = sendStepChunk(3, StringUtil.hexStr2Bytes(fileMd5));
			break;
		default:
			break;
		}

		if (result == null) {
			finished = true;
			return;
		}

		this.handleStepResponse(bytes, result, callback);
	}

	private byte[] readStream(InputStream inputStream) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			// 读到retCode == -1的时候退出循环
			int retCode = 0;
			while (retCode != -1) {
				byte[] temp = new byte[1024];
				retCode = inputStream.read(temp, 0, temp.length);
				if (retCode > 0) {
					buffer.write(temp, 0, retCode);
				}
			}

			// 将缓冲区的有效内容取出来；
			bytes = buffer.toByteArray();

			inputStream.close();
		} catch (IOException ioE) {
			ioE.printStackTrace();
			throw new IllegalStateException(ioE);
		}
		return bytes;
	}

	private byte[] sendStepChunk(int step, byte[] act_data) throws SDKException {

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x09 };
		byte[] data = null;
		if (act_data == null) {
			data = new byte[3];
		} else {
			data = new byte[act_data.length + 3];
		}
		int offset = 0;

		data[offset++] = (byte) step;
		this.appendLLVARBuffer(data, offset, act_data);

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 3000, 3);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return resp.getData();

		} else {
			throw new SDKException(resp.getRespCode());
		}

	}

	public void updateNamedFirmware(final String mOdexName, final InputStream inputStream,
			final OnUpdateCallback callback) {
		Log.d("Command", "isDownload:" + updating);
		if (updating) {
			return;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					if (inputStream == null) {
						if (callback != null) {
							callback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
						}
						return;
					}
					byte[] bytes = readStream(inputStream);
					byte[] fileNameByte = StringUtil.str2bytesGBK(mOdexName);

					finished = false;
					step = 1;
					progress = 0;
					offset = 0;
					updating = true;

					while (true) {
						stepNamedFirmware(fileNameByte, bytes, callback);
						Log.d("Command", "step = " + step + " isExist = " + finished + " lastPro =" + progress);
						if (step > 3 || finished) {
							break;
						}
					}
					updating = false;

					if (callback != null) {
						if (progress == 100) {
							callback.onEndUpdate(true);
						} else {
							callback.onEndUpdate(false);
						}
					}
				} catch (SDKException e) {
					e.printStackTrace();
					updating = false;
					if (callback != null) {
						callback.onError(e.getErrCode(), e.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					updating = false;
					if (callback != null) {
						callback.onError("Other error", e.getMessage());
					}
				}
			}
		}.start();
	}

	private void stepNamedFirmware(byte[] fileNameByte, byte[] bytes, OnUpdateCallback callback)
			throws SDKException {
		byte[] result = null;
		byte[] act_data = null;
		switch (step) {
		case 1:
			// 第一步：发送文件信息
			result = sendNamedChunk((byte) 0x01, fileNameByte, act_data);
			break;
		case 2:
			// 第二步：发送固件
			if (offset + blockSize > bytes.length) {
				int data_len = bytes.length - offset;
				act_data = new byte[data_len];
				System.arraycopy(bytes, offset, act_data, 0, act_data.length);
				offset += data_len;
			} else {
				act_data = new byte[blockSize];
				System.arraycopy(bytes, offset, act_data, 0, act_data.length);
				offset += blockSize;
			}

			result = sendNamedChunk((byte) 0x02, fileNameByte, act_data);
			break;
		case 3:
			// 第三步：发送MD5
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			md.update(bytes, 0, bytes.length);
			String fileMd5 = "";
			byte[] b = md.digest();
			for (int i = 0; i < b.length; i++) {
				String tempStr = Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
				fileMd5 = fileMd5 + tempStr;
			}
			result = sendNamedChunk((byte) 0x03, fileNameByte, StringUtil.hexStr2Bytes(fileMd5));
			break;
		default:
			break;
		}
		if (result == null) {
			finished = true;
			return;
		}
		this.handleStepResponse(bytes, result, callback);
	}

	private byte[] sendNamedChunk(byte stepType, byte[] fileName, byte[] act_data) throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0X1D, (byte) 0X0D }; // 发送升级数据
		byte[] data = null;
		if (act_data == null) {
			data = new byte[3 + 2 + fileName.length];
		} else {
			data = new byte[act_data.length + 3 + 2 + fileName.length];
		}

		int len = appendLLVARBuffer(data, off, fileName);
		off += len;
		data[off++] = stepType;
		appendLLVARBuffer(data, off, act_data);

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 10000, 3);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return resp.getData();
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	private void handleStepResponse(byte[] bytes, byte[] result, OnUpdateCallback callback) {
		int off = 0;

		byte r_step = result[off++];
		byte[] resp_code = new byte[2];
		resp_code[0] = result[off++];
		resp_code[1] = result[off++];

		if ("00".equals(new String(resp_code))) {
			if (r_step != step) {
				finished = true;
				return;
			}

			if (step == 3) {
				progress = 100;
				if (callback != null) {
					callback.onProgress(100);
				}
			}

			if (step == 2) {
				if (offset == bytes.length) {
					step++;
				} else {
					int pro = offset * 100 / bytes.length;
					if (pro > progress) {
						if (callback != null) {
							callback.onProgress(pro);
						}
						progress = pro;
					}
				}
			} else {
				step++;
			}
		} else {
			finished = true;
			return;
		}
	}

	public int getBatteryLevel() throws SDKException {

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x0E };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			if (resp.getData() != null && resp.getData().length > 0) {
				String levelString = StringUtil.byteToStr(resp.getData());
				return Integer.valueOf(levelString);
			}
			return -1;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	/**
	 * 关机
	 *
	 * @throws SDKException
	 */
	public void shutdown() throws SDKException {

		byte[] ins = new byte[] { (byte) 0XFE, (byte) 0X05 };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	/**
	 * 读取数据，以十六进制字符串返回
	 *
	 * @throws SDKException
	 */
	public String readHexData() throws SDKException {

		byte[] ins = new byte[] { (byte) 0XFC, (byte) 0X01 };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 3);
		String ret = null;
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			if (resp.getData() != null && resp.getData().length > 0) {

				ret = StringUtil.bytesToHexString(resp.getData());
				Log.d("Command", "ret-->" + ret);
				return ret;
			}

		} else {
			throw new SDKException(resp.getRespCode());
		}
		return "";
	}

	/**
	 * 发送十六进制命令，返回响应码
	 *
	 * @param apdu
	 * @throws SDKException
	 */
	public String sendHexCommand(String apdu) throws SDKException {

		byte[] ins = new byte[] { (byte) 0XFC, (byte) 0X02 };
		byte[] data = StringUtil.hexString2Bytes(apdu);
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 60000, 0);
		Log.d("Command", "getRespCode-->" + resp.getRespCode());
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return resp.getRespCode();
		} else if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM[0].equals(resp.getRespCode())) {
			return resp.getRespCode();
		}

		return "";
	}

	/**
	 *
	 * @param data
	 * @throws SDKException
	 */
	public String lockOnline(byte[] data) throws SDKException {

		byte[] ins = new byte[] { (byte) 0XFC, (byte) 0X03 };
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 60000, 0);
		Log.d("Command", "lockOnline-RespCode-->" + resp.getRespCode());
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return resp.getRespCode();
		} else if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM[0].equals(resp.getRespCode())) {
			return resp.getRespCode();
		}

		return "";
	}

	/**
	 * 加密数据
	 *
	 * @param im 明文数据
	 * @throws SDKException
	 */
	public byte[] encryptWithK21(byte[] im) throws SDKException {

		byte[] ins = new byte[] { (byte) 0XFC, (byte) 0X04 };
		int off = 0;
		byte[] data = new byte[2 + im.length];
		byte[] imlen = LengthUtil.len2LLVAR(im.length);
		System.arraycopy(imlen, 0, data, 0, imlen.length);
		off += 2;
		System.arraycopy(im, 0, data, off, im.length);
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 60000, 0);
		Log.d("Command", "k21Encrypt-RespCode-->" + resp.getRespCode());
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			if (resp.getData() != null && resp.getData().length > 0) {
				off = 0;
				byte[] result_b = resp.getData();
				Log.d("Command", "k21Encrypt-result_b-->" + StringUtil.bytesToHexString(resp.getData()));
				byte[] rslen = new byte[2];
				ensureAvailable(result_b, off, rslen.length);
				System.arraycopy(result_b, off, rslen, 0, rslen.length);
				off += rslen.length;
				int len = Integer.parseInt(StringUtil.bytesToHexString(rslen));
				ensureAvailable(result_b, off, len);
				byte[] result_data = new byte[len];
				System.arraycopy(result_b, off, result_data, 0, result_data.length);
				return result_data;
			}
		}

		return null;
	}

	/**
	 * 读取设备参数
	 * @param str1
	 * @param str2
	 * @throws SDKException
	 * @throws IOException
	 */
	public Map<String, byte[]> readDeviceParams(String str1, String str2) throws SDKException, IOException {
		byte[] ins = new byte[] { (byte) 0XFC, (byte) 0X05 };
		byte[] str1Byte = str1.getBytes();
		byte[] str2Byte = str2.getBytes();

		ByteArrayOutputStream byteSteam = new ByteArrayOutputStream();
		byteSteam.write(LengthUtil.len2LLVAR(str1Byte.length));
		byteSteam.write(str1Byte);

		byteSteam.write(LengthUtil.len2LLVAR(str2Byte.length));
		byteSteam.write(str2Byte);

		Map<String, byte[]> map = new HashMap<String, byte[]>();
		Log.d("Command","bo-->"+ StringUtil.bytesToHexString(byteSteam.toByteArray()));
		TransferResponse resp = Transfer.getInstance().translate(ins, byteSteam.toByteArray(), 20000, 0);
		Log.i("Command","getRespCode-->"+resp.getRespCode());
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			int off = 0;
			byte[] result_b = resp.getData();
			Log.d("Command","k21Encrypt-result_b-->"+StringUtil.bytesToHexString(resp.getData()));
			String[] keys = {"PN", "SN", "RANDOM",  "IMEI", "TAMPER-TIMESTAMP", "TAMPER-CODE", "FIRMWARE-VERSION", "SHA(TINFO)"};
			for (int i = 0; i < keys.length; i++) {
				byte[] rslen = new byte[2];
				ensureAvailable(result_b, off, rslen.length);
				System.arraycopy(result_b, off, rslen, 0, rslen.length);
				off += rslen.length;
				int len = Integer.parseInt(StringUtil.bytesToHexString(rslen));
				ensureAvailable(result_b, off, len);
				byte[] result_data = new byte[len];
				System.arraycopy(result_b, off, result_data, 0, result_data.length);
				off += result_data.length;

				map.put(keys[i], result_data);
			}

			return map;

		}

		return null;
	}

	public String sendMessageWithNames(byte[] str1Byte, byte[] str2Byte) throws SDKException, IOException {
		byte[] ins = new byte[] { (byte) 0XFC, (byte) 0X06 };

		ByteArrayOutputStream byteSteam = new ByteArrayOutputStream();
		byteSteam.write(LengthUtil.len2LLVAR(str1Byte.length));
		byteSteam.write(str1Byte);

		byteSteam.write(LengthUtil.len2LLVAR(str2Byte.length));
		byteSteam.write(str2Byte);
		Log.d("Command","bo-->"+ StringUtil.bytesToHexString(byteSteam.toByteArray()));
		TransferResponse resp = Transfer.getInstance().translate(ins, byteSteam.toByteArray(), 20000, 0);
		return resp.getRespCode();
	}

	public String verifyUnlockAlg(byte[] str1Byte, byte[] str2Byte,byte alg) throws SDKException, IOException {
		byte[] ins = new byte[] { (byte) 0XFC, (byte) 0X08 };

		ByteArrayOutputStream byteSteam = new ByteArrayOutputStream();
		byteSteam.write(LengthUtil.len2LLVAR(str1Byte.length));
		byteSteam.write(str1Byte);

		byteSteam.write(LengthUtil.len2LLVAR(str2Byte.length));
		byteSteam.write(str2Byte);

		byteSteam.write(alg);
		Log.d("Command","veriyUnLockForAlg-->"+ StringUtil.bytesToHexString(byteSteam.toByteArray()));
		TransferResponse resp = Transfer.getInstance().translate(ins, byteSteam.toByteArray(), 20000, 0);
		return resp.getRespCode();
	}

	public byte[] transmitRaw(byte[] transmission) throws SDKException, IOException {
		byte[] ins = new byte[] { (byte) 0X2F, (byte) 0X01 };
		Log.d("Command","transmission-->"+ StringUtil.bytesToHexString(transmission));
		TransferResponse resp = Transfer.getInstance().translate(ins, transmission, 20000, 3);
		return resp.getData();
	}

	/**
	 * 写文本类型数据
	 *
	 * @param type
	 * @param data
	 * @throws SDKException
	 */
	public boolean setTextData(byte type, String data) throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0xFF, (byte) 0X01 };
		byte[] data_b = StringUtil.str2bytesGBK(data);
		int len = data_b == null ? 0 : data_b.length;
		byte[] send = new byte[3 + len];
		send[off++] = type;
		byte[] data_len = LengthUtil.len2LLVAR(len);
		send[off++] = data_len[0];
		send[off++] = data_len[1];
		System.arraycopy(data_b, 0, send, off, len);

		TransferResponse resp = Transfer.getInstance().translate(ins, send, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			return true;

		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	/**
	 * 读文本类型数据，按GBK转成String返回
	 *
	 * @param type
	 * @throws SDKException
	 */
	public String readTextData(byte type) throws SDKException {
		int off = 0;

		byte[] ins = new byte[] { (byte) 0xFF, (byte) 0X02 };
		byte[] data = new byte[1];
		data[off++] = type;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			if (resp.getData() != null) {
				byte[] origin = resp.getData();
				off = 0;

				byte[] len = new byte[2];
				ensureAvailable(origin, off, 2);
				System.arraycopy(origin, off, len, 0, 2);
				off += 2;

				int data_len = LengthUtil.llvar2Len(len[0], len[1]);
				ensureAvailable(origin, off, data_len);
				byte[] res = new byte[data_len];
				System.arraycopy(origin, off, res, 0, res.length);

				return StringUtil.byteToGBK(res);
			} else {
				throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
			}

		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	/**
	 * 检查状态，0表示正常，其他表示异常
	 *
	 * @throws SDKException
	 */
	public boolean checkStatus() throws SDKException {

		byte[] ins = new byte[] { (byte) 0xFF, (byte) 0X03 };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			if (resp.getData() != null) {
				byte[] origin = resp.getData();

				if (origin[0] == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
			}
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	/**
	 * 启用功能
	 *
	 * @throws SDKException
	 */
	public boolean enableFeature(int feature) throws SDKException {

		byte[] ins = new byte[] { (byte) 0xFE, (byte) 0X01 };
		byte[] data = new byte[1];
		data[0] = (byte) feature;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 停用功能
	 *
	 * @throws SDKException
	 */
	public boolean disableFeature(int feature) throws SDKException {

		byte[] ins = new byte[] { (byte) 0xFE, (byte) 0X02 };
		byte[] data = new byte[1];
		data[0] = (byte) feature;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重置功能
	 *
	 * @throws SDKException
	 */
	public boolean clearFeatures() throws SDKException {

		byte[] ins = new byte[] { (byte) 0xFE, (byte) 0X03 };
		byte[] data = null;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置模式
	 *
	 * @throws SDKException
	 */
	public boolean setMode(int mode) throws SDKException {

		byte[] ins = new byte[] { (byte) 0xF1, (byte) 0X04 };
		byte[] data = new byte[1];
		data[0] = (byte) mode;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取模式
	 *
	 * @throws SDKException
	 */
	public int getMode() throws SDKException {

		byte[] ins = new byte[] { (byte) 0xF1, (byte) 0X05 };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			byte[] result_b = resp.getData();

			return result_b[0];
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public byte getStatusByte() throws SDKException {
		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x14 };
		byte[] data = null;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			byte[] origin = resp.getData();
			return origin[0];

		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public boolean setStatusByte(byte val) throws SDKException {

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x13 };
		byte[] data = new byte[1];
		data[0] = val;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return true;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public boolean setSerialNumber(String serial) throws SDKException {
		if (serial == null || serial.length() != 14) {
			return false;
		}
		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x04 };
		byte[] data = serial.getBytes();

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			return true;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public String getTerminalId() throws SDKException {

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x05 };
		byte[] data = null;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			byte[] origin = resp.getData();

			return new String(origin);

		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	/**
	 * 获取硬件ID
	 *
	 * @throws SDKException
	 */
	public String getHardwareId() throws SDKException {

		byte[] ins = new byte[] { (byte) 0xF1, (byte) 0X06 };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			byte[] result_b = resp.getData();
			if (result_b != null && result_b.length == 4) {

				return StringUtil.byte2HexStr(result_b);
			} else {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
			}
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	/**
	 * 获取安全状态
	 *
	 * @throws SDKException
	 */
	public byte getSecurityStatus() throws SDKException {
		byte[] ins = new byte[] { (byte) 0xF1, (byte) 0X07 };
		byte[] data = null;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			if (resp.getData() != null && resp.getData().length > 0) {
				return resp.getData()[0];
			} else {
				throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
			}
		} else {
			throw new SDKException(resp.getRespCode());
		}

	}

	/**
	 * 某些位是否合法
	 *
	 * @param flags
	 * @throws SDKException
	 */
	public boolean isValidFlag(int flags) throws SDKException {

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0X12 };
		byte[] data = new byte[1];
		data[0] = (byte) flags;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			int ret = resp.getData()[0];
			switch (ret) {
			case 0:
				return true;
			case 1:
				return false;
			}
		} else {
			throw new SDKException(resp.getRespCode());
		}
		return false;
	}

	public boolean setLimits(int b1, int b2, int b3, int b4) throws SDKException {

		byte[] ins = new byte[] { (byte) 0x1D, (byte) 0x01 };

		byte[] data = new byte[8];
		byte[] llvar1 = LengthUtil.len2LLVAR(b1);
		byte[] llvar2 = LengthUtil.len2LLVAR(b2);
		byte[] llvar3 = LengthUtil.len2LLVAR(b3);
		byte[] llvar4 = LengthUtil.len2LLVAR(b4);

		int off = 0;
		data[off++] = llvar1[0];
		data[off++] = llvar1[1];
		data[off++] = llvar2[0];
		data[off++] = llvar2[1];
		data[off++] = llvar3[0];
		data[off++] = llvar3[1];
		data[off++] = llvar4[0];
		data[off++] = llvar4[1];

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			return true;

		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public byte[] exchangeData(byte[] data) throws SDKException {
		if (data == null || data.length <= 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] ins = new byte[] { (byte) 0X1D, (byte) 0X0A };
		int off = 0;
		byte[] write = new byte[data.length + 2];
		this.appendLLVARBuffer(write, off, data);

		TransferResponse resp = Transfer.getInstance().translateForEcho(ins, write, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			byte[] origin = resp.getData();
			return getLLVARBuffer(origin, off).data;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public byte[] readDataByType(byte type) throws SDKException {

		if (type == 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte[] ins = new byte[] { (byte) 0X1D, (byte) 0X0B };
		byte[] data = new byte[1];
		data[0] = type;
		TransferResponse resp = Transfer.getInstance().translateForEcho(ins, data, 5);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			int off = 0;
			byte[] origin = resp.getData();
			return getLLVARBuffer(origin, off).data;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public ModelInfo getModelInfo() throws SDKException {

		DeviceInfo info = this.getDeviceInfo();

		String appVersion = info.getAppVersion();

		int len = info.getAppVersion().length();

		ModelInfo model = new ModelInfo();

		if (appVersion.contains("X990")) {

			model.setModelType(1);

		} else if (appVersion.contains("H6")) {

			model.setModelType(3);

		} else if (appVersion.contains("P990")) {

			model.setModelType(2);

		} else if (appVersion.contains("I80")) {

			model.setModelType(4);

		} else if (appVersion.contains("X970")) {

			model.setModelType(5);

		} else if (appVersion.contains("X950")) {

			model.setModelType(6);

		}

		model.setVersion(Integer.valueOf(info.getAppVersion().substring(len - 5, len).replace(".", "")));

		return model;
	}

	public byte[] sendMessage(String message) throws SDKException {

		byte[] ins = new byte[] { 0x1F, 0x01 };
		byte[] msgByteArr = message.getBytes();
		byte[] lenbyte = encodeBcdPair(msgByteArr.length);
		byte[] data = new byte[3 + msgByteArr.length];
		int off = 0;
		data[off++] = 0x01;
		data[off++] = lenbyte[0];
		data[off++] = lenbyte[1];
		System.arraycopy(msgByteArr, 0, data, off, msgByteArr.length);
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			byte[] origin = resp.getData();
			if (origin != null && origin.length > 0) {
				return resp.getData();
			}
			return null;

		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public boolean checkFlag(byte flag) throws SDKException {

		byte[] ins = new byte[] { (byte) 0XF1, 0x10 };
		int off = 0;

		byte[] data = new byte[1];
		data[off++] = flag;
		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 3);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			byte[] origin = resp.getData();
			if (origin != null && origin.length > 0) {
				return origin[0] == 0;
			} else {
				return false;
			}

		} else {
			throw new SDKException(resp.getRespCode());
		}

	}

	private byte[] encodeBcdPair(int number) {
		byte[] result = new byte[2];
		result[0] = (byte) (number / 100); // 百位及以上
		result[1] = toBcdByte(number % 100); // 十位和个位，BCD
		return result;
	}

	public static byte toBcdByte(int number) {
		int high = number / 10; // 十位
		int low = number % 10; // 个位
		// 把十位移到高四位，和个位合并，得到 BCD 字节
		return (byte) (((high << 4) | low) & 0xFF);
	}

	public String readVersionString() throws SDKException {

		byte[] ins = new byte[] { (byte) 0x2D, (byte) 0xFF };
		int off = 0;

		TransferResponse resp = Transfer.getInstance().translate(ins, null, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			byte[] origin = resp.getData();
			if (origin != null && origin.length > 0) {
				if (origin[off++] == 0) {
					byte[] ver_rs_len = new byte[2];
					ensureAvailable(origin, off, ver_rs_len.length);
					System.arraycopy(origin, off, ver_rs_len, 0, ver_rs_len.length);
					off += ver_rs_len.length;
					int vlen = Integer.parseInt(StringUtil.bytesToHexString(ver_rs_len));

					ensureAvailable(origin, off, vlen);
					byte[] ver_rs = new byte[vlen];
					System.arraycopy(origin, off, ver_rs, 0, ver_rs.length);
					return StringUtil.byte2HexStr(ver_rs);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public byte[] exchangeLLVAR(byte[] params) throws SDKException {

		byte[] ins = new byte[] { (byte) 0x6F, 0x01 };
		int off = 0;
		byte[] data;
		if (params == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		data = new byte[params.length + 2];

		appendLLVARBuffer(data, off, params);

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			byte[] origin = resp.getData();
			if (origin != null && origin.length > 1) {
				return getLLVARBuffer(origin, off).data;

			} else {
				return null;
			}
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public CertificateHashResult getCertificateHash() throws SDKException {
		byte[] ins = new byte[] { (byte) 0x7F, 0x01 };
		byte[] data = null;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
			byte[] origin = resp.getData();
			int off = 0;
			CertificateHashResult cretificateResult = new CertificateHashResult();
			if (origin != null && origin.length > 0) {

				byte status = origin[off++];

				cretificateResult.setStatus(status);

				byte[] ssresult = getLLVARBuffer(origin, off).data;

				cretificateResult.setHashValue(ssresult);

			} else {
				cretificateResult.setStatus((byte) (-1));
			}

			return cretificateResult;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public boolean verifyCertificate(byte[] certificateData) throws SDKException {

		byte[] ins = new byte[] { (byte) 0XFF, 0x0C };
		int off = 0;
		byte[] data;
		if (certificateData == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		data = new byte[certificateData.length + 2];

		appendLLVARBuffer(data, off, certificateData);

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 5000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			byte[] origin = resp.getData();
			new CertificateHashResult();
			if (origin != null && origin.length > 0) {
				byte status = origin[0];
				return status == 0;

			} else {
				return false;
			}

		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public byte[] readKeyData() throws SDKException {
		byte[] ins = new byte[] { (byte) 0xFF, 0x04 };
		int off = 0;

		byte[] data = null;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			byte[] origin = resp.getData();
			if (origin != null && origin.length > 0) {

				if (origin[off++] == 0) {
					return getFIXBuffer(origin, 4, off).data;
				}

			}
			return null;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public byte[] readSecureData() throws SDKException {
		byte[] ins = new byte[] { (byte) 0x1A, 0x35 };
		int off = 0;

		byte[] data = null;

		TransferResponse resp = Transfer.getInstance().translate(ins, data, 2000, 0);

		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {

			byte[] origin = resp.getData();
			if (origin != null && origin.length > 0) {

				if (origin[off++] == 0) {
					return getFIXBuffer(origin, 4, off).data;
				}

			}
			return null;
		} else {
			throw new SDKException(resp.getRespCode());
		}
	}

	public String getRamSize() {
		return "1G";
	}

	public String getFlashSize() {
		return "8G";
	}
}
