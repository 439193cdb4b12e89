/*
 * Base for update-protocol steps that send a request to the server configured in CommonConfig and
 * decode the reply. baseConnect puts the request header from Constant in front of the caller's
 * data, sends it through a ConnectionHelper, and retries a failed connect or send. It closes
 * everything through close() before it returns. baseAnalyze strips the 11 fixed header bytes from
 * a reply and decodes the rest into a tag map with TlvUtil. The stream and the connection are
 * instance fields shared by baseConnect and close, so one instance serves one exchange at a time.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.Context;

import com.evretec.smartposapi.systemupdate.tlv.Pair;
import com.evretec.smartposapi.systemupdate.tlv.TlvUtil;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.evretec.smartposapi.systemupdate.util.CommonConfig;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.ConnectionHelper;
import com.evretec.smartposapi.systemupdate.util.Constant;
import org.apache.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.concurrent.Semaphore;

public abstract class BaseThread {
    private final Logger logger = Logger.getLogger(BaseThread.class);

    /**
     * Static, so its single permit is shared by all instances of every subclass.
     */
    public static final Semaphore semaphore = new Semaphore(1);//信号量

    // 公共TAG
    public static final String TLV_9F11 = "9F11";
    public static final String TLV_9F29 = "9F29";
    public static final String TLV_9F2A = "9F2A";
    public static final String TLV_9F2B = "9F2B";
    public static final String TLV_9F2C = "9F2C";
    public static final String TLV_9F2D = "9F2D";
    public static final String TLV_9F2E = "9F2E";
    public static final String TLV_9F2F = "9F2F";
    public static final String TLV_9F30 = "9F30";
    public static final String TLV_9F31 = "9F31";
    public static final String TLV_9F32 = "9F32";
    public static final String TLV_9F33 = "9F33";
    public static final String TLV_9F34 = "9F34";
    public static final String TLV_9F35 = "9F35";
    public static final String TLV_9F36 = "9F36";
    public static final String TLV_9F37 = "9F37";
    public static final String TLV_9F38 = "9F38";
    public static final String TLV_9F39 = "9F39";
    public static final String TLV_9F3A = "9F3A";
    public static final String TLV_9F3B = "9F3B";
    public static final String TLV_9F3C = "9F3C";
    public static final String TLV_9F3D = "9F3D";
    public static final String TLV_9F3E = "9F3E";
    public static final String TLV_9F3F = "9F3F";
    public static final String TLV_9F40 = "9F40";
    public static final String TLV_9F41 = "9F41";
    public static final String TLV_9F42 = "9F42";
    public static final String TLV_9F43 = "9F43";
    public static final String TLV_9F44 = "9F44";
    public static final String TLV_BF45 = "BF45";

    public static final String TLV_9F0F = "9F0F";
    public static final String TLV_9F28 = "9F28";
    public static final String TLV_9F27 = "9F27";
    public static final String TLV_9F19 = "9F19";
    public static final String TLV_9F1A = "9F1A";
    public static final String TLV_9F0C = "9F0C";
    public static final String TLV_9F0E = "9F0E";
    public static final String TLV_9F06 = "9F06";
    public static final String TLV_9F1C = "9F1C";
    public static final String TLV_9F0D = "9F0D";

    private ByteArrayOutputStream ostream = null;// 用于存放报文请求头与报文体
    /**
     * Created fresh in each baseConnect call and released by close().
     */
    private ConnectionHelper conn = null;

    // 报文解析
    public Map<String, Pair<Integer, byte[]>> baseAnalyze(byte[] data, String type) {
        // Returns null for null input or input shorter than 11 bytes. Otherwise it returns a map
        // in stream order, which is empty when the reply is exactly 11 bytes. Malformed TLV in the
        // body throws a RuntimeException from TlvUtil, and the body is decoded twice: once for the
        // map and once for the log text.
        if (data == null || data.length < 11) {
            logger.error("报文长度错误");
            return null;
        }

        // 去除前端消息头、TPDU、主要消息的头
        int len = data.length - 5 - 4 - 2;
        // The three skipped parts take 5, 4 and 2 bytes, which make up the 11 checked above; a
        // 30-byte reply leaves a 19-byte body copied from offset 11.
        byte[] body = new byte[len];
        System.arraycopy(data, 11, body, 0, len);

        // 解析数据体
        Map<String, Pair<Integer, byte[]>> tempMap = TlvUtil.decodingTLV(body);
        String str = TlvUtil.printLogStr(body);
        //打印一下服务端应答日志
        logger.info(type + "服务端应答日志:" + str);

        return tempMap;
    }

    //报文体解析
    public boolean analyze(byte[] data) throws Exception {
        // Decoding errors propagate as exceptions rather than false, so false means only a null or
        // too-short reply.
        return baseAnalyze(data, "") != null;
    }

    // 报文体的发送，返回接收到的数据
    public byte[] baseConnect(Context context, byte[] data, String type) {
        try {
            // Address, port, timeout and retry count are read again from CommonConfig on every
            // call.
            String serverAddress = CommonConfig.getMtmsServAddr();
            int serverPort = CommonConfig.getMtmsServPort();
            int timeOut = CommonConfig.getUpTimeout();// 上送超时时间
            int count = CommonConfig.getUpReNum();// 上送重送次数

            //发送前组成报文，报文 = 通讯协议头 + （TPDU+消息头+数据体）
            ostream = new ByteArrayOutputStream();
            ostream.write(BytesUtil.getBytes(Constant.getRequestHead()));// 添加报文头
            logger.info(type + ":" + BytesUtil.bcdToString(data));
            ostream.write(data);
            final byte[] senddata = ostream.toByteArray();

            // 空数据报文，不返回
            if (senddata == null) {
                logger.error(type + "上送请求报文不正确");
                return null;
            }

            // 连接、发送、接受
            conn = new ConnectionHelper(serverAddress, serverPort, timeOut, context);
            int reConnTimes = -1;// 重试计数
            do {
                // A failed connect is retried without logging; a failed send is logged and retried
                // on the same ConnectionHelper.
                if (conn.connect()) {
                    if (conn.send(senddata, type)) {
                        // The first successful send ends the loop with whatever receive returns,
                        // including null, with no further retries.
                        byte[] getdata = conn.receive();//接收报文
                        return getdata;
                    } else {
                        logger.error(type + "发送数据失败");
                    }
                }
                // Starting at -1 with the test reConnTimes < count gives count + 1 attempts: with
                // count 2 the loop runs at -1, 0 and 1. A count of 0 or less still makes one
                // attempt.
                reConnTimes++;
            } while (reConnTimes < count);
        } catch (Exception e) {
            // Any exception, including one thrown while building the request, ends the call with
            // null and no more attempts.
            logger.error(type + "线程发生异常", e);
            return null;
        } finally {
            // Runs on every exit, including the return inside the loop, so the connection is
            // closed before the caller sees the reply.
            close();
        }
        return null;
    }

    //带有下载文件的发送方式
    public byte[] baseConnect(Context context, byte[] data, String type, File downl) {
        // Same flow as the other overload, except that the file is passed to ConnectionHelper.send
        // along with the request.
        try {
            String serverAddress = CommonConfig.getMtmsServAddr();
            int serverPort = CommonConfig.getMtmsServPort();
            int timeOut = CommonConfig.getUpTimeout();// 上送超时时间
            int count = CommonConfig.getUpReNum();// 上送重送次数

            //发送前组成报文，报文 = 通讯协议头 + （TPDU+消息头+数据体）
            ostream = new ByteArrayOutputStream();
            ostream.write(BytesUtil.getBytes(Constant.getRequestHead()));// 添加报文头
            logger.info(type + ":" + BytesUtil.bcdToString(data));
            ostream.write(data);
            final byte[] senddata = ostream.toByteArray();

            // 空数据报文，不返回
            if (senddata == null) {
                logger.error(type + "上送请求报文不正确");
                return null;
            }

            // 连接、发送、接受
            conn = new ConnectionHelper(serverAddress, serverPort, timeOut, context);
            int reConnTimes = -1;// 重试计数
            do {
                if (conn.connect()) {
                    if (conn.send(senddata, type, downl)) {
                        byte[] getdata = conn.receive();//接收报文
                        return getdata;
                    } else {
                        logger.error(type + "发送数据失败");
                    }
                }
                reConnTimes++;
            } while (reConnTimes < count);
        } catch (Exception e) {
            logger.error(type + "线程发生异常", e);
            return null;
        } finally {
            close();
        }
        return null;
    }


    // 关闭通讯连接
    public boolean close() {
        // Returns false if closing either object throws. The fields keep their references
        // afterwards, so a later call closes the same objects again.
        try {
            // 关闭连接，释放相关资源
            if (ostream != null) {
                ostream.close();
            }
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
            logger.error("关闭连接发生异常", e);
            return false;
        }
        return true;
    }

    // 线程等待
    public void rest() {
        CommonHelper.commonWait();
    }
}
