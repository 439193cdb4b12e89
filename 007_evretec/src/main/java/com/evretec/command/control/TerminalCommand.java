package com.evretec.command.control;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.evretec.SoSDKManager;
import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.evretec.smartposapi.terminal.CertificateHashResult;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TerminalCommand extends AbsCommand {

    private static TerminalCommand instance  = null;

    public static TerminalCommand getInstance(){
        if(instance == null){
            instance = new TerminalCommand();
        }
        return instance;
    }

    /**
     * 获取终端信息
     * @return
     * @throws SDKException
     */
    public DeviceInfo getDeviceInfo() throws SDKException{
        byte[] cmd = {(byte) 0xF1,0x01};

        DeviceInfo info = null;

        CommandResponse rspTlv = TransferManager
                .getInstance()
                .transceive(cmd, null, 2000,0);

        String resultCode = rspTlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            byte[] data = rspTlv.getData();

            info = parseDeviceInfo(data);

        } else {

            throw new SDKException(resultCode);
        }

        return info;
    }

    /**
     * 获取终端信息
     * @param data
     * @return
     */
    private DeviceInfo parseDeviceInfo(byte[] data) {
        int index = 0;

        byte[] bTermSN = new byte[12];//终端序列号(ASCIIBCD)12位序列号
        System.arraycopy(data, index, bTermSN, 0, bTermSN.length);
        index += bTermSN.length;

        DeviceInfo info = new DeviceInfo();
        info.setTermSN(StringUtil.byteToStr(trimAtNull(bTermSN)));
        byte[] bPrivatize = new byte[1];//是否届化（00 未届化。 01已届化）
        bPrivatize[0] = data[index];
        info.setPrivatize(StringUtil.byte2HexStr(bPrivatize));
        index ++;

        byte[] bAppVersion = new byte[16];//终端应用程序版本 如:“00.00.00”
        System.arraycopy(data, index, bAppVersion, 0, bAppVersion.length);
        index += bAppVersion.length;
        info.setAppVersion(StringUtil.byteToStr(trimAtNull(bAppVersion)));

        byte[] bRetain = new byte[10];//终端预留信息，由厂商id、产品id以及预留域组成。
        System.arraycopy(data, index, bRetain, 0, bRetain.length);
        index += bRetain.length;
        info.setRetain(StringUtil.byte2HexStr(bRetain));

        byte bDeviceStatus = data[index++];//终端状态	00h：正常	01h：锁死
        info.setDeviceStatus(bDeviceStatus);

        byte[] bFirmwareVer = new byte[64];//终端的固件版本
        System.arraycopy(data, index, bFirmwareVer, 0, bFirmwareVer.length);
        index += bFirmwareVer.length;
        info.setFirmwareVersion(StringUtil.byteToStr(trimAtNull(bFirmwareVer)));

        byte[] bCSNLen = new byte[2];//CSN号长度
        bCSNLen[0] = data[index++];
        bCSNLen[1] = data[index++];
        int CSNLen = Integer.valueOf(StringUtil.byte2HexStr(bCSNLen));

        if(CSNLen > 0){
            if(data.length < index + CSNLen){
                return info;
            }
            byte[] bCSN = new byte[CSNLen];
            System.arraycopy(data, index, bCSN, 0, bCSN.length);
            index += bCSN.length;
            info.setCSN(StringUtil.byteToStr(bCSN));
        }

        byte[] bKSNLen = new byte[2];//KSN号长度
        bKSNLen[0] = data[index++];
        bKSNLen[1] = data[index++];
        int KSNLen = Integer.valueOf(StringUtil.byte2HexStr(bKSNLen));

        if(KSNLen > 0){
            if(data.length < index + KSNLen){
                return info;
            }
            byte[] bKSN = new byte[KSNLen];
            System.arraycopy(data, index, bKSN, 0, bKSN.length);
            index += bKSN.length;
            info.setKSN(StringUtil.byteToStr(bKSN));
        }

        byte[] bProductID = new byte[2];//产品ID
        System.arraycopy(data, index, bProductID, 0, bProductID.length);
        index += bProductID.length;
        info.setProductID(StringUtil.byte2HexStr(bProductID));

        byte[] bManufactureID = new byte[2];//厂商ID
        System.arraycopy(data, index, bManufactureID, 0, bManufactureID.length);
        index += bManufactureID.length;
        info.setManufacturerID(StringUtil.byte2HexStr(bManufactureID));

        byte[] bProductProduceSNLen = new byte[2];//云平台流水号长度
        bProductProduceSNLen[0] = data[index++];
        bProductProduceSNLen[1] = data[index++];
        int ProductSNLen = Integer.valueOf(StringUtil.byte2HexStr(bProductProduceSNLen));

        if(ProductSNLen > 0){
            if(data.length < index + ProductSNLen){
                return info;
            }
            byte[] bPRODUCESN = new byte[ProductSNLen];
            System.arraycopy(data, index, bPRODUCESN, 0, bPRODUCESN.length);
            index += bPRODUCESN.length;
            info.setProduceSN(StringUtil.byteToStr(bPRODUCESN));
        }

        byte[] bootLen = new byte[2];//Boot版本长度
        bootLen[0] = data[index++];
        bootLen[1] = data[index++];
        int BootLen = Integer.valueOf(StringUtil.byte2HexStr(bootLen));

        if(BootLen > 0){
            if(data.length < index + BootLen){
                return info;
            }
            byte[] bBootVersion = new byte[BootLen];
            System.arraycopy(data, index, bBootVersion, 0, bBootVersion.length);
            info.setBootVersion(StringUtil.byteToGBK(bBootVersion));
            index += bBootVersion.length;
        }

        String model = Build.MODEL;
        if("X990".equals(model) || "X970".equals(model)){
            StringBuffer sb = new StringBuffer();
            sb.append("VA.");
            int len = info.getAppVersion().length();
            sb.append(info.getAppVersion().substring(len-5, len).replace(".", ""));
            sb.append(".S.");
            sb.append(info.getFirmwareVersion().substring(7,11).replace(".", ""));
            sb.append(".");
            if(info.getBootVersion() != null){
                sb.append(buildDateCode(info.getBootVersion()));
            }
            info.setSpliceVersion(sb.toString());
        }

        if(data.length < index + 2){
            return info;
        }
        byte[] deviceBlueNameLen = new byte[2];//蓝牙名称长度
        deviceBlueNameLen[0] = data[index++];
        deviceBlueNameLen[1] = data[index++];
        int devicBlueNamelLen = Integer.valueOf(StringUtil.byte2HexStr(deviceBlueNameLen));
        if(devicBlueNamelLen > 0){
            byte[] bDeviceBlueName = new byte[devicBlueNamelLen];
            if(data.length < index + bDeviceBlueName.length){
                return info;
            }
            System.arraycopy(data, index, bDeviceBlueName, 0, bDeviceBlueName.length);
            info.setDeviceBlueName(StringUtil.byteToGBK(bDeviceBlueName));
            index += bDeviceBlueName.length;
        }

        if(data.length < index + 2){
            return info;
        }
        byte[] deviceBluetoothAddressLen = new byte[2];//蓝牙地址长度
        deviceBluetoothAddressLen[0] = data[index++];
        deviceBluetoothAddressLen[1] = data[index++];
        int bluetoothAddressLen = Integer.valueOf(StringUtil.byte2HexStr(deviceBluetoothAddressLen));

        if(bluetoothAddressLen > 0){
            byte[] bDeviceBluetoothAddress = new byte[bluetoothAddressLen];
            if(data.length < index + bDeviceBluetoothAddress.length){
                return info;
            }
            System.arraycopy(data, index, bDeviceBluetoothAddress, 0, bDeviceBluetoothAddress.length);
            info.setDeviceBlueAddress(StringUtil.byteToGBK(bDeviceBluetoothAddress));
            index += bDeviceBluetoothAddress.length;
        }

        if((data.length - index) >= 4){//硬件版本
            byte[] hardware = new byte[4];
            if(data.length < index + hardware.length){
                return info;
            }
            System.arraycopy(data, index, hardware, 0, hardware.length);
            info.setHardwareVersion(StringUtil.byte2HexStr(hardware));
            index += hardware.length;
        }

        if((data.length - index) <= 2){//TLV长度
            return info;
        }
        // TLV长度
        byte[] tlvLen = new byte[2];
        tlvLen[0] = data[index++];
        tlvLen[1] = data[index++];
        int parTLVLen = Integer.valueOf(StringUtil.byte2HexStr(tlvLen));

        if(parTLVLen > 0){
            if(data.length < index + parTLVLen){
                return info;
            }
            byte[] parTlvData = new byte[parTLVLen];
            System.arraycopy(data, index, parTlvData, 0, parTlvData.length);
            index += parTlvData.length;

            Map<?, ?> tlvMap = TlvUtil.tlvToMap(parTlvData);
            String appVersion = (String) tlvMap.get("5F01");

            if(appVersion != null && appVersion.length() > 0){

                String asciiStr = StringUtil.hexStr2Str(appVersion);
                String[] ver = asciiStr.split("\\(");
                info.setAppVersion(ver[0]);
                ver[1] = "("+ver[1];
                info.setBootVersion(ver[1]);
            }
        }
        return info;
    }

    /**
     * 获取终端信息
     * @return
     * @throws SDKException
     */
    public DeviceInfo getDeviceInfoRetry() throws SDKException{
        byte[] cmd = {(byte) 0xF1,0x01};

        DeviceInfo info = null;

        CommandResponse rspTlv = TransferManager
                .getInstance()
                .transceive(cmd, null, 2000,3);

        String resultCode = rspTlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            byte[] data = rspTlv.getData();

            info = parseDeviceInfo(data);

        } else {

            throw new SDKException(resultCode);
        }

        return info;
    }
    /**
     * X990,X970机器版本重构
     */
    private String buildDateCode(String BootVersion) {

        StringBuffer sb = new StringBuffer();
        int index = 1;
        String month = BootVersion.substring(index, index + 3);
        index += 3;
        int day = Integer.valueOf(BootVersion.substring(index+1, (index+1) + 2).trim());
        String newday = String.format(Locale.US, "%02d", day);
        index += 3;
        String year = BootVersion.substring(index+1, (index+1) + 4);

        index += 3+2;
        String hour = BootVersion.substring(index+1, (index+1) + 2);
        index += 3;
        String minute = BootVersion.substring(index+1, (index+1) + 2);
        sb.append(year);
        sb.append(monthToNumber(month));
        sb.append(newday);
        sb.append(hour);
        sb.append(minute);
        return sb.toString();
    }

    private String monthToNumber(String month){

        String mon = "00";
        switch (month){
            case "Jan":
                mon = "01";

                break;
            case "Feb":
                mon = "02";

                break;
            case "Mar":
                mon = "03";

                break;
            case "Apr":
                mon = "04";

                break;

            case "May":
                mon = "05";

                break;
            case "Jun":
                mon = "06";

                break;
            case "Jul":
                mon = "07";

                break;
            case "Aug":
                mon = "08";

                break;
            case "Sep":
                mon = "09";

                break;
            case "Oct":
                mon = "10";

                break;
            case "Nov":
                mon = "11";
                break;
            case "Dec":
                mon = "12";
                break;
        }
        return mon;
    }

    /**
     * 判断设备是否在线
     * @return
     */
    public boolean ping(){

        boolean result = true;

        try {
            byte[] cmd = {(byte) 0xF1,0x01};

            TransferManager.getInstance()
                    .transceiveWithTimeout(cmd, null, 200);

        } catch (Exception e) {

            e.printStackTrace();
            if(e instanceof SDKException){
                SDKException sdkEx = (SDKException) e;
                if(SDKException.COMMUNICATE_ERROR_TIMEOUT[0].equals(sdkEx.getErrCode())){
                    result = false;
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * 获取自定义数据
     * @return
     * @throws SDKException
     */
    public byte[] getCustomData() throws SDKException{
        byte[] cmd = {(byte) 0xFF,0x0B};
        CommandResponse tlv = TransferManager
                .getInstance()
                .transceive(cmd, null, 2000,0);

        byte[] resultData = null;

        String resultCode = tlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功

            byte[] data = tlv.getData();

            if(data != null && data.length > 0){
                int index = 0;
                byte[] isDefined = new byte[1];//0x00 为存在，其它为不存在
                isDefined[0] = data[index++];

                if(isDefined[0] == 0x00){
                    resultData = getLLVARBuffer(data, index).data;
                }
            }
        }

        return resultData;
    }

    /**
     * 设置自定义数据
     * @return
     * @throws SDKException
     */
    public boolean setCustomData(byte[] CDATA) throws SDKException{
        byte[] cmd = {(byte) 0xFF,0x0A};
        CommandResponse tlv = null;
        byte[] data = new byte[2 + CDATA.length];
        int index = 0;
        appendLLVARBuffer(data, index, CDATA);
        tlv = TransferManager.getInstance().transceive(cmd, data, 2000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(tlv.getResultCode())) {
            byte[] bRet = tlv.getData();
            if(bRet != null && bRet.length > 0){
                int sw1 = 0;
                if(bRet[sw1++] == 0x00){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 去掉byte[]中无效0x00
     * @param b
     * @return
     */
    private byte[] trimAtNull(byte[] b) {
        byte[] res = null;
        int pos = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 0x00) {
                pos = i;
                break;
            }
        }
        if (pos == 0) {
            pos = b.length;
        }

        res = new byte[pos];
        System.arraycopy(b, 0, res, 0, pos);
        return res;
    }

    /**
     * 进入升级模式
     * @return
     * @throws SDKException
     */
    public boolean enterDownloadMode() throws SDKException{
        byte[] cmd = {(byte) 0x1D,0x08};
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 10000,0);
        String sw = rspTlv.getResultCode();
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)){
            return true;
        }else{
            throw new SDKException(sw);
        }
    }


    /**
     * 设置终端状态
     * @return
     * @throws SDKException
     */
    public boolean setStatusBytes(byte status1,byte status2) throws SDKException{
        byte[] cmd = {(byte) 0x1D,0x02};
        byte[] data = new byte[]{
                status1,status2
        };
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, data, 5000,0);
        String sw = rspTlv.getResultCode();
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)){
            return true;
        }
        throw new SDKException(sw);
    }

    /**
     * 键盘灯闪烁控制
     * @return
     * @throws SDKException
     */
    public boolean setTimingParams(int lightGreenTime, int shandowTime, int lightRedTime, int shandowOnTime) throws SDKException{
        byte[] cmd = {(byte) 0x1D,0x01};
        int length = 8;
        byte[] bLightGreenTime = StringUtil.shortToByteArrayTwo((short)lightGreenTime);
        byte[] bShandowTime = StringUtil.shortToByteArrayTwo((short)shandowTime);
        byte[] bLightRedTime = StringUtil.shortToByteArrayTwo((short)lightRedTime);
        byte[] bShandowOnTime = StringUtil.shortToByteArrayTwo((short)shandowOnTime);
        byte[] data = new byte[length];

        int index = 0;

        index = appandFIXEDBuffer(data,index,bLightGreenTime);
        index = appandFIXEDBuffer(data,index,bShandowTime);
        index = appandFIXEDBuffer(data,index,bLightRedTime);
        index = appandFIXEDBuffer(data,index,bShandowOnTime);
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, data, 10000,0);
        String sw = rspTlv.getResultCode();
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)){
            return true;
        }
        throw new SDKException(sw);
    }

    /**
     * 获取电池电压值,终端电压检测点如下：
     1---电池电压 （返回结果*3.3/1024）
     2---充电电压（返回结果*3.3/1024）
     3---功放电压（返回结果*3.3/1024）
     * @return
     * @throws SDKException
     */
    public String getBatteryVoltage(int index) throws SDKException{
        byte[] cmd = {(byte) 0x1D,0x0F};
        byte[] param = {(byte) index};
        CommandResponse cmdResponse = TransferManager.getInstance().transceive(cmd, param, 5000,0);
        String sw = cmdResponse.getResultCode();
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)){

            if (cmdResponse.getData() != null){
                float result = (float) (Integer.valueOf(StringUtil.byteToStr(cmdResponse.getData()).replace("\u0000", "")) / 1024f * 3.3);
                DecimalFormat df = new DecimalFormat("0.00");
                return df.format(result);
            }
        } else {

            throw new SDKException(sw);
        }

        return null;
    }


    private int dwnLoadIndex;         // 升级状态索引
    private int blockSize = 2000;     // 最大传输Buffer
    private int lastProgress = 0;     // 最新的进度
    private int currentOffset = 0;    // 当前偏移量
    private boolean isExist = false;  // 升级异常标识
    private boolean isDownload = false;
    String fileMd5 = "";
    String rsp = "";

    public void startUpdate(final InputStream fileInputStream, final OnUpdateCallback onUpdateCallback){

        if(!isDownload){

            new Thread(){
                @Override
                public void run() {
                    try {
                        if (fileInputStream == null) {
                            if (onUpdateCallback != null) {
                                onUpdateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
                            }
                            return;
                        }
                        final byte[] fileByte = readAll(fileInputStream);
                        if (fileByte == null) {
                            if (onUpdateCallback != null) {
                                onUpdateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "读取输入流失败");
                            }
                            return;
                        }
                        isExist = false;
                        dwnLoadIndex = 1;
                        lastProgress = 0;
                        currentOffset = 0;
                        isDownload = true;
                        do {
                            runUpdateStep(fileByte, onUpdateCallback);
                            Log.d("Command", "step = " + dwnLoadIndex + " isExist = " + isExist);
                        } while (dwnLoadIndex <= 3 && !isExist);
                        isDownload = false;
                        if (onUpdateCallback != null) {
                            if (lastProgress == 100) {
                                if(fileMd5.equals(rsp)){
                                    onUpdateCallback.onEndUpdate(true);
                                }else {
                                    Log.i("Command", "MD5值校验失败");
                                    onUpdateCallback.onEndUpdate(false);
                                }
                            } else {
                                onUpdateCallback.onEndUpdate(false);
                            }
                        }
                    }catch (SDKException e){
                        e.printStackTrace();
                        isDownload = false;
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onError(e.getErrCode(), e.getMessage());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        isDownload = false;
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onError("Other error", e.getMessage());
                        }
                    }
                }
            }.start();
        }



    }

    // 升级底层处理
    private void runUpdateStep(byte[] fileByte, OnUpdateCallback onUpdateCallback) throws SDKException {
        byte[] respData = null;// 返回数据
        switch (dwnLoadIndex) {
            case 1:
                byte[] step1Data = null;
                if ((currentOffset + blockSize) > fileByte.length) {
                    int lastLength = fileByte.length % blockSize;
                    step1Data = new byte[lastLength];
                    System.arraycopy(fileByte, currentOffset, step1Data, 0, lastLength);
                    currentOffset += lastLength;
                } else {
                    step1Data = new byte[blockSize];
                    System.arraycopy(fileByte, currentOffset, step1Data, 0, blockSize);
                    currentOffset += blockSize;
                }
                respData = sendUpdateChunk((byte) 0x01, step1Data);
                break;

            case 2:
                byte[] step2Data = null;
                if ((currentOffset + blockSize) > fileByte.length) {
                    int lastLength = fileByte.length - currentOffset;
                    step2Data = new byte[lastLength];
                    System.arraycopy(fileByte, currentOffset, step2Data, 0, lastLength);
                    currentOffset += lastLength;
                } else {
                    step2Data = new byte[blockSize];
                    System.arraycopy(fileByte, currentOffset, step2Data, 0, blockSize);
                    currentOffset += blockSize;
                }
                respData = sendUpdateChunk((byte) 0x02, step2Data);
                break;

            case 3:
                MessageDigest md5 = null;
                try {
                    md5 = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                md5.update(fileByte, 0, fileByte.length);
                String md5_str = "";
                byte[] md_bytes = md5.digest();
                for (int i = 0; i < md_bytes.length; i++) {
                    md5_str += Integer.toString((md_bytes[i] & 0xFF) + 0x100, 16).substring(1);
                }
                byte[] md5Bytes = StringUtil.hexStr2Bytes(md5_str);
                respData = sendUpdateChunk((byte) 0x03, md5Bytes);
                fileMd5 = md5_str.toUpperCase();
                String str = StringUtil.byte2HexStr(respData);
                rsp = str.substring(6, str.length());
                break;
            default:
                break;
        }

        if (respData == null) {//判断是否有升级结束标识，如果结束，则直接跳出本次升级
            isExist = true;
            return;
        }
        handleUpdateResponse(fileByte, respData, onUpdateCallback);
    }

    // 发送升级数据
    private byte[] sendUpdateChunk(byte flag, byte[] data) throws SDKException {
        byte[] cmd = {(byte) 0x1D,0x17}, buffer = null;
        if (data == null) {
            buffer = new byte[3];
        } else {
            buffer = new byte[3 + data.length];
        }
        int index = 0;
        buffer[index++] = flag;
        appendLLVARBuffer(buffer, index, data);

        byte[] response = null;
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, buffer, 10000,0);

        String respCode = rspTlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respCode)) {
            response = rspTlv.getData();
        } else {
            throw new SDKException(respCode);
        }
        return response;
    }



    /**
     * 获取升级状态
     * @return
     * @throws SDKException
     */
    public int getUpdateStatus() throws SDKException{
        byte[] cmd = {(byte) 0x1D,0x19};
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 10000,0);

        int uprDate = 0;

        String sw = rspTlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)) {//成功
            uprDate = parseUpdateResult(rspTlv);
        } else {//失败
            throw new SDKException(sw);
        }
        return uprDate;
    }


    /**
     * 解析升级结果
     * @param rspTlv
     * @return
     */
    private int parseUpdateResult(CommandResponse rspTlv) throws SDKException {

        int updateResultCode = 3;

        byte[] rspData = rspTlv.getData();

        byte rspCode = rspData[0];

        byte rCode = rspData[0];

        Log.i("RespResult", StringUtil.byte2HexStr(rCode));

        if(rspCode == 0x00){
            //升级成功
            updateResultCode = 0;
        }else if(rspCode == 0x01){
            //正在升级中
            updateResultCode = 1;
        }else if(rspCode == (byte) 0xFF){
            //升级失败
            updateResultCode = 2;
        }else{
            //超时
            updateResultCode = 3;
        }

        return updateResultCode;
    }

    /**
     * 获取升级校验结果
     * @return
     * @throws SDKException
     */
    public int getVerifyResult() throws SDKException{
        byte[] cmd = {(byte) 0x1D,0x18};
        int uprDate = 0;
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 10000,0);
        String sw = rspTlv.getResultCode();
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)) {
            uprDate = parseUpdateResult(rspTlv);
        } else {
            throw new SDKException(sw);
        }
        return uprDate;
    }

    /**
     * 升级(不进行MD5校验)
     * @param fileIn
     * @param onUpdateCallback
     */
    public void startUpdateWithoutMd5(final InputStream fileIn, final OnUpdateCallback onUpdateCallback) {


        if(!isDownload){

            new Thread() {

                @Override
                public void run() {
                    try {
                        if (fileIn == null) {
                            if (onUpdateCallback != null) {
                                onUpdateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
                            }
                            return;
                        }

                        final byte[] fileByte = readAll(fileIn);
                        if (fileByte == null) {
                            if (onUpdateCallback != null) {
                                onUpdateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "读取输入流失败");
                            }
                            return;
                        }

                        isExist = false;
                        dwnLoadIndex = 1;
                        lastProgress = 0;
                        currentOffset = 0;
                        isDownload = true;
                        do {
                            runUpdateStepWithoutMd5(fileByte, onUpdateCallback);
                            Log.d("Command", "step = " + dwnLoadIndex + " isExist = " + isExist);
                        } while (dwnLoadIndex <= 3 && !isExist);
                        isDownload = false;
                        if (onUpdateCallback != null) {
                            if (lastProgress == 100) {
                                onUpdateCallback.onEndUpdate(true);
                            } else {
                                onUpdateCallback.onEndUpdate(false);
                            }
                        }

                    }catch (SDKException e){
                        e.printStackTrace();
                        isDownload = false;
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onError(e.getErrCode(), e.getMessage());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        isDownload = false;
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onError("Other error", e.getMessage());
                        }
                    }
                }


            }.start();
        }


    }

    // 升级底层处理
    private void runUpdateStepWithoutMd5(byte[] fileByte, OnUpdateCallback onUpdateCallback) throws SDKException {
        byte[] respData = null;// 返回数据
        switch (dwnLoadIndex) {
            case 1://报文传输启动 data:null
                respData = sendTaggedChunk(0x01, null);
                break;
            case 2://传输升级指令
                byte[] step2Data = null;
                if ((currentOffset + blockSize) > fileByte.length) {
                    int lastLength = fileByte.length % blockSize;
                    step2Data = new byte[lastLength];
                    System.arraycopy(fileByte, currentOffset, step2Data, 0, lastLength);
                    currentOffset += lastLength;
                } else {
                    step2Data = new byte[blockSize];
                    System.arraycopy(fileByte, currentOffset, step2Data, 0, blockSize);
                    currentOffset += blockSize;
                }
                respData = sendTaggedChunk(0x02, step2Data);
                break;

            case 3://报文传输结束
                MessageDigest md5 = null;
                try {
                    md5 = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                md5.update(fileByte, 0, fileByte.length);
                String md5_str = "";
                byte[] md_bytes = md5.digest();
                for (int i = 0; i < md_bytes.length; i++) {
                    md5_str += Integer.toString((md_bytes[i] & 0xFF) + 0x100, 16).substring(1);
                }
                byte[] md5Bytes = StringUtil.hexStr2Bytes(md5_str);
                respData = sendTaggedChunk(0x03, md5Bytes);
                break;
            default:
                break;
        }

        if (respData == null) {//判断是否有升级结束标识，如果结束，则直接跳出本次升级
            isExist = true;
            return;
        }
        handleUpdateResponse(fileByte, respData, onUpdateCallback);

    }

    /**
     * 读取数组
     * @param fileIn
     * @return
     */
    private byte[] readAll(InputStream fileIn)
    {
        byte[] b = null;
        try {
            b = new byte[1024 * 1000];
            int state = 0;
            int n = 0;
            while(state != -1)
            {
                byte[] b1 = new byte[1024];
                state = fileIn.read(b1, 0, 1024);
                if(state > 0){
                    if(n + state > b.length){
                        b = Arrays.copyOf(b, b.length * 2);
                    }
                    System.arraycopy(b1, 0, b, n, state);
                    n = n + state;
                }
            }
            byte[] tb = new byte[n];
            System.arraycopy(b, 0, tb, 0, n);
            b = tb;
            fileIn.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * send带标记的数据
     * @param flag
     * @param data
     * @return
     * @throws SDKException
     */
    private byte[] sendTaggedChunk(int flag, byte[] data) throws SDKException {
        byte[] cmd = {(byte) 0x1D, 0x09}, buffer = null;
        if (data == null) {
            buffer = new byte[3];
        } else {
            buffer = new byte[3 + data.length];
        }
        int index = 0;
        buffer[index++] = (byte)flag;
        appendLLVARBuffer(buffer, index, data);
        byte[] response = null;

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, buffer, 3000, 3);

        String respCode = rspTlv.getResultCode();
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respCode)) {
            response = rspTlv.getData();
        } else {
            throw new SDKException(respCode);
        }
        return response;
    }


    /**
     * 升级（文件名）
     */
    public void startNamedUpdate(final String fileName, final InputStream fileIn, final OnUpdateCallback onUpdateCallback){

        Log.d("Command", "isDownload:" + isDownload);


        if(!isDownload){

            new Thread(){

                @Override
                public void run() {
                    try {
                        if (fileIn == null) {
                            if (onUpdateCallback != null) {
                                onUpdateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "输入流不能为空");
                            }

                            return;
                        }

                        final byte[] fileByte = readAll(fileIn);
                        if (fileByte == null) {
                            if (onUpdateCallback != null) {
                                onUpdateCallback.onError(SDKException.SDK_CMD_ERROR_PARAM[0], "读取输入流失败");
                            }
                            return;
                        }
                        final byte[] fileNameByte = StringUtil.str2bytesGBK(fileName);

                        isExist = false;
                        dwnLoadIndex = 1;
                        lastProgress = 0;
                        currentOffset = 0;
                        isDownload = true;
                        do {
                            runNamedUpdateStep(fileNameByte, fileByte, onUpdateCallback);
                            Log.d("Command", "step = " + dwnLoadIndex + " isExist = " + isExist + " lastPro =" + lastProgress);
                        } while (dwnLoadIndex <= 3 && !isExist);
                        isDownload = false;
                        if (onUpdateCallback != null) {
                            if (lastProgress == 100) {
                                onUpdateCallback.onEndUpdate(true);
                            } else {
                                onUpdateCallback.onEndUpdate(false);
                            }
                        }

                    } catch (SDKException e) {
                        e.printStackTrace();
                        isDownload = false;
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onError(e.getErrCode(), e.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isDownload = false;
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onError("Other error", e.getMessage());
                        }
                    }

                }
            }.start();
        }


    }

    // 升级底层处理
    private void runNamedUpdateStep(byte[] fileNameByte, byte[] fileByte, OnUpdateCallback onUpdateCallback) throws SDKException {
        byte[] respData = null;// 返回数据
        switch (dwnLoadIndex) {
            case 1://报文传输启动
                respData = sendNamedChunk((byte) 0x01,fileNameByte, null);
                break;
            case 2://传输升级指令
                byte[] step2Data = null;
                if ((currentOffset + blockSize) > fileByte.length) {
                    int lastLength = fileByte.length % blockSize;
                    step2Data = new byte[lastLength];
                    System.arraycopy(fileByte, currentOffset, step2Data, 0, lastLength);
                    currentOffset += lastLength;
                } else {
                    step2Data = new byte[blockSize];
                    System.arraycopy(fileByte, currentOffset, step2Data, 0, blockSize);
                    currentOffset += blockSize;
                }
                respData = sendNamedChunk((byte) 0x02,fileNameByte, step2Data);
                break;

            case 3://报文传输结束
                MessageDigest md5 = null;
                try {
                    md5 = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                md5.update(fileByte, 0, fileByte.length);
                String md5_str = "";
                byte[] md_bytes = md5.digest();
                for (int i = 0; i < md_bytes.length; i++) {
                    md5_str += Integer.toString((md_bytes[i] & 0xFF) + 0x100, 16).substring(1);
                }
                byte[] md5Bytes = StringUtil.hexStr2Bytes(md5_str);
                respData = sendNamedChunk((byte) 0x03,fileNameByte, md5Bytes);
                break;
            default:
                break;
        }

        if (respData == null) {//判断是否有升级结束标识，如果结束，则直接跳出本次升级
            isExist = true;
            return;
        }
        handleUpdateResponse(fileByte, respData, onUpdateCallback);

    }



    private byte[] sendNamedChunk(byte flag,byte[] fileData,byte[] data) throws SDKException{
        byte[] cmd = {(byte) 0x1D,0x0D}, buffer = null;
        if (data == null) {
            buffer = new byte[5 + fileData.length];
        } else {
            buffer = new byte[5 + fileData.length + data.length];
        }

        int index = 0;
        index = appendLLVARBuffer(buffer, index, fileData);
        buffer[index++] = flag;
        appendLLVARBuffer(buffer, index, data);

        byte[] response = null;

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, buffer, 10000,3);
        String respCode = rspTlv.getResultCode();
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respCode)) {
            response = rspTlv.getData();
        }else {

            throw new SDKException(respCode);
        }
        return response;
    }

    /**
     * 处理返回结果
     * @param fileByte
     * @param respData
     * @param onUpdateCallback
     */
    private void handleUpdateResponse(byte[] fileByte, byte[] respData,OnUpdateCallback onUpdateCallback){
        byte rspFlag = respData[0];
        byte[] dwnLoadResCode = new byte[2];
        dwnLoadResCode[0] = respData[1];
        dwnLoadResCode[1] = respData[2];

        String loadResStr = new String(dwnLoadResCode);

        if ("00".equals(loadResStr)) {//判断升级指令是否成功

            if(rspFlag != dwnLoadIndex){//判断响应的数据索引是否匹配
                isExist = true;
                return;
            }

            if(dwnLoadIndex == 3){//如果升级到MD5校验，返回进度100%
                lastProgress = 100;
                if (onUpdateCallback != null) {
                    onUpdateCallback.onProgress(100);
                }
            }
            if (dwnLoadIndex == 2) {//如果是升级到第二个阶段，查看数据是否下载完成
                if (currentOffset == fileByte.length) {//数据下载完成，跳入到下一个阶段(MD5校验)
                    dwnLoadIndex ++;
                } else {//，数据还未下载完，计算百分率
                    int progress = currentOffset * 100 / fileByte.length;
                    if (progress > lastProgress) {//如果计算的百分率大于上次的百分率，则返回当前进度
                        if (onUpdateCallback != null) {
                            onUpdateCallback.onProgress(progress);
                        }
                        lastProgress = progress;
                    }
                }
            }else{
                dwnLoadIndex ++;
            }
        } else {
            isExist = true;
        }
    }


    /**
     *获取开机次数（累加器）
     * @return
     * @throws SDKException
     */
    public int getCounter()throws SDKException{
        int counQuaryResult = -1;

        byte[] cmd = {(byte) 0x1D,0x0E};


        CommandResponse commandResponse = TransferManager.getInstance().transceive(cmd, null, 10000,0);

        String sw = commandResponse.getResultCode();

        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)){
            if(commandResponse.getData() != null && commandResponse.getData().length > 0){
                counQuaryResult = Integer.valueOf(StringUtil.byteToStr(commandResponse.getData()));
            }
        }else{
            throw new SDKException(sw);
        }

        return counQuaryResult;
    }




    /**
     * 重启
     * @throws SDKException
     */
    public void reboot() throws SDKException {
        byte[] cmd = {(byte) 0xFE, 0x05};
        CommandResponse cmdRes = TransferManager.getInstance().transceive(cmd, null, 2000,0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(cmdRes.getResultCode())) {
            return;
        } else {
            throw new SDKException(cmdRes.getResultCode());
        }
    }

    /**
     * 密钥模式下字串猜测接口
     *
     * @return
     * @throws SDKException
     */
    public String getTerminalHex() throws SDKException {
        byte[] cmd = {(byte) 0xFC, 0x01};

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 2000, 3);
        String resultCode = rspTlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            byte[] respData = rspTlv.getData();
            if (respData != null && respData.length > 0) {
                String ret = StringUtil.bytesToHexString(respData);

                Log.d("Command", "ret-->" + ret);

                return ret;
            }
        } else {

            throw new SDKException(resultCode);
        }
        return "";
    }

    /**
     * 发送hex指令
     *
     * @param hexCommand
     * @return
     * @throws SDKException
     */
    public String sendHexCommand(String hexCommand) throws SDKException {
        byte[] cmd1 = {(byte) 0xFC, 0x02};

        byte[] operateBy = StringUtil.hexString2Bytes(hexCommand);
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd1, operateBy, 60000, 0);

        String getRespCode = rspTlv.getResultCode();

        Log.d("Command", "getRespCode-->" + getRespCode);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(getRespCode)) {
            return getRespCode;
        } else if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM[0].equals(getRespCode)) {
            return getRespCode;
        } else {
            return "";
        }


    }

    /**
     * 发送锁机指令
     *
     * @param hexCommand
     * @return
     * @throws SDKException
     */
    public String lockOnline(byte[] hexCommand) throws SDKException {
        byte[] cmd1 = {(byte) 0xFC, 0x03};

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd1, hexCommand, 60000, 0);

        String getRespCode = rspTlv.getResultCode();

        Log.d("Command", "lockOnline-RespCode-->" + getRespCode);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(getRespCode)) {
            return getRespCode;
        } else if (SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM[0].equals(getRespCode)) {
            return getRespCode;
        } else {
            return "";
        }
    }

    /**
     * 锁机处理
     *
     * @param data
     * @throws SDKException
     */
    public byte[] encryptK21(byte[] data) throws SDKException {

        byte[] cmd1 = {(byte) 0xFC, 0x04};

        byte[] operateBy = new byte[2 + data.length];

        int index = 0;

        byte[] llvarLen = LengthUtil.len2LLVAR(data.length);

        System.arraycopy(llvarLen, 0, operateBy, index, llvarLen.length);
        index += llvarLen.length;

        System.arraycopy(data, 0, operateBy, index, data.length);
        index += data.length;

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd1, operateBy, 60000, 0);

        String getRespCode = rspTlv.getResultCode();

        Log.d("Command", "k21Encrypt-RespCode-->" + getRespCode);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(getRespCode)) {
            if (rspTlv.getData() != null && rspTlv.getData().length > 0) {
                byte[] result_b = rspTlv.getData();
                index = 0;
                Log.d("Command", "k21Encrypt-result_b-->" + StringUtil.bytesToHexString(rspTlv.getData()));
                byte[] resultLen = new byte[2];
                if (result_b.length < index + resultLen.length) {
                    return null;
                }
                System.arraycopy(result_b, index, resultLen, 0, resultLen.length);
                index += resultLen.length;
                int encryptLen = Integer.parseInt(StringUtil.bytesToHexString(resultLen));
                if (result_b.length < index + encryptLen) {
                    return null;
                }
                byte[] encryptData = new byte[encryptLen];
                System.arraycopy(result_b, index, encryptData, 0, encryptData.length);
                index += encryptData.length;

                return encryptData;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 读取设备身份信息
     *
     * @param
     * @throws SDKException
     */
    public Map<String, byte[]> readDeviceIdentity(String commandType, String commandData) throws SDKException, IOException {
        byte[] cmd1 = {(byte) 0xFC, 0x05};

        byte[] level1Type1 = commandType.getBytes();
        byte[] level1Type2 = commandData.getBytes();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        byte[] levelLength1 = LengthUtil.len2LLVAR(level1Type1.length);
        bo.write(levelLength1);
        bo.write(level1Type1);

        byte[] levelLength2 = LengthUtil.len2LLVAR(level1Type2.length);
        bo.write(levelLength2);
        bo.write(level1Type2);

        Map<String, byte[]> map = new HashMap<String, byte[]>();

        Log.d("Command", "bo-->" + StringUtil.bytesToHexString(bo.toByteArray()));

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd1, bo.toByteArray(), 20000, 0);

        String getRespCode = rspTlv.getResultCode();

        Log.i("Command", "getRespCode-->" + getRespCode);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(getRespCode)) {
            byte[] result_b = rspTlv.getData();
            Log.d("Command", "k21Encrypt-result_b-->" + StringUtil.bytesToHexString(rspTlv.getData()));
            int index = 0;

            String[] data = new String[]{"PN", "SN", "RANDOM", "IMEI", "TAMPER-TIMESTAMP", "TAMPER-CODE", "FIRMWARE-VERSION", "SHA(TINFO)"};


            for (int i = 0; i < data.length; i++) {
                byte[] length = new byte[2];
                if (result_b.length < index + length.length) {
                    return null;
                }
                System.arraycopy(result_b, index, length, 0, length.length);
                index += length.length;

                int contentLen = Integer.parseInt(StringUtil.bytesToHexString(length));
                if (result_b.length < index + contentLen) {
                    return null;
                }
                byte[] content = new byte[contentLen];
                System.arraycopy(result_b, index, content, 0, content.length);
                index += content.length;

                map.put(data[i], content);

            }

            return map;

        } else {
            return null;
        }
    }

    /**
     * 解锁验证
     *
     * @param type1Byte
     * @param block5StartByte
     * @throws SDKException
     * @throws IOException
     */
    public String verifyLockKey(byte[] type1Byte, byte[] block5StartByte) throws SDKException, IOException {
        byte[] cmd1 = {(byte) 0xFC, 0x06};

        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        byte[] levelLength1 = LengthUtil.len2LLVAR(type1Byte.length);
        bo.write(levelLength1);
        bo.write(type1Byte);

        byte[] block5Start = LengthUtil.len2LLVAR(block5StartByte.length);
        bo.write(block5Start);
        bo.write(block5StartByte);


        Log.d("Command", "bo-->" + StringUtil.bytesToHexString(bo.toByteArray()));

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd1, bo.toByteArray(), 20000, 0);

        String getRespCode = rspTlv.getResultCode();

        return getRespCode;


    }

    /**
     * 解锁验证
     *
     * @param type1Byte
     * @param block5StartByte
     * @param modelBy
     * @throws SDKException
     * @throws IOException
     */
    public String verifyUnlockForAlg(byte[] type1Byte, byte[] block5StartByte, byte modelBy) throws SDKException, IOException {
        byte[] cmd1 = {(byte) 0xFC, 0x08};

        ByteArrayOutputStream bo = new ByteArrayOutputStream();


        byte[] levelLength1 = LengthUtil.len2LLVAR(type1Byte.length);
        bo.write(levelLength1);
        bo.write(type1Byte);

        byte[] block5Start = LengthUtil.len2LLVAR(block5StartByte.length);
        bo.write(block5Start);
        bo.write(block5StartByte);

        bo.write(modelBy);

        Log.d("Command", "veriyUnLockForAlg-->" + StringUtil.bytesToHexString(bo.toByteArray()));

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd1, bo.toByteArray(), 20000, 0);

        String getRespCode = rspTlv.getResultCode();

        return getRespCode;


    }

    /**
     * 传输底层
     *
     * @param byteBy
     * @return
     * @throws SDKException
     * @throws IOException
     */
    public byte[] transmitRaw(byte[] byteBy) throws SDKException, IOException {

        byte[] cmd1 = {(byte) 0x2F, 0x01};

        Log.d("Command", "transmission-->" + StringUtil.bytesToHexString(byteBy));

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd1, byteBy, 20000, 3);

        byte[] returnByte = rspTlv.getData();

        return returnByte;


    }

    /**
     * 写入通讯参数
     *
     * @param type
     * @param param
     * @return
     */
    public boolean writeStringParam(byte type, String param) throws SDKException {
        byte[] cmd = {(byte) 0xFF, 0x01};

        byte[] llvarBuffer = null;
        byte[] data = StringUtil.str2bytesGBK(param);
        if(data == null){
            llvarBuffer = new byte[3];
        }else{
            llvarBuffer = new byte[3+data.length];
        }
        int index = 0;
        llvarBuffer[index++] = type;
        byte[] LLVARLength = LengthUtil.len2LLVAR(data == null ? 0 : data.length);
        llvarBuffer[index++] = LLVARLength[0];
        llvarBuffer[index++] = LLVARLength[1];
        System.arraycopy(data, 0, llvarBuffer, index, data.length);

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, llvarBuffer, 5000,0);

        String resultCode = rspTlv.getResultCode();

        boolean result = false;

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            result = true;
        } else {

            throw new SDKException(resultCode);
        }
        return result;
    }

    /**
     * 读取通讯参数
     *
     * @param type
     * @return
     */
    public String readStringParam(byte type) throws SDKException {
        byte[] cmd = {(byte) 0xFF, 0x02};

        byte[] llvarBuffer = new byte[1];
        int index = 0;
        llvarBuffer[index++] = type;


        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, llvarBuffer, 5000,0);

        String resultCode = rspTlv.getResultCode();

        String result = "";

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            if (rspTlv.getData() != null) {
                byte[] data = rspTlv.getData();
                index = 0;

                byte[] lenB = new byte[2];
                if (data.length < index + lenB.length) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }
                System.arraycopy(data, index, lenB, 0, lenB.length);
                index += lenB.length;

                int length = LengthUtil.llvar2Len(lenB[0], lenB[1]);
                if (length < 0 || data.length < index + length) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }

                byte[] resResult = new byte[length];
                System.arraycopy(data, index, resResult, 0, resResult.length);
                index += resResult.length;

                result = StringUtil.byteToGBK(resResult);
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
            }
        } else {

            throw new SDKException(resultCode);
        }
        return result;
    }

    /**
     * 检测状态标志
     */
    public boolean checkStatusFlag() throws SDKException {

        byte[] cmd = {(byte) 0xFF, 0x03};

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 5000,0);

        String resultCode = rspTlv.getResultCode();

        boolean result = true;

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            if (rspTlv.getData() != null) {
                byte[] resResult = rspTlv.getData();
                result = resResult[0] == 0x00;
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
            }
        } else {

            throw new SDKException(resultCode);
        }

        return result;
    }

    /**
     * 开启功能
     *
     * @param type
     * @return
     */
    public boolean setFeatureEnabled(int type) throws SDKException {
        byte[] cmd = {(byte) 0xFE, 0x01};

        byte[] llvarBuffer = new byte[1];
        int index = 0;
        llvarBuffer[index++] = (byte) type;


        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, llvarBuffer, 5000,0);

        String resultCode = rspTlv.getResultCode();


        boolean result = SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode);

        return result;
    }

    /**
     * 关闭功能
     *
     * @param type
     * @return
     */
    public boolean setFeatureDisabled(int type) throws SDKException {
        byte[] cmd = {(byte) 0xFE, 0x02};

        byte[] llvarBuffer = new byte[1];
        int index = 0;
        llvarBuffer[index++] = (byte) type;

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, llvarBuffer, 5000,0);

        String resultCode = rspTlv.getResultCode();

        boolean result = SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode);

        return result;
    }

    /**
     * 清楚关闭功能
     *
     * @return
     */
    public boolean clearFeature() throws SDKException {
        byte[] cmd = {(byte) 0xFE, 0x03};


        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 5000,0);

        String resultCode = rspTlv.getResultCode();

        boolean result = SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode);

        return result;
    }

    /**
     * 设备电源模式设置
     */
    public boolean setPowerMode(int type) throws SDKException {
        byte[] cmd = {(byte) 0xF1, 0x04};

        byte[] llvarBuffer = new byte[1];
        int index = 0;
        llvarBuffer[index++] = (byte) type;


        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, llvarBuffer, 5000,0);

        String resultCode = rspTlv.getResultCode();


        boolean result = SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode);

        return result;
    }

    /**
     * 设备电源模式读取
     */
    public int getPowerMode() throws SDKException {
        byte[] cmd = {(byte) 0xF1, 0x05};

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 5000,0);

        String resultCode = rspTlv.getResultCode();


        boolean result = SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode);

        if (result) {
            int type = rspTlv.getData()[0];
            return type;
        } else {
            throw new SDKException(resultCode);
        }
    }

    /**
     * 读取主屏按键(HOME键)开启状态
     *
     * @return 返回00H 主屏按键(HOME键)开启，返回其他值表示关闭
     */
    public byte getKeyState() throws SDKException {

        byte[] cmd = {(byte) 0x1D, 0x14};

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 2000,0);

        String resultCode = rspTlv.getResultCode();

        byte result = 0;

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            result = rspTlv.getData()[0];
        } else {
            throw new SDKException(resultCode);
        }
        return result;
    }

    /**
     * 设置主屏按键(HOME键)的开启状态
     *
     * @param state 00H开启；01H 关闭.
     * @return
     */
    public boolean setKeyState(byte state) throws SDKException {
        byte[] cmd = {(byte) 0x1D, 0x13};
        byte[] data = {state};
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, data, 2000,0);

        String resultCode = rspTlv.getResultCode();

        boolean result = false;

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            result = true;
        } else {
            throw new SDKException(resultCode);
        }
        return result;
    }

    /**
     * 设置厂商序列号
     *
     * @param serialNumber
     * @return
     */
    public boolean setSerialNumber(String serialNumber) throws SDKException {
        boolean result = false;
        if (serialNumber == null || serialNumber.length() != 14) {
            return result;
        }
        byte[] cmd = {(byte) 0x1D, 0x04};

        byte[] data = serialNumber.getBytes();
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, data, 2000,0);

        String resultCode = rspTlv.getResultCode();


        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            result = true;
        } else {
            throw new SDKException(resultCode);
        }
        return result;
    }

    /**
     * 读取厂商序列号
     *
     * @return
     */
    public String getSerialNumber() throws SDKException {
        byte[] cmd = {(byte) 0x1D, 0x05};

        String result = "";
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 2000,0);

        String resultCode = rspTlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            result = new String(rspTlv.getData());
        } else {
            throw new SDKException(resultCode);
        }
        return result;
    }

    /**
     * 获取受保护的硬件ID
     *
     * @return
     */
    public String getHardwareId() throws SDKException {

        byte[] cmd = {(byte) 0xF1, 0x06};

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 5000,0);

        String resultCode = rspTlv.getResultCode();

        String result = "";

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            if (rspTlv.getData() != null && rspTlv.getData().length == 4) {
                byte[] resResult = rspTlv.getData();

                result = StringUtil.byte2HexStr(resResult);
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
        } else {

            throw new SDKException(resultCode);
        }

        return result;
    }

    /**
     * 获取传感器状态
     *
     * @return
     */
    public byte getSensorStatus() throws SDKException {

        byte[] cmd = {(byte) 0xF1, 0x07};

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, null, 5000,0);

        String resultCode = rspTlv.getResultCode();

        byte result = 0;

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            if (rspTlv.getData() != null && rspTlv.getData().length > 0) {
                byte[] resResult = rspTlv.getData();

                result = resResult[0];
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
            }
        } else {

            throw new SDKException(resultCode);
        }

        return result;
    }

    /**
     * 获取功能键开启状态
     */
    public boolean checkEnabled(int type) throws SDKException {

        byte[] cmd = {(byte) 0x1D, 0x12};

        byte[] data = new byte[]{(byte) type};
        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, data, 5000,0);

        String resultCode = rspTlv.getResultCode();

        boolean result = true;

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功

            int value = rspTlv.getData()[0];
            switch (value) {
                case 0x00:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        } else {

            throw new SDKException(resultCode);
        }

        return result;
    }

    /**
     * 键盘灯闪烁控制
     * 时间单位为100毫秒
     *
     * @param step1 亮绿灯时长
     * @param step2 灭灯时长
     * @param step3 亮绿灯时长
     * @param step4 亮红灯时长
     * @return
     */
    public boolean setTimingParamsWithLength(int step1, int step2, int step3, int step4) throws SDKException {
        byte[] cmd = {(byte) 0x1D, 0x01};
        int length = 8;
        byte[] data = new byte[length];
        int index = 0;

        byte[] len1 = LengthUtil.len2LLVAR(step1);
        byte[] len2 = LengthUtil.len2LLVAR(step2);
        byte[] len3 = LengthUtil.len2LLVAR(step3);
        byte[] len4 = LengthUtil.len2LLVAR(step4);

        data[index++] = len1[0];
        data[index++] = len1[1];

        data[index++] = len2[0];
        data[index++] = len2[1];

        data[index++] = len3[0];
        data[index++] = len3[1];

        data[index++] = len4[0];
        data[index++] = len4[1];

        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, data, 5000,0);
        String sw = rspTlv.getResultCode();
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)) {
            return true;
        } else {
            throw new SDKException(sw);
        }
    }

    /**
     * 写入底层计数器
     *
     * @param count
     * @return
     * @throws SDKException
     */
    public boolean setCounterValue(int count) throws SDKException {
        byte[] cmd = {(byte) 0x1D, 0x1D};

        byte[] data = new byte[5];
        int index = 0;

        byte[] value = BytesUtil.getBytes(count);
        data[index++] = 0;
        data[index++] = value[0];
        data[index++] = value[1];
        data[index++] = value[2];
        data[index++] = value[3];


        CommandResponse rspTlv = TransferManager.getInstance().transceive(cmd, data, 2000,0);

        String sw = rspTlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)) {//成功
            return true;
        } else {
            throw new SDKException(sw);
        }
    }

    /**
     * 固定数据获取
     *
     * @param requestData
     * @return
     */
    public byte[] sendDataRequest(byte[] requestData) throws SDKException {

        if (requestData != null && requestData.length > 0) {
            byte[] cmd = new byte[]{0x1D, 0x0A};
            byte[] requestBuffer = new byte[requestData.length + 2];
            int index = 0;
            index = appendLLVARBuffer(requestBuffer, index, requestData);

            CommandResponse tlv = TransferManager
                    .getInstance()
                    .transceiveWithTimeout(cmd, requestBuffer, 0);


            byte[] result = null;

            String resultCode = tlv.getResultCode();

            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
                result = getLLVARBuffer(tlv.getData(), 0).data;

            } else {

                throw new SDKException(resultCode);
            }
            return result;
        }

        throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
    }

    /**
     * 根据类型获取底层数据
     * 0x01：获取绑定信息
     * 0x02：获取底层版本信息
     * 0x03：波峰波谷信号质量
     * 0x04：隧道电流信号质量
     *
     * @param type
     * @return
     */
    public byte[] getDataByType(byte type) throws SDKException {
        if (type == 0x00) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmd = new byte[]{0x1D, 0x0B};
        byte[] requestData = new byte[]{type};
        CommandResponse tlv = TransferManager
                .getInstance()
                .transceiveWithTimeout(cmd, requestData, 5);


        byte[] result = null;

        String resultCode = tlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            result = getLLVARBuffer(tlv.getData(), 0).data;

        } else {

            throw new SDKException(resultCode);
        }
        return result;
    }

    /**
     * 获取当前系统固件中适配的机型信息
     * @return
     */
    public ModelInfo getModelInfo() throws SDKException{
        DeviceInfo deviceInfo = getDeviceInfo();
        String appVer = deviceInfo.getAppVersion().toUpperCase();

        int verLength = deviceInfo.getAppVersion().length();
        ModelInfo modelInfo = new ModelInfo();
        if(appVer.contains("X990")){
            modelInfo.setModelType(1);
        }else if(appVer.contains("H6")){
            modelInfo.setModelType(3);
        }else if(appVer.contains("P990")){
            modelInfo.setModelType(2);
        }else if(appVer.contains("I80") || appVer.contains("i80")){
            modelInfo.setModelType(4);
        }else if(appVer.contains("I50") || appVer.contains("i50")){
            modelInfo.setModelType(7);
        }else if(appVer.contains("M60") || appVer.contains("m60")){
            modelInfo.setModelType(8);
        }else if(appVer.contains("M70") || appVer.contains("m70")){
            modelInfo.setModelType(9);
        }else if(appVer.contains("H990") || appVer.contains("h990")){
            modelInfo.setModelType(10);
        }else if(appVer.contains("X970")){
            modelInfo.setModelType(5);
        }else if(appVer.contains("X950")){
            modelInfo.setModelType(6);
        }else{
            modelInfo.setModelType(4);
        }
        modelInfo.setVersionCode(Integer.valueOf(deviceInfo.getAppVersion().
                substring(verLength - 5, verLength).
                replace(".","")));
        return modelInfo;
    }

    /**
     *发送消息
     * @param message
     * @return
     * @throws SDKException
     */
    public byte[] sendMessage(String message) throws SDKException{

        byte[] cmd = {0x1F,0x01};
        byte[] data = message.getBytes();
        byte[] length = encodeLength(data.length);
        byte[] sendData = new byte[3 + data.length];

        int index = 0;

        sendData[index++] = 0x01;

        sendData[index++] = length[0];
        sendData[index++] = length[1];

        System.arraycopy(data, 0, sendData, index, data.length);

        CommandResponse rspTlv = TransferManager.getInstance()
                .transceive(cmd, sendData, 2000,0);

        byte[] result = null;

        String resultCode = rspTlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功

            byte[] data1 = rspTlv.getData();
            if(data1 != null && data1.length > 0){
                result = rspTlv.getData();
            }
        } else {

            throw new SDKException(resultCode);
        }

        return result;
    }

    /**
     * 检测校验数据结果
     * @return
     */
    public boolean checkVerifyResult(byte verifyVEEFlag) throws SDKException{

        byte[] cmd = {(byte) 0xF1, 0x10};

        int length = 1;

        byte[] data = new byte[length];

        int index = 0;

        data[index++] = verifyVEEFlag;

        CommandResponse rspTlv = TransferManager.getInstance()
                .transceive(cmd, data, 2000,3);

        String resultCode = rspTlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            byte[] data1 = rspTlv.getData();
            if(data1 != null && data1.length > 0 && data1[0] == (byte) 0x00){
                return true;
            }

        } else {

            throw new SDKException(resultCode);
        }

        return false;
    }

    private byte[] encodeLength(int length){
        byte[] llvar = new byte[2];
        llvar[0] = (byte) (length / 100);
        llvar[1] = toBcd(length % 100);
        return llvar;
    }

    public static byte toBcd(int val) {
        int h = (val / 10);
        int l = (val % 10);
        return (byte)((h << 4 | l) & 0xFF);
    }

    /**
     * 获取终端标识
     * @return
     */
    public String getDeviceTag() throws SDKException{
        byte[] cmd = {0x2D,(byte) 0xFF};


        CommandResponse tlv = TransferManager.getInstance()
                .transceive(cmd, null, 2000,0);

        String result = null;

        String resultCode = tlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功

            byte[] resData = tlv.getData();

            if (resData != null && resData.length > 0) {
                int index = 0;
                byte isSuccess = resData[index++];//0x00终端数据获取成功，其他不成功

                if (isSuccess == 0x00 && resData.length >= index + 2) {
                    byte[] length = new byte[2];
                    System.arraycopy(resData, index, length, 0, length.length);
                    index += length.length;

                    int contentLen = Integer.parseInt(StringUtil.bytesToHexString(length));
                    if (resData.length >= index + contentLen) {
                        byte[] content = new byte[contentLen];
                        System.arraycopy(resData, index, content, 0, content.length);
                        index += content.length;

                        result = StringUtil.byte2HexStr(content);
                    }
                }
            }

        } else {

            throw new SDKException(resultCode);
        }

        return result;
    }


    /**
     * 发送数据块
     * @param CDATA
     * @return
     * @throws SDKException
     */
    public byte[] sendBlockData(byte[] CDATA) throws SDKException{
        byte[] cmd = {(byte)0x6F,0x01};
        byte[] result = null;
        if(CDATA == null){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] data = new byte[2 + CDATA.length];
        int index = 0;
        appendLLVARBuffer(data, index, CDATA);
        CommandResponse tlv = TransferManager.getInstance().transceive(cmd, data, 5000,0);
        String sw = tlv.getResultCode();
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(sw)){
            byte[] bRet = tlv.getData();
            if(bRet != null && bRet.length > 1){
                index = 0;
                result = getLLVARBuffer(bRet, index).data;
            }
        }else{
            throw new SDKException(sw);
        }
        return result;
    }

    /**
     * 获取证书哈希
     * @return
     */
    public CertificateHashResult getCertificateHash() throws SDKException{

        byte[] cmd = {(byte)0x7F,0x01};
        CommandResponse tlv = TransferManager
                .getInstance()
                .transceive(cmd, null, 5000,0);

        CertificateHashResult result = null;

        String resultCode = tlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功

            byte[] data = tlv.getData();
            result = new CertificateHashResult();

            if(data != null && data.length > 0){
                int index = 0;

                result.setStatus(data[index++]);
                byte[] hashValue = getLLVARBuffer(data, index).data;
                result.setHashValue(hashValue);
            }else{
                result.setStatus((byte) -1);
            }

        } else {

            throw new SDKException(resultCode);
        }

        return result;
    }

    /**
     * 验签
     * @param signedData
     * @return
     */
    public boolean verifySignature(byte[] signedData) throws SDKException{
        byte[] cmd = {(byte)0xFF,0x0C};

        if(signedData == null){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] data = new byte[2 + signedData.length];
        int index = 0;
        appendLLVARBuffer(data, index, signedData);

        CommandResponse tlv = TransferManager
                .getInstance()
                .transceive(cmd, data, 5000,0);
        String resultCode = tlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功
            byte[] revData = tlv.getData();
            CertificateHashResult result = new CertificateHashResult();

            if (revData != null && revData.length > 0) {
                if (revData[0] == 0x00) {//签名校验成功
                    return true;
                } else {//签名校验失败
                    return false;
                }
            } else {
                return false;
            }

        } else {

            throw new SDKException(resultCode);
        }

    }


    /**
     * 获取终端固化数据
     * @return
     * @throws SDKException
     */
    public byte[] getFixedData() throws SDKException{
        byte[] cmd = {(byte) 0xFF,0x04};

        byte[] resultData = null;

        CommandResponse tlv = TransferManager.getInstance().transceive(cmd, null, 2000,0);

        String resultCode = tlv.getResultCode();

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resultCode)) {//成功

            byte[] data = tlv.getData();

            if(data != null && data.length > 0){

                int index = 0;

                byte isSuccess = data[index++];//0x00终端数据获取成功，其他不成功

                if(isSuccess == 0x00){

                    resultData = getFIXBuffer(data, 4, index).data;
                }
            }
        } else {

            throw new SDKException(resultCode);
        }

        return resultData;
    }

    /**
     * 获取运存大小
     *
     * @return 返回运存大小 1G
     */
    public String getRamSize(){
        return "1G";
    }

    /**
     * 获取FLASH卡大小
     *
     * @return 返回FLASH卡大小 8G
     */
    public String getFlashSize(){
        return "8G";
    }

    /**
     * 获取主屏幕按键可用状态
     *
     * @param context   上下文引用
     */
    public boolean isKeyHomeEnabled(Context context) throws SDKException{
        SoSDKManager sdkManager = (SoSDKManager) context.getSystemService("SoSDKService");
        if (sdkManager == null) {
            throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
        }
        try {
            return sdkManager.getKeyHomeState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 控制主屏幕按键的状态
     *
     * @param context   上下文引用
     * @param isEnabled true = 许用 , false = 禁用
     */
    public void setKeyHomeState(Context context,boolean isEnabled) throws SDKException{
        SoSDKManager sdkManager = (SoSDKManager) context.getSystemService("SoSDKService");
        if (sdkManager == null) {
            throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
        }
        try {
            sdkManager.setKeyHomeState(isEnabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }




}
