/*
 * Wraps outgoing payloads in a Bluetooth frame and unwraps incoming ones. OnSend puts the bytes
 * 0xAA 0x55 and a two-byte payload length in front and appends a two-byte CRC. parseData reads the
 * length back, extracts the payload, and throws CommException(0xffff) on any size or CRC mismatch.
 * Both directions use the same private CalculateCRC.
 */
package com.welbera.keypos;

import android.util.Log;

import com.welbera.keypos.Util.Util;
import com.welbera.keypos.exception.CommException;

public class BluetoothSend {

    /**
     * 组装数据帧
     *
     * @param sendData
     * @return
     */
    public static byte[] OnSend(byte[] sendData) {
        byte[] frame = null;
        if (null != sendData) {
            // The frame is 2 sync bytes, 2 length bytes, the payload and 2 CRC bytes. A 3-byte
            // payload gives 9, and len - 6 recovers the 3 stored at indexes 2 and 3.
            int len = 4 + sendData.length + 2 ;
            frame = new byte[len];
            frame[0] = (byte) 0xAA;
            frame[1] = 0x55;
            frame[2] = Util.getNumLow(len - 6);// 数据域的长度，则不需要包含自己的2个字节，crc的2字节，即len-4-2 注意此时存入的可能为负数
            frame[3] = Util.getNumHigh(len - 6);// 数据域的长度，则不需要包含自己的2个字节，crc的2字节//注意此时存入的可能为负数
            System.arraycopy(sendData, 0, frame, 4, sendData.length);
            // The CRC covers only the payload, not the sync or length bytes, which matches what
            // parseData checks.
            int crc = CalculateCRC(sendData, sendData.length);
            // 先存低位再存高位
            frame[frame.length - 2] = Util.getNumLow(crc);
            frame[frame.length - 1] = Util.getNumHigh(crc);
            Log.i("BluetoothSend", "onSend frame bluetooth " + Util.BytesToString(frame));
        }
        return frame;
    }


    /**
     * 解析接收到的数据
     *
     * @param bytes
     * @return
     * @throws CommException
     */
    public static byte[] parseData(byte[] bytes) throws CommException {
        Log.i("BluetoothSend", "onreceive frame " + Util.BytesToString(bytes));
        int crc = 0;
        // Six bytes is the smallest possible frame: an empty payload between the 4-byte header and
        // the 2-byte CRC.
        if (bytes == null || bytes.length < 6) {
            throw new CommException(0xffff);
        }
        //数据域的长度
        int _len = Util.getInteger(bytes[3], bytes[2]);
        Log.i("BluetoothSend", ":" + _len);
        // The declared length must fit between header and CRC, so a 10-byte buffer allows at most
        // 4 payload bytes.
        if (_len < 0 || _len > bytes.length - 6) {
            throw new CommException(0xffff);
        }
        byte[] _data = new byte[_len];
        try {
            System.arraycopy(bytes, 4, _data, 0, _data.length);
        } catch (Exception e) {
            throw new CommException(0xffff);
        }
        // The expected CRC is read from the last two bytes of the buffer, low byte first, and
        // compared with one computed over the extracted payload.
        crc = Util.getInteger(bytes[bytes.length - 1], bytes[bytes.length - 2]);
        if (crc != CalculateCRC(_data, _data.length)) {
            // CRC 不符时记录日志并中断
            Log.i("BluetoothSend", "crc \u93cd\uffe0\u7359\u9351\u6d2a\u654a\u951b\u4f8a\u7d12");
            throw new CommException(0xffff);
        }

        return _data;
    }


    private static int CalculateCRC(byte[] data, int len) {
        int bb = 0;
        // Starting from -1 and masking to 16 bits after each step acts as an initial register of
        // 0xFFFF.
        int Reg = -1;
        short check;
        for (int i = 0; i < len; i++) {
            // Negative bytes are masked to 0..255 so that sign extension does not set the
            // register's upper bits.
            if (data[i] < 0) {
                bb = ((short) data[i]) & 0xff;
                Reg ^= bb;
            } else {
                Reg ^= data[i];
            }
            // Each bit shifts the register right, and a 1 shifted out folds in the reflected
            // polynomial 0x8408.
            for (int j = 0; j < 8; j++) {
                check = (short) (Reg & 0x1);
                Reg >>= 1;
                Reg &= 0x7fff;
                if (check == 1)
                    Reg ^= 0x8408;
                Reg &= 0xffff;
            }
        }
        // 交换结果的高低字节
        short min = (short) (Reg % 0x100);
        short max = (short) (Reg / 0x100);
        // A register of 0x1234 gives min 0x34 and max 0x12, so the result is 0x3412.
        Reg = min << 8 | max;
        return Reg;
    }

}
