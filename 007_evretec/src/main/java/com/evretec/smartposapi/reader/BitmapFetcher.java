/*
 * Fetches an ID-card photo over UDP on its own thread and reports it through ReadCallback. run
 * frames requestData with buildPacket, sends it, and waits 500 ms for a reply; after a timeout it
 * resends once and waits again. The reply is unframed by dropping six leading and two trailing
 * bytes, decoded into a Bitmap, and passed on with the userInfo and ticket fields. requestData,
 * callback, userInfo and ticket must be set before start, and the callback runs on this worker
 * thread.
 */
package com.evretec.smartposapi.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.keshengxuanyi.mobilereader.UserInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class BitmapFetcher extends Thread {
    private int port = 9098;

    static String cardHost = "card.jsske.com";
    static String dsHost = "ds.jsske.com";
    public ReadCallback callback;
    public UserInfo userInfo;
    public String ticket;
    byte[] requestData;

    /**
     * Builds six header bytes, then the data, then two trailer bytes, so the packet is size + 8
     * long. Bytes 4 and 5 hold the size as a big-endian 16-bit value taken from its zero-padded
     * binary string: size 300 gives 0000000100101100, so buf[4] = 1 and buf[5] = 44.
     */
    private byte[] buildPacket(byte[] originData) {
        int size = originData.length;
        byte[] buf = new byte[8 + size];
        String str_head_len = Integer.toBinaryString(size);
        int len = str_head_len.length();
        for (int i = 0; i < 16 - len; i++) {
            str_head_len = "0" + str_head_len;
        }
        buf[4] = (byte) Integer.valueOf(str_head_len.substring(0, 8), 2).intValue();
        buf[5] = (byte) Integer.valueOf(str_head_len.substring(8, 16), 2)
                .intValue();
        // head data
        {
            buf[0] = (byte) 0xFF;
            buf[1] = (byte) 0x03;
            buf[2] = (byte) 0x05;
            buf[3] = (byte) 0x00;
        }

        buf[buf.length - 2] = 0x00;
        buf[buf.length - 1] = (byte) 0xAA;

        // The payload fills offsets 6 through length - 3 and leaves the trailer written above
        // intact.
        System.arraycopy(originData, 0, buf, 6, originData.length);

        return buf;
    }

    public synchronized void run(){
        super.run();
        DatagramSocket ds = null;
        DatagramPacket dp_send = null;
        DatagramPacket dp_revc = null;
        try{

            byte[] buf = buildPacket(requestData);
            dp_send = new DatagramPacket(buf, buf.length, InetAddress.getByName(cardHost), port);
            dp_send.setData(buf, 0, buf.length);
            ds = new DatagramSocket();
            ds.send(dp_send);
            byte[] replyBuf = new byte[5000];
            for (int i = 0; i < 100; i++) {
                replyBuf[i] = (byte) 0x00;
            }
            try {
                dp_revc = new DatagramPacket(replyBuf, replyBuf.length);
                // 设置socket的等待时间
                ds.setSoTimeout(500);
                ds.receive(dp_revc);
                // A reply shorter than 8 bytes makes this size negative. The exception that
                // follows reaches the outer catch and is reported as ERROR_EXCEPTION.
                byte[] byte_card_photo_temp = new byte[dp_revc.getLength() - 8];
                System.arraycopy(replyBuf, 6, byte_card_photo_temp, 0, byte_card_photo_temp.length);
                // decodeByteArray returns null for bytes it cannot decode, so SUCCESS can arrive
                // with a null photo.
                final Bitmap bmpHead = BitmapFactory
                        .decodeByteArray(byte_card_photo_temp, 0,
                                byte_card_photo_temp.length);
                callback.onResult(ReadStatus.SUCCESS, userInfo, ticket, bmpHead);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // 重新发送数据
                try {
                    // This is the only retry. A second timeout reports ERROR_EXCEPTION, and any
                    // other failure here goes to the outer catch.
                    ds.send(dp_send);
                    // 设置socket的等待时间
                    ds.setSoTimeout(500);
                    ds.receive(dp_revc);
                    byte[] byte_card_photo_temp = new byte[dp_revc.getLength() - 8];
                    System.arraycopy(replyBuf, 6, byte_card_photo_temp, 0, byte_card_photo_temp.length);
                    final Bitmap bmpHead = BitmapFactory
                            .decodeByteArray(byte_card_photo_temp, 0,
                                    byte_card_photo_temp.length);
                    callback.onResult(ReadStatus.SUCCESS, userInfo, ticket, bmpHead);
                } catch (SocketTimeoutException e1) {
                    e1.printStackTrace();
                    callback.onResult(ReadStatus.ERROR_EXCEPTION, null, null, null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onResult(ReadStatus.ERROR_EXCEPTION, null, null, null);
        }finally {
            if (ds != null) {
                ds.close();
            }
        }
    }
}
