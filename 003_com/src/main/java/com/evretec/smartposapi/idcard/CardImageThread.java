/*
 * Sends one framed request to a remote host over UDP and turns the reply into a photo for the
 * listener. Before start() the caller fills requestBytes, listener, userInfo and cardText. run()
 * wraps requestBytes with buildPacket, sends the datagram to host on port, and waits up to 500 ms
 * for an answer, resending once after a first timeout. It strips the reply's 6-byte header and
 * 2-byte trailer and decodes the rest as a Bitmap. It then reports SUCCESS with the stored
 * userInfo and cardText, or ERROR_EXCEPTION, and closes the socket in finally.
 */
package com.evretec.smartposapi.idcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.keshengxuanyi.mobilereader.UserInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * 客户端的一个文件传输子线程
 *
 */
public class CardImageThread extends Thread {
    /**
     * Resolved with InetAddress.getByName on each run, so the name lookup can itself fail and end
     * in ERROR_EXCEPTION.
     */
    static String host = "card.jsske.com";
    static String backupHost = "ds.jsske.com";
    private int port =9098;

    /**
     * Must be set before start(), because every outcome of run() is delivered through it.
     */
    public IdCardListener listener;
    /**
     * Passed through unchanged as the uuid argument of a SUCCESS result.
     */
    public String cardText;
    public UserInfo userInfo;
    /**
     * Raw payload that buildPacket frames; it must be set before start().
     */
    byte[] requestBytes;

    public CardImageThread(){

    }

    /**
     * 将数据打包
     */
    private byte[] buildPacket(byte[] data){
        // The frame is 8 bytes longer than the data: 4 header bytes, a 2-byte length, the data,
        // then a 2-byte trailer.
        int dataLength = data.length;
        int totalLength = dataLength + 8;
        byte[] ret = new byte[totalLength];

        //将数据的长度信息转换成二进制字符串形式
        String string_code_length = Integer.toBinaryString(dataLength);
        //不足16位则在高位用0填充
        int mylength = string_code_length.length();
        for(int i=0; i<16-mylength;i++){
            string_code_length = "0"+string_code_length;
        }
        //将长度信息按字节转换成一个byte(8位二进制)，填加到字节数组中
        int decInt1 = Integer.valueOf(string_code_length.substring(0,8),2);
        ret[4] = (byte)decInt1;

        int decInt2 = Integer.valueOf(string_code_length.substring(8,16),2);
        ret[5] = (byte)decInt2;

        ret[0] = (byte)0xFF;
        ret[1] = (byte)0x03;
        ret[2] = (byte)0x05;
        ret[3] = (byte)0x00;

        ret[totalLength-2] = (byte)0x00;
        ret[totalLength-1] = (byte)0xAA;
        System.arraycopy(data,0,ret,6,data.length); //将数据copy到字节数组里。

        return ret;
    }

    @Override
    public synchronized void run() {
        super.run();
        DatagramPacket dp=null;
        DatagramPacket reveDp;
        DatagramSocket ds=null;
        try{

            byte[] sendByte = buildPacket(requestBytes);
            InetAddress ipAddress = InetAddress.getByName(host);//创建发往的地址
            dp = new DatagramPacket(sendByte,sendByte.length,ipAddress,port);//创建数据
            dp.setData(sendByte, 0, sendByte.length);
            ds= new DatagramSocket();
            ds.send(dp);//发送数据

            byte[] bb=new byte[5000];
            // Only the first 100 bytes of the fresh buffer are zeroed; receive overwrites whatever
            // part the reply fills.
            for(int i=0;i<100;i++){
                bb[i]=0;               //清空缓存
            }

            reveDp = null;
            try {
                reveDp= new DatagramPacket(bb, bb.length);

                ds.setSoTimeout(500);
                ds.receive(reveDp);

                // The reply is read with the same framing, so a 1208-byte datagram gives 1200
                // image bytes, copied from offset 6.
                byte[] bb2 = new byte[reveDp.getLength()-8];
                System.arraycopy(bb,6,bb2,0,bb2.length); //将收到的数据copy到bb2里。
                Bitmap bmpDefaultPic =  BitmapFactory.decodeByteArray(bb2, 0, bb2.length);
                listener.idCardReadResult(IdCardState.SUCCESS,userInfo,cardText, bmpDefaultPic);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // One retry: the same packet is sent again with another 500 ms wait, and a second
                // timeout reports ERROR_EXCEPTION with no data.
                try{
                    ds.send(dp);
                    ds.setSoTimeout(500);
                    ds.receive(reveDp);
                    byte[] bb2 = new byte[reveDp.getLength()-8];
                    System.arraycopy(bb,6,bb2,0,bb2.length); //将收到的数据copy到bb2里。
                    Bitmap bmpDefaultPic =  BitmapFactory.decodeByteArray(bb2, 0, bb2.length);
                    listener.idCardReadResult(IdCardState.SUCCESS,userInfo,cardText , bmpDefaultPic);
                }catch (SocketTimeoutException e2){
                    e2.printStackTrace();
                    listener.idCardReadResult(IdCardState.ERROR_EXCEPTION,null, null, null);
                }
            }


        }catch(Exception e){
            // Every other failure in send, receive or decode is reported here as ERROR_EXCEPTION.
            e.printStackTrace();
            listener.idCardReadResult(IdCardState.ERROR_EXCEPTION,null, null, null);
        }
        finally{
            if(ds!=null){
                ds.close();
            }
        }
    }
}
