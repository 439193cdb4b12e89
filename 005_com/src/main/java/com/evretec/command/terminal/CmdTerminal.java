package com.evretec.command.terminal;

import android.os.Build;
import android.util.Log;

import com.evretec.command.Command;
import com.evretec.command.control.ModelInfo;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CmdTerminal extends Command {

    private static CmdTerminal self = null;

    public static CmdTerminal getInstance() {
        if (self == null)
            self = new CmdTerminal();
        return self;
    }

    /**
     * @return 终端信息
     */
    public DeviceInfo getDeviceInfo() throws SDKException {

        byte[] ins = new byte[]{(byte) 0xF1, 0x01};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 2000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            DeviceInfo info = new DeviceInfo();
            byte[] result = respResult.getParams();
            int i = 0;
            byte[] termSN = new byte[12];
            System.arraycopy(result, i, termSN, 0, termSN.length);
            i += termSN.length;
            info.setTermSN(StringUtil.byteToStr(formatWithZero(termSN)));
            info.setPrivatize(StringUtil.byte2HexStr(new byte[]{result[i++]}));

            byte[] appVersion = new byte[16];
            System.arraycopy(result, i, appVersion, 0, appVersion.length);
            i += appVersion.length;
            info.setAppVersion(StringUtil.byteToStr(formatWithZero(appVersion)));
            byte[] retain = new byte[10];
            System.arraycopy(result, i, retain, 0, retain.length);
            i += retain.length;
            info.setRetain(StringUtil.byte2HexStr(retain));
            // 设备状态
            info.setDeviceStatus(result[i++]);
            // 固件版本
            byte[] firmwareVersion = new byte[64];
            System.arraycopy(result, i, firmwareVersion, 0, firmwareVersion.length);
            i += firmwareVersion.length;
            info.setFirmwareVersion(StringUtil.byteToStr(formatWithZero(firmwareVersion)));
            int CSNLen = Integer.valueOf(StringUtil.byte2HexStr(new byte[]{result[i++], result[i++]}));
            if (CSNLen > 0) {
                byte[] CSN = new byte[CSNLen];
                System.arraycopy(result, i, CSN, 0, CSN.length);
                i += CSN.length;
                info.setCSN(StringUtil.byteToStr(CSN));
            }

            int KSNLen = Integer.valueOf(StringUtil.byte2HexStr(new byte[]{result[i++], result[i++]}));
            if (KSNLen > 0) {
                byte[] KSN = new byte[KSNLen];
                System.arraycopy(result, i, KSN, 0, KSN.length);
                i += KSN.length;
                info.setKSN(StringUtil.byteToStr(KSN));
            }
            byte[] productID = new byte[2];
            System.arraycopy(result, i, productID, 0, productID.length);
            i += productID.length;
            info.setProductID(StringUtil.byte2HexStr(productID));
            byte[] menufactery = new byte[2];
            System.arraycopy(result, i, menufactery, 0, menufactery.length);
            i += menufactery.length;
            info.setManufacturerID(StringUtil.byte2HexStr(menufactery));
            int produceLen = Integer.valueOf(StringUtil.byte2HexStr(new byte[]{result[i++], result[i++]}));
            if (produceLen > 0) {
                byte[] produceSN = new byte[produceLen];
                System.arraycopy(result, i, produceSN, 0, produceSN.length);
                i += produceSN.length;
                info.setProduceSN(StringUtil.byteToStr(produceSN));
            }

            int bootLen = Integer.valueOf(StringUtil.byte2HexStr(new byte[]{result[i++], result[i++]}));
            if (bootLen > 0) {
                byte[] bootVersion = new byte[bootLen];
                System.arraycopy(result, i, bootVersion, 0, bootVersion.length);
                info.setBootVersion(StringUtil.byteToGBK(bootVersion));
                i += bootVersion.length;
            }

            /*
             * X990机型拼接版本, 格式为: VA.应用版本.S.固件版本.boot日期
             */
            String model = android.os.Build.MODEL;
            if ("X990".equals(model)) {
                StringBuffer splice = new StringBuffer();

                String appVer;

                splice.append("VA.");
                int appVerLen = info.getAppVersion().length();
                appVer = info.getAppVersion().substring(appVerLen - 5, appVerLen).replace(".", "");
                splice.append(appVer);
                splice.append(".S.");
                appVer = info.getFirmwareVersion().substring(7, 11).replace(".", "");
                splice.append(appVer);
                splice.append(".");
                if (info.getBootVersion() != null) {
                    splice.append(changeDate(info.getBootVersion()));
                }
                info.setSpliceVersion(splice.toString());
            }

            if (result.length < i + 2) {
                return info;
            }
            int deviceBlueNameLen = Integer.valueOf(StringUtil.byte2HexStr(new byte[]{result[i++], result[i++]}));
            if (deviceBlueNameLen > 0) {
                byte[] bootVersion = new byte[deviceBlueNameLen];
                if (result.length < i + bootVersion.length) {
                    return info;
                }
                System.arraycopy(result, i, bootVersion, 0, bootVersion.length);
                info.setDeviceBlueName(StringUtil.byte2HexStr(bootVersion));
                i += bootVersion.length;
            }

            if (result.length < i + 2) {
                return info;
            }
            int deviceBlueAddressLen = Integer.valueOf(StringUtil.byte2HexStr(new byte[]{result[i++], result[i++]}));
            if (deviceBlueAddressLen > 0) {
                byte[] bootAddress = new byte[deviceBlueAddressLen];
                if (result.length < i + bootAddress.length) {
                    return info;
                }
                System.arraycopy(result, i, bootAddress, 0, bootAddress.length);
                info.setDeviceBlueAddress(StringUtil.byte2HexStr(bootAddress));
                i += bootAddress.length;
            }
            if (result.length - i >= 4) {
                byte[] hardwareVersion = new byte[4];
                if (result.length < i + hardwareVersion.length) {
                    return info;
                }
                System.arraycopy(result, i, hardwareVersion, 0, hardwareVersion.length);
                info.setHardwareVersion(StringUtil.byte2HexStr(hardwareVersion));
            }
            return info;
        } else {
            throw new SDKException(respResult.getRespCode());
        }

    }

    /**
     * boot版本中的日期转换为 yyyyMMddHHmm
     *
     * @param bootVersion boot版本
     * @return 日期
     */
    private String changeDate(String bootVersion) {
        StringBuffer date = new StringBuffer();
        int i = 1;
        String month = bootVersion.substring(i, i + 3);
        i += 4;
        String day = bootVersion.substring(i, i + 2).trim();
        day = String.format("%02d", Integer.valueOf(day));
        i += 3;
        String year = bootVersion.substring(i, i + 4);
        i += 5;
        String hour = bootVersion.substring(i, i + 2);
        i += 3;
        String minute = bootVersion.substring(i, i + 2);
        date.append(year);
        date.append(changeMonth(month));
        date.append(day);
        date.append(hour);
        date.append(minute);
        return date.toString();
    }

    /**
     * 英文月份缩写转换为两位数字, 无法识别时为"00"
     *
     * @param month 月份缩写
     * @return 月份
     */
    private String changeMonth(String month) {
        switch (month) {
            case "Jan":
                return "01";
            case "Feb":
                return "02";
            case "Mar":
                return "03";
            case "Apr":
                return "04";
            case "May":
                return "05";
            case "Jun":
                return "06";
            case "Jul":
                return "07";
            case "Aug":
                return "08";
            case "Sep":
                return "09";
            case "Oct":
                return "10";
            case "Nov":
                return "11";
            case "Dec":
                return "12";
            default:
                return "00";
        }
    }

    /**
     * 测试读卡器通信，时长不超过200MS
     *
     * @return
     */
    public boolean getDeviceInfoForTestEcho() {
        try {
            byte[] ins = new byte[]{(byte) 0xF1, 0x01};
            RespResult respResult = Transfer.getInstance().translateForEcho(ins,null, 200);
            return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取硬件信息
     *
     * @return byte[]
     */
    public byte[] getHardwareInfo() throws SDKException {

        byte[] ins = new byte[]{(byte) 0xFF, 0x0B};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 2000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] data = respResult.getParams();
            if (data != null && data.length > 0) {
                int offset = 0;
                int ret = data[offset++];
                if (ret == 0) {
                    DataWithOffset dataWithOffset = getLLVARBuffer(data, offset);
                    return dataWithOffset.buffer;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 存入硬件信息
     *
     * @param data 写入的数据
     * @return boolean
     */
    public boolean setHardwareInfo(byte[] data) throws SDKException {

        byte[] ins = new byte[]{(byte) 0xFF, 0x0A};
        byte[] params = new byte[data.length + 2];
        appendLLVARBuffer(params, 0, data);
        RespResult respResult = Transfer.getInstance().translate(ins, params, 2000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] resParams = respResult.getParams();
            if (resParams != null && resParams.length > 0) {
                int offset = 0;
                int ret = resParams[offset++];
                if (ret == 0) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private byte[] formatWithZero(byte[] data) {
        int zero = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                zero = i;
                break;
            }
        }
        if (zero == 0) {
            zero = data.length;
        }
        byte[] result = new byte[zero];
        System.arraycopy(data, 0, result, 0, zero);
        return result;
    }

    /**
     * 终端重启设备
     *
     * @return true
     * @throws SDKException
     */
    public boolean reset() throws SDKException {

        byte[] ins = new byte[]{0x1D, 0x08};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 10 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return true;
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 指示灯控制
     *
     * @param lightNum    灯编号
     * @param lightStatus 灯状态
     * @return true
     * @throws SDKException
     */
    public boolean indicatorLight(byte lightNum, byte lightStatus) throws SDKException {
        byte[] ins = new byte[]{0x1D, 0x02};
        byte[] params = new byte[]{lightNum, lightStatus};
        RespResult result = Transfer.getInstance().translate(ins, params, 5 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            return true;
        } else {
            throw new SDKException(result.getRespCode());
        }

    }

    /**
     * 启动蜂鸣器
     *
     * @param beepNum             蜂鸣次数
     * @param beepFrequency       蜂鸣频率
     * @param beepTime            每次蜂鸣时间
     * @param beepIntervalTime    每次蜂鸣后的间隔时间
     * @return true
     * @throws SDKException
     */
    public boolean beep(int beepNum, int beepFrequency, int beepTime, int beepIntervalTime)
            throws SDKException {
        byte[] ins = new byte[]{0x1D, 0x01};
        byte[] beepNumBytes = StringUtil.shortToByteArrayTwo(((Integer) beepNum).shortValue());
        byte[] beepFrequencyBytes = StringUtil.shortToByteArrayTwo(((Integer) beepFrequency).shortValue());
        byte[] beepTimeBytes = StringUtil.shortToByteArrayTwo(((Integer) beepTime).shortValue());
        byte[] beepIntervalTimeBytes = StringUtil
                .shortToByteArrayTwo(((Integer) beepIntervalTime).shortValue());

        byte[] params = new byte[8];
        int offset = 0;
        offset = appandFIXEDBuffer(params, offset, beepNumBytes);
        offset = appandFIXEDBuffer(params, offset, beepFrequencyBytes);
        offset = appandFIXEDBuffer(params, offset, beepTimeBytes);
        offset = appandFIXEDBuffer(params, offset, beepIntervalTimeBytes);

        RespResult result = Transfer.getInstance().translate(ins, params, 10 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(result.getRespCode())) {
            return true;
        } else {
            throw new SDKException(result.getRespCode());
        }
    }

    /**
     * 读取电池电压
     *
     * @param batteryType 获取电池类型
     * @return String 电压值
     * @throws SDKException
     */
    public String getBatteryVoltage(int batteryType) throws SDKException {

        byte[] ins = new byte[]{0x1D, 0x0F};
        RespResult respResult = Transfer.getInstance().translate(ins, new byte[]{(byte) batteryType}, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            if (respResult.getParams() != null) {
                String str = StringUtil.byteToStr(respResult.getParams()).replace("\u0000", "");
                //换算公式：AD/1024*3.3
                float f = (float) ((Integer.valueOf(str).intValue() / 1024f) * 3.3);
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                return decimalFormat.format(f);
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
        return null;
    }

    private int loadLen = 2000;
    private int lastPro = 0;
    private int step;
    private int expectedOffset = 0;
    private boolean isExist = false;
    private boolean isDownload = false;
    String sendHashValue = "";
    String resulthashValue = "";

    /**
     * 下载gm文件
     *
     * @param in
     * @param updateCallback
     */
    public void downloadGM(final InputStream in, final OnUpdateCallback updateCallback) {
        if (!isDownload) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (in == null) {
                            if (updateCallback != null) {
                                updateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
                            }
                            return;
                        }
                        byte[] dataToUpdate = getUpdateData(in);
                        isExist = false;
                        step = 1;
                        lastPro = 0;
                        expectedOffset = 0;
                        isDownload = true;
                        do {
                            downloadGMData(dataToUpdate, updateCallback);
                            Log.d("Command", "step = " + step + " isExist = " + isExist);
                        } while (step <= 3 && !isExist);
                        isDownload = false;
                        if (updateCallback != null) {
                            if (lastPro == 100) {
                                if (sendHashValue.equals(resulthashValue)) {
                                    updateCallback.onEndUpdate(true);
                                } else {
                                    Log.i("Command", "MD5值校验失败");
                                    updateCallback.onEndUpdate(false);
                                }
                            } else {
                                updateCallback.onEndUpdate(false);
                            }
                        }

                    } catch (SDKException e) {
                        e.printStackTrace();
                        isDownload = false;
                        if (updateCallback != null) {
                            updateCallback.onError(e.getErrCode(), e.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isDownload = false;
                        if (updateCallback != null) {
                            updateCallback.onError("Other error", e.getMessage());
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 循环发送下载gm文件
     *
     * @param dataToUpdate
     * @param callback
     * @throws SDKException
     */
    private void downloadGMData(byte[] dataToUpdate, OnUpdateCallback callback) throws SDKException {
        byte[] result = null;
        switch (step) {
            case 1:
                byte[] paramUpdate1 = null;
                if ((expectedOffset + loadLen) > dataToUpdate.length) {
                    int len = dataToUpdate.length % loadLen;
                    paramUpdate1 = new byte[len];
                    System.arraycopy(dataToUpdate, expectedOffset, paramUpdate1, 0, len);
                    expectedOffset += len;
                } else {
                    paramUpdate1 = new byte[loadLen];
                    System.arraycopy(dataToUpdate, expectedOffset, paramUpdate1, 0, loadLen);
                    expectedOffset += loadLen;
                }
                result = downloadGM((byte) 0x01, paramUpdate1);
                break;
            case 2:
                byte[] paramUpdate = null;
                if ((expectedOffset + loadLen) > dataToUpdate.length) {
                    int len = dataToUpdate.length - expectedOffset;
                    paramUpdate = new byte[len];
                    System.arraycopy(dataToUpdate, expectedOffset, paramUpdate, 0, len);
                    expectedOffset += len;
                } else {
                    paramUpdate = new byte[loadLen];
                    System.arraycopy(dataToUpdate, expectedOffset, paramUpdate, 0, loadLen);
                    expectedOffset += loadLen;
                }
                result = downloadGM((byte) 0x02, paramUpdate);
                break;
            case 3:
                MessageDigest complete = null;
                try {
                    complete = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                complete.update(dataToUpdate, 0, dataToUpdate.length);
                String hashValue = "";
                byte[] b = complete.digest();
                for (int i = 0; i < b.length; i++) {
                    hashValue += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
                }
                result = downloadGM((byte) 0x03, StringUtil.hexStr2Bytes(hashValue));
                sendHashValue = hashValue.toUpperCase();
                resulthashValue = StringUtil.byte2HexStr(result).substring(6, StringUtil.byte2HexStr(result).length());
                break;
        }
        if (result == null) {
            isExist = true;
        } else {
            dealResult(dataToUpdate, result, callback);
        }
    }

    /**
     * 发送下载数据
     *
     * @param phase
     * @param loadData
     * @return
     * @throws SDKException
     */
    private byte[] downloadGM(byte phase, byte[] loadData) throws SDKException {
        byte[] ins = new byte[]{0x1D, 0x17};
        byte[] params = null;
        if (loadData == null) {
            params = new byte[1 + 2];
        } else {
            params = new byte[loadData.length + 3];
        }
        int i = 0;
        params[i++] = phase;
        appendLLVARBuffer(params, i, loadData);

        RespResult respResult = Transfer.getInstance().translate(ins, params, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return respResult.getParams();
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }


    /**
     * 下载gm文件结束，合并HASH文件
     *
     * @throws SDKException
     */
    public int updataGM() throws SDKException {

        byte[] ins = new byte[]{0x1D, 0x19};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return dealResult(respResult);
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 处理返回结果
     *
     * @param result
     * @return
     * @throws SDKException
     */
    private int dealResult(RespResult result) throws SDKException {
        byte status = result.getParams()[0];
        Log.i("RespResult", StringUtil.byte2HexStr(status));
        if (status == (byte) 0x00) {
            return 0;
        } else if (status == (byte) 0x01) {
            return 1;
        } else if (status == (byte) 0xff) {
            return 2;
        } else {
            return 3; //未处理错误
        }
    }

    /**
     * 进入gm文件下载模式
     *
     * @return
     * @throws SDKException
     */
    public int gmDowenloadMode() throws SDKException {
        byte[] ins = new byte[]{0x1D, 0x18};

        RespResult respResult = Transfer.getInstance().translate(ins, null, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return dealResult(respResult);
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 更新固件
     *
     * @param in             输入流
     * @param updateCallback
     */
    public void updateApp(final InputStream in, final OnUpdateCallback updateCallback) {
        if (!isDownload) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (in == null) {
                            if (updateCallback != null) {
                                updateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
                            }
                            return;
                        }
                        byte[] dataToUpdate = getUpdateData(in);
                        isExist = false;
                        step = 1;
                        lastPro = 0;
                        expectedOffset = 0;
                        isDownload = true;
                        do {
                            downloadData(dataToUpdate, updateCallback);
                            Log.d("Command", "step = " + step + " isExist = " + isExist);
                        } while (step <= 3 && !isExist);
                        isDownload = false;
                        if (updateCallback != null) {
                            if (lastPro == 100) {
                                updateCallback.onEndUpdate(true);
                            } else {
                                updateCallback.onEndUpdate(false);
                            }
                        }
                    } catch (SDKException e) {
                        e.printStackTrace();
                        isDownload = false;
                        if (updateCallback != null) {
                            updateCallback.onError(e.getErrCode(), e.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isDownload = false;
                        if (updateCallback != null) {
                            updateCallback.onError("Other error", e.getMessage());
                        }
                    }

                }
            }.start();
        }
    }

    /**
     * 循环更新执行结果
     *
     * @param dataToUpdate
     * @param callback
     * @throws SDKException
     */
    private void downloadData(byte[] dataToUpdate, OnUpdateCallback callback) throws SDKException {
        byte[] result = null;
        switch (step) {
            case 1:
                result = updateApp(0x01, null);
                break;
            case 2:
                byte[] paramUpdate = null;
                if ((expectedOffset + loadLen) > dataToUpdate.length) {
                    int len = dataToUpdate.length % loadLen;
                    paramUpdate = new byte[len];
                    System.arraycopy(dataToUpdate, expectedOffset, paramUpdate, 0, len);
                    expectedOffset += len;
                } else {
                    paramUpdate = new byte[loadLen];
                    System.arraycopy(dataToUpdate, expectedOffset, paramUpdate, 0, loadLen);
                    expectedOffset += loadLen;
                }
                result = updateApp(0x02, paramUpdate);
                break;
            case 3:
                MessageDigest complete = null;
                try {
                    complete = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                complete.update(dataToUpdate, 0, dataToUpdate.length);
                String hashValue = "";
                byte[] b = complete.digest();
                for (int i = 0; i < b.length; i++) {
                    hashValue += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
                }
                result = updateApp(0x03, StringUtil.hexStr2Bytes(hashValue));
                break;
        }
        if (result == null) {
            isExist = true;
        } else {
            dealResult(dataToUpdate, result, callback);
        }
    }

    /**
     * 输入流读转byte[]
     *
     * @param in
     * @return
     */
    private byte[] getUpdateData(final InputStream in) {
        byte[] dataToUpdate = null;
        try {
            dataToUpdate = new byte[1024 * 1000];
            byte[] temp;
            int length = 0;
            int len = 0;
            while (len != -1) {
                temp = new byte[1024];
                len = in.read(temp, 0, 1024);
                if (len > 0) {
                    if (length + len > dataToUpdate.length) {
                        dataToUpdate = Arrays.copyOf(dataToUpdate, dataToUpdate.length * 2);
                    }
                    System.arraycopy(temp, 0, dataToUpdate, length, len);
                    length += len;
                }
            }
            temp = new byte[length];
            System.arraycopy(dataToUpdate, 0, temp, 0, length);
            dataToUpdate = temp;
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return dataToUpdate;
    }

    /**
     * 更新执行
     *
     * @param action
     * @param data
     * @return
     * @throws SDKException
     */
    private byte[] updateApp(int action, byte[] data) throws SDKException {
        byte[] ins = new byte[]{0x1D, 0x09};
        byte[] params = null;
        if (data == null) {
            params = new byte[3];
        } else {
            params = new byte[data.length + 3];
        }
        int i = 0;
        params[i++] = (byte) action;
        appendLLVARBuffer(params, i, data);

        RespResult respResult = Transfer.getInstance().translate(ins, params, 10000, 3);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return respResult.getParams();
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 更新文件
     *
     * @param fileName       文件名
     * @param in             输入流
     * @param updateCallback
     */
    public void updateFile(final String fileName, final InputStream in, final OnUpdateCallback updateCallback) {
        Log.d("Command", "isDownload:" + isDownload);
        if (!isDownload) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (in == null) {
                            if (updateCallback != null) {
                                updateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
                            }
                            return;
                        }
                        byte[] dataToUpdate = getUpdateData(in);
                        byte[] fileNameBytes = StringUtil.str2bytesGBK(fileName);
                        isExist = false;
                        step = 1;
                        lastPro = 0;
                        expectedOffset = 0;
                        isDownload = true;
                        do {
                            downloadFileData(fileNameBytes, dataToUpdate, updateCallback);
                            Log.d("Command", "step = " + step + " isExist = " + isExist + " lastPro =" + lastPro);
                        } while (step <= 3 && !isExist);
                        isDownload = false;
                        if (updateCallback != null) {
                            if (lastPro == 100) {
                                updateCallback.onEndUpdate(true);
                            } else {
                                updateCallback.onEndUpdate(false);
                            }
                        }
                    } catch (SDKException e) {
                        e.printStackTrace();
                        isDownload = false;
                        if (updateCallback != null) {
                            updateCallback.onError(e.getErrCode(), e.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isDownload = false;
                        if (updateCallback != null) {
                            updateCallback.onError("Other error", e.getMessage());
                        }
                    }

                }
            }.start();
        }
    }

    /**
     * 文件循环下载数据
     *
     * @param fileNameBytes
     * @param dataToUpdate
     * @param callback
     * @throws SDKException
     */
    private void downloadFileData(byte[] fileNameBytes, byte[] dataToUpdate, OnUpdateCallback callback) throws SDKException {
        byte[] result = null;
        switch (step) {
            case 1:
                result = updateFile((byte) 0x01, fileNameBytes, null);
                break;
            case 2:
                byte[] paramUpdate = null;
                if ((expectedOffset + loadLen) > dataToUpdate.length) {
                    int len = dataToUpdate.length % loadLen;
                    paramUpdate = new byte[len];
                    System.arraycopy(dataToUpdate, expectedOffset, paramUpdate, 0, len);
                    expectedOffset += len;
                } else {
                    paramUpdate = new byte[loadLen];
                    System.arraycopy(dataToUpdate, expectedOffset, paramUpdate, 0, loadLen);
                    expectedOffset += loadLen;
                }
                result = updateFile((byte) 0x02, fileNameBytes, paramUpdate);
                break;
            case 3:
                MessageDigest complete = null;
                try {
                    complete = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                complete.update(dataToUpdate, 0, dataToUpdate.length);
                String hashValue = "";
                byte[] b = complete.digest();
                for (int i = 0; i < b.length; i++) {
                    hashValue += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
                }
                result = updateFile((byte) 0x03, fileNameBytes, StringUtil.hexStr2Bytes(hashValue));
                break;
        }
        if (result == null) {
            isExist = true;
        } else {
            dealResult(dataToUpdate, result, callback);
        }
    }

    /**
     * 文件下载发送数据
     *
     * @param phase
     * @param fileNameByte
     * @param loadData
     * @return
     * @throws SDKException
     */
    private byte[] updateFile(byte phase, byte[] fileNameByte, byte[] loadData) throws SDKException {
        byte[] ins = new byte[]{0x1D, 0x0D};
        byte[] params = null;
        if (loadData == null) {
            params = new byte[fileNameByte.length + 5];
        } else {
            params = new byte[fileNameByte.length + loadData.length + 5];
        }
        int i = 0;
        i = appendLLVARBuffer(params, i, fileNameByte);
        params[i++] = phase;
        i = appendLLVARBuffer(params, i, loadData);

        RespResult respResult = Transfer.getInstance().translate(ins, params, 10000, 3);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return respResult.getParams();
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 处理返回的结果
     *
     * @param dataToUpdate
     * @param result
     * @param callback
     */
    private void dealResult(byte[] dataToUpdate, byte[] result, OnUpdateCallback callback) {
        byte phase = result[0];
        byte[] status = new byte[2];
        status[0] = result[1];
        status[1] = result[2];
        String statusStr = new String(status);
        if ("00".equals(statusStr)) {
            if (phase == step) {
                if (step == 3) {
                    lastPro = 100;
                    if (callback != null) callback.onProgress(100);
                }
                if (step == 2) {
                    if (expectedOffset == dataToUpdate.length) {
                        step++;
                    } else {
                        int progress = expectedOffset * 100 / dataToUpdate.length;
                        if (progress > lastPro) {
                            if (callback != null) {
                                callback.onProgress(progress);
                            }
                            lastPro = progress;
                        }
                    }
                } else {
                    step++;
                }
            } else {
                isExist = true;
            }
        } else {
            isExist = true;
        }
    }

    /**
     * 热重启指令
     *
     * @return int
     * @throws SDKException
     */
    public int updateSystem() throws SDKException {
        byte[] ins = new byte[]{0x1D, 0x0E};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            if (respResult.getParams()!=null && respResult.getParams().length > 0) {
                int status = Integer.valueOf(StringUtil.byteToStr(respResult.getParams()));
                return status;
            } else {
                return -1;
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 终端清安全
     */
    public void cleanSafe() throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFE, 0x05};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 获取自检校验数
     *
     * @return string 自检校验数
     */
    public String getCheckNumber() throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFC, 0x01};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 2000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            if (respResult.getParams()!=null && respResult.getParams().length > 0) {
                String ret = StringUtil.bytesToHexString(respResult.getParams());
                Log.d("Command", "ret-->" + ret);
                return ret;
            } else {
                return "";
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 校验服务器回复数据
     *
     * @param data 十六进制数据
     * @return
     */
    public String check(String data) throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFC, 0x02};
        byte[] params = StringUtil.hexString2Bytes(data);
        RespResult respResult = Transfer.getInstance().translate(ins, params, 60 * 1000, 0);
        Log.d("Command", "getRespCode-->" + respResult.getRespCode());
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return respResult.getRespCode();
        } else if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM[0].equals(respResult.getRespCode())) {
            return respResult.getRespCode();
        } else {
            return "";
        }
    }

    /**
     * 锁定
     *
     * @param data
     * @return 返回结果
     * @throws SDKException
     */
    public String lockOnline(byte[] data) throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFC, 0x03};
        byte[] params = data;
        RespResult respResult = Transfer.getInstance().translate(ins, params, 60 * 1000, 0);
        Log.d("Command", "lockOnline-RespCode-->" + respResult.getRespCode());
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return respResult.getRespCode();
        } else if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM[0].equals(respResult.getRespCode())) {
            return respResult.getRespCode();
        } else {
            return "";
        }
    }
    /**
     * k21加密
     *
     * @param data
     * @return 加密结果
     * @throws SDKException
     */
    public byte[] k21Encrypt(byte[] data) throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFC, 0x04};
        byte[] params = new byte[2 + data.length];
        byte[] len = LengthUtil.len2LLVAR(data.length);
        System.arraycopy(len, 0, params, 0, len.length);
        System.arraycopy(data, 0, params, 2, data.length);
        RespResult respResult = Transfer.getInstance().translate(ins, params, 60 * 1000, 0);
        Log.d("Command", "k21Encrypt-RespCode-->" + respResult.getRespCode());
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            if (respResult.getParams() != null && respResult.getParams().length > 0) {
                byte[] result_b = respResult.getParams();
                Log.d("Command", "k21Encrypt-result_b-->" + StringUtil.bytesToHexString(respResult.getParams()));
                byte[] len_b = new byte[2];
                System.arraycopy(result_b,0, len_b, 0, len_b.length);
                int len_r = Integer.parseInt(StringUtil.bytesToHexString(len_b));
                byte[] encryptData = new byte[len_r];
                System.arraycopy(result_b,2, encryptData, 0, encryptData.length);
                return encryptData;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public Map<String,byte[]> getInfo1(String imei, String os) throws SDKException, IOException {
        byte[] ins = new byte[]{(byte) 0xFC, 0x05};

        byte[] imei_b = imei.getBytes();
        byte[] os_b = os.getBytes();

        ByteArrayOutputStream boBody = new ByteArrayOutputStream();
        byte[] len_b = LengthUtil.len2LLVAR(imei_b.length);
        boBody.write(len_b);
        boBody.write(imei_b);
        len_b = LengthUtil.len2LLVAR(os_b.length);
        boBody.write(len_b);
        boBody.write(os_b);

        Map<String,byte[]> map = new HashMap<>();

        Log.d("Command", "bo-->" + StringUtil.bytesToHexString(boBody.toByteArray()));
        RespResult respResult = Transfer.getInstance().translate(ins, boBody.toByteArray(), 20 * 1000, 0);
        Log.i("Command", "getRespCode-->" + respResult.getRespCode());
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
             byte[]  data = respResult.getParams();
            Log.d("Command", "k21Encrypt-result_b-->" + StringUtil.bytesToHexString(respResult.getParams()));
            int pos = 0;
            String[] params = {"PN","SN","RANDOM","IMEI","TAMPER-TIMESTAMP","TAMPER-CODE","FIRMWARE-VERSION", "SHA(TINFO)"};
          for (int i = 0; i < params.length; i++) {
              len_b = new byte[2];
              System.arraycopy(data, pos, len_b, 0, len_b.length);
              pos += len_b.length;
              int len_r = Integer.parseInt(StringUtil.bytesToHexString(len_b));
              byte[] body = new byte[len_r];
              System.arraycopy(data, pos, body, 0, body.length);
              pos += body.length;
              map.put(params[i], body);
          }
            return map;
        } else {
            return null;
        }
    }

    public String veriyUnLock(byte [] tinfo, byte [] sign_tinfo) throws SDKException, IOException {
        byte[] ins = new byte[]{(byte) 0xFC, 0x06};
        ByteArrayOutputStream boBody = new ByteArrayOutputStream();
        byte[] len_b = LengthUtil.len2LLVAR(tinfo.length);
        boBody.write(len_b);
        boBody.write(tinfo);
        len_b = LengthUtil.len2LLVAR(sign_tinfo.length);
        boBody.write(len_b);
        boBody.write(sign_tinfo);
        Log.d("Command", "bo-->" + StringUtil.bytesToHexString(boBody.toByteArray()));
        RespResult respResult = Transfer.getInstance().translate(ins, boBody.toByteArray(), 20 * 1000, 0);
        return respResult.getRespCode();
    }

    /**
     * 透传指令
     * @Param data
     */
    public byte[] transmission(byte[] data) throws SDKException, IOException {
        byte[] ins = new byte[]{(byte) 0x2F, 0x01};
        Log.d("Command", "transmission-->" + StringUtil.bytesToHexString(data));
        RespResult respResult = Transfer.getInstance().translate(ins, data, 20 * 1000, 3);
        return respResult.getParams();
    }

    /**
     * 设置生产信息
     *
     * @param mode  模式
     * @param data  写入的数据
     * @return boolean
     */
    public boolean setProductCmd(byte mode, String data)
            throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFF, 0x01};
        byte[] dataBytes = StringUtil.str2bytesGBK(data);
        int dataLen = dataBytes == null ? 0 : dataBytes.length;

        byte[] params = new byte[dataLen + 3];
        int offset = 0;
        params[offset++] = mode;
        byte[] dataLenBytes = LengthUtil.len2LLVAR(dataLen);
        params[offset++] = dataLenBytes[0];
        params[offset++] = dataLenBytes[1];
        System.arraycopy(dataBytes, 0, params, offset, dataLen);

        RespResult respResult = Transfer.getInstance().translate(ins, params, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return true;
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 读取生产信息
     *
     * @param mode  模式
     * @return String 信息
     */
    public String getProductCmd(byte mode) throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFF, 0x02};

        byte[] params = new byte[1];

        int offset = 0;
        params[offset++] = mode;

        RespResult respResult = Transfer.getInstance().translate(ins, params, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            if (respResult.getParams() != null) {
                byte[] result = respResult.getParams();
                byte[] paramsLens = new byte[2];
                System.arraycopy(result, 0, paramsLens, 0, 2);
                int paramLen = LengthUtil.llvar2Len(paramsLens[0], paramsLens[1]);

                byte[] resultParams = new byte[paramLen];
                System.arraycopy(result, 2, resultParams, 0, resultParams.length);

                return StringUtil.byteToGBK(resultParams);
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }


    /**
     * 改变RTS状态 (产测)
     *
     * @return boolean
     */
    public boolean changeRTS_Test() throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFF, 0x03};

        RespResult respResult = Transfer.getInstance().translate(ins, null, 5000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            if (respResult.getParams() != null) {

                int ret = respResult.getParams()[0];
                if (ret == 0) {
                    return true;
                } else {
                    return false;
                }

            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 设置服务器自检
     *
     * @param status 自检设置
     * @return boolean true 成功    false 失败
     */
    public boolean setAutoRunCheckself(int status) throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFE, 0x01};
        RespResult respResult = Transfer.getInstance().translate(ins, new byte[]{(byte) status}, 5000, 0);
        return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode());

    }

    /**
     * 设置应用自动开机运行
     *
     * @param status 自动运行设置
     * @return boolean true 成功  false 失败
     */
    public boolean setAutoRunApp(int status) throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFE, 0x02};
        RespResult respResult = Transfer.getInstance().translate(ins, new byte[]{(byte) status}, 5000, 0);
        return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode());
    }

    /**
     * 格式化系统文件
     *
     * @return boolean true 成功  false 失败
     */
    public boolean formatSystemFile() throws SDKException {
        byte[] ins = new byte[]{(byte) 0xFE, 0x03};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 5000, 0);
        return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode());
    }

    /**
     * 设置安全模式
     *
     * @param status 安全模式
     * @return boolean true 成功  false 失败
     */
    public boolean setSafeMode(int status) throws SDKException {
        byte[] ins = new byte[]{(byte) 0xF1, 0x04};
        RespResult respResult = Transfer.getInstance().translate(ins, new byte[]{(byte) status}, 5000, 0);
        return SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode());
    }

    /**
     * 读取安全模式
     *
     * @return int 安全模式
     */
    public int getSafeMode() throws SDKException {
        byte[] ins = new byte[]{(byte) 0xF1, 0x05};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return respResult.getParams()[0];
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 获取业务程序版本
     *
     * @return byte
     * @throws SDKException
     */
    public byte getAppClientVersion() throws SDKException {
        byte[] ins = new byte[]{(byte) 0x1D, 0x14};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 2000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return respResult.getParams()[0];
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 设置业务程序版本
     *
     * @param b
     * @return
     * @throws SDKException
     */
    public boolean setAppClientVersion(byte b) throws SDKException {
        byte[] ins = new byte[]{(byte) 0x1D, 0x13};
        byte[] params = new byte[1];
        params[0] = b;
        RespResult respResult = Transfer.getInstance().translate(ins, params, 2000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return true;
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 设置终端时间
     *
     * @param time  YYYYMMDDHHMMSS 时间
     * @throws SDKException
     * @return
     */
    public boolean setSystemTime(String time) throws SDKException {
        if(time==null||time.length()!=14){
            return false;
        }
        byte[] ins = new byte[]{(byte) 0x1D, 0x04};
        byte[] params = time.getBytes();
        RespResult respResult = Transfer.getInstance().translate(ins, params, 2000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return true;
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }
    /**
     * 获取终端时间
     * @throws SDKException
     * @return time 时间
     */
    public String getSystemTime() throws SDKException {
        byte[] ins = new byte[]{(byte) 0x1D, 0x05};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 2000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return new String(respResult.getParams());
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 读取安全模式下GPIO
     *
     * @return 返回数据第一个字节的HEX
     */
    public String getSafeGpioValue() throws SDKException {
        byte[] ins = new byte[]{(byte) 0xF1, 0x06};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            if (respResult.getParams() != null && respResult.getParams().length == 4) {
                return StringUtil.byte2HexStr(new byte[]{respResult.getParams()[0]});
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 读取是否为安全模式
     *
     * @return byte
     */
    public byte isSafeMode() throws SDKException {
        byte[] ins = new byte[]{(byte) 0xF1, 0x07};
        RespResult respResult = Transfer.getInstance().translate(ins, null, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            if (respResult.getParams() != null && respResult.getParams().length > 0) {
                return respResult.getParams()[0];
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }

    }


     /**
      * 设置波特率
      * @param baudRate 波特率
      * @return boolean if true 设置成功 else 失败
      */
    public boolean setBaudrate(int baudRate) throws SDKException {
        byte[] ins = new byte[]{(byte) 0x1D, 0x12};
        RespResult respResult = Transfer.getInstance().translate(ins, new byte[]{(byte) baudRate}, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            switch (respResult.getParams()[0]) {
                case 0x00:
                    return true;
                default:
                    return false;
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 启动蜂鸣器
     *
     * @param times     次
     * @param frequence 频率
     * @param time      时间
     * @param interval  间隔
     * @return true 成功
     */
    public boolean setBeep(int times, int frequence, int time, int interval) throws SDKException {
        byte[] ins = new byte[]{(byte) 0x1D, 0x01};

        byte[] params = new byte[8];
        byte[] timesBytes = LengthUtil.len2LLVAR(times);
        byte[] frequenceBytes = LengthUtil.len2LLVAR(frequence);
        byte[] timeBytes = LengthUtil.len2LLVAR(time);
        byte[] intervalBytes = LengthUtil.len2LLVAR(interval);
        int offset = 0;
        params[offset++] = timesBytes[0];
        params[offset++] = timesBytes[1];

        params[offset++] = frequenceBytes[0];
        params[offset++] = frequenceBytes[1];

        params[offset++] = timeBytes[0];
        params[offset++] = timeBytes[1];

        params[offset++] = intervalBytes[0];
        params[offset++] = intervalBytes[1];

        RespResult respResult = Transfer.getInstance().translate(ins, params, 5 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return true;
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 终端硬件回写测试
     *
     * @return 回写数据
     * @throws SDKException
     */
    public byte[] echo1(byte[] params) throws SDKException {
        if (params != null && params.length > 0) {
            byte[] ins = new byte[]{(byte) 0x1D, 0x0A};
            byte[] parambyte = new byte[params.length + 2];
            appendLLVARBuffer(parambyte, 0, params);
            RespResult respResult = Transfer.getInstance().translateForEcho(ins, parambyte, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
                byte[] rev = respResult.getParams();
                DataWithOffset resData = getLLVARBuffer(rev, 0);
                return resData.buffer;
            } else {
                throw new SDKException(respResult.getRespCode());
            }
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * 终端软件回写测试
     *
     * @param length 返回数据长度
     * @return
     * @throws SDKException
     */
    public byte[] echo2(byte length) throws SDKException {
        if (length == 0) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        byte[] ins = new byte[]{(byte) 0x1D, 0x0B};

        RespResult respResult = Transfer.getInstance().translateForEcho(ins, new byte[]{length}, 5);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] rev = respResult.getParams();
            DataWithOffset resData = getLLVARBuffer(rev, 0);
            return resData.buffer;
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 获取k21APP版本号
     *
     * @return
     */
    public ModelInfo getK21AppVersion() throws SDKException {
        DeviceInfo info = getDeviceInfo();
        String appVersion = info.getAppVersion();
        int appVerLen = info.getAppVersion().length();

        ModelInfo version = new ModelInfo();
        if(appVersion.contains("X990")) {
            version.setModelType(1);
        } else if(appVersion.contains("H6")) {
            version.setModelType(3);
        } else if(appVersion.contains("P990")) {
            version.setModelType(2);
        } else if(appVersion.contains("I80")) {
            version.setModelType(4);
        }

        String appVer = info.getAppVersion().substring(appVerLen - 5, appVerLen).replace(".", "");
        version.setVersion(Integer.valueOf(appVer));
        return version;
    }
}
