package com.welbera.keypos;

import android.util.Log;

import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.welbera.keypos.exception.ContinueException;
import com.welbera.keypos.exception.MyCommandException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * update the firmware to the device
 *
 */
public class TmsSend {
    public String errMsg  = "";
    public int errCode = 0;
    /**
     * Only the first file whose name contains ".hex" is used; if none matches, file_path stays
     * null and the packing step reports the failure.
     */
    public TmsSend(BlueKeypos device,String tmsDelFilePath) {
      List<String> fileList = searchFile(tmsDelFilePath);
        if (fileList.isEmpty()) {
            errCode = 1;
            errMsg = "no file found";
            return;
        }
        String file_path = null;
        int i = 0;
        for (i = 0; i < fileList.size(); i++) {
            String cur_file_name = fileList.get(i);
            // indexOf matches ".hex" anywhere in the name, so "a.hex.bak" also qualifies.
            int temp = cur_file_name.indexOf(".hex");///接文件名指定文件类型升级
            if (temp != -1) { // -1 means search not found
                break;
            }
        }

        // i equals fileList.size() only when the loop ran to the end without a match.
        if (i < fileList.size()) {
            file_path = tmsDelFilePath + "/" + fileList.get(i);
        }
        startUpdateDevice(device, file_path);
    }
    /**
     * list the names of all files in the specified directory
     *
     * @return the file names
     */
    private List<String> searchFile(String tmsDelFilePath) {
        List<String> strFileList = new ArrayList<String>();
        // listFiles returns null for a missing path or a non-directory; that case yields an empty
        // list.
        File f = new File(tmsDelFilePath+"/");
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                strFileList.add(file.getName());
            }
        }
        return strFileList;
    }

    /**
     * start update the current device
     * <p>
     * 开关升级参数 固件文件路径
     *
     * @param fileName the firmware file path
     */
    private void startUpdateDevice(BlueKeypos device, String fileName) {
        // The list is [4-byte length header, data packages..., empty package], so it has at least
        // 3 entries for a non-empty file.
        List<byte[]> data = packFirmwire(fileName);
        if (data == null) {
            errCode = 1;
            errMsg = "pack firmware data fail";
            return ;
        }
        Command updateFirmWareCommand;
        for (int i = 0; i < data.size(); i++) {
            //delay 500ms before the last package
            if (i == data.size() - 1) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            if (i == 0) {
                updateFirmWareCommand = new UpdateFirmware(
                        UpdateFirmware.PackageState.FirstPackage, data.get(i));
            }else if (i == data.size() -1){
                updateFirmWareCommand = new UpdateFirmware(
                        UpdateFirmware.PackageState.LastPackage, data.get(i));
            }else {
                updateFirmWareCommand = new UpdateFirmware(
                        UpdateFirmware.PackageState.OtherPackage, data.get(i));
            }
            // Any exception from execute stops the upload and sets errCode to 1.
            try {
                device.execute(updateFirmWareCommand, 10);
            } catch (ContinueException e1) {
                Log.e("TmsSend", "TmsSend onFail: data");
                errCode = 1;
                errMsg = "TmsSend onFail(ContinueException)";
                return;
            } catch (MyCommandException e2) {
                Log.e("TmsSend", "TmsSend onFail: "+e2.getErrorCode());
                errCode = 1;
                errMsg = "TmsSend onFail(MyCommandException): " + e2.getErrorCode();
                return;
            } catch (PINPADException e) {
                e.printStackTrace();
                errCode = 1;
                errMsg = "TmsSend onFail(PINPADException)";
                return;
            } catch (SDKException e) {
                e.printStackTrace();
                errCode = 1;
                errMsg = "TmsSend onFail(SDKException)";
                return;
            }
        }
        // Reached only when every package was sent without error.
        errCode = 0;
        errMsg = "update success";
    }

    /**
     * @param data        the bin file byte data
     * @param packetIndex current data package index
     * @param packetLen   current data package length
     * @param lastNode    if the currnet data the last piece of data
     * @return the package bytes; with index -1, the 4-byte file length header
     */
    private byte[] packSendBuf(byte[] data, int packetIndex, int packetLen, boolean lastNode) {
        // packetIndex -1 builds the header: packetLen is 0 there, so the result is just the 4
        // length bytes.
        int j = 0, length = packetLen;
        byte temp[] = new byte[length];
        if (packetIndex == -1) { //包命令 数据长度
        } else {
            // Offsets use PACKAGE_LENGTH, so packetLen must not exceed the bytes left after
            // packetIndex * 1000.
            System.arraycopy(data, packetIndex * PACKAGE_LENGTH, temp, 0, length);
        }
        byte[] tempRlt = null;
        if (packetIndex == -1) {//包命令 数据长度
                tempRlt = new byte[packetLen + 4];
            int dataLen = data.length;//文件长度
            // File length big-endian: 2500 bytes gives 00 00 09 C4.
            tempRlt[j++] = (byte) ((dataLen >> 24) & 0xFF);
            tempRlt[j++] = (byte) ((dataLen >> 16) & 0xFF);
            tempRlt[j++] = (byte) ((dataLen >> 8) & 0xFF);
            tempRlt[j++] = (byte) ((dataLen) & 0xFF);
        } else {
            tempRlt = new byte[packetLen];
        }
        // With packetLen 0 this copies nothing and returns an empty array, used as the end marker.
        System.arraycopy(temp, 0, tempRlt, j, length);
        j = j + length;
        return tempRlt;

    }

    private final int PACKAGE_LENGTH = 1000;

    /**
     * pack the firmware file
     *
     * @param fileName the firmware file path
     * @return the byte data list for send
     */
    private List<byte[]> packFirmwire(String fileName) {
        if (fileName == null) {
            return null;
        }

        byte[] data;
        List<byte[]> allData = new ArrayList<byte[]>();
        // A null or empty file goes through here: null throws and returns null; zero length gives
        // zero packages and an empty list.
        try {
            data = null;
            data = getBytesFromFile(fileName);
            //按PACKAGE_LENGTH字节分包发送
            int fware_packageNum = (data.length + PACKAGE_LENGTH - 1) / PACKAGE_LENGTH;
            byte[] dataFirware;
            int len = PACKAGE_LENGTH;
            boolean lastNote = false;
            for (int packageNo = 0; packageNo < fware_packageNum; packageNo++) {
                if (packageNo == fware_packageNum - 1) { // 最后一包数据
                    // Size of the last package: 2500 - 2*1000 = 500.
                    len = data.length - packageNo * PACKAGE_LENGTH;
                    lastNote = true;
                }
                if(packageNo == 0) {
                    dataFirware = packSendBuf(data, -1, 0, lastNote);//包命令 数据长度
                    allData.add(dataFirware);
                }
                dataFirware = packSendBuf(data, packageNo, len, lastNote);
                allData.add(dataFirware);
                if(lastNote){
                    //文件结尾 发送0字节包
                    dataFirware = packSendBuf(data, packageNo, 0, lastNote);
                    allData.add(dataFirware);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return allData;
    }

    /**
     * get the byte data from the file
     *
     * @param fileName the file name
     * @return the byte array
     */
    private byte[] getBytesFromFile(String fileName) {
        byte data[] = null;
        File file = new File(fileName);
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            // available() is taken as the whole file size, and a single read may fill less than
            // that; either way the array keeps that size.
            data = new byte[in.available()];
            in.read(data);
            if (in != null)
                in.close();
        } catch (FileNotFoundException e) {
            // On failure data stays null and errCode/errMsg are set here before packing fails.
            errCode = 1;
            errMsg = fileName+" not found";
            e.printStackTrace();
        } catch (IOException e) {
            errCode = 1;
            errMsg = fileName+" IOException";
            e.printStackTrace();
        }
        return data;
    }

}
