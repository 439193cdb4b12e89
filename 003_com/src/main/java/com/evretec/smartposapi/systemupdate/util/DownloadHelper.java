package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;

import com.evretec.smartposapi.systemupdate.DevFactory;
import com.evretec.smartposapi.systemupdate.OnSysUpdateCallback;
import com.evretec.smartposapi.systemupdate.tlv.Pair;
import com.evretec.smartposapi.systemupdate.tlv.TagBinaryValue;
import com.evretec.smartposapi.systemupdate.tlv.TagHexValue;
import com.evretec.smartposapi.systemupdate.tlv.TlvUtil;

import org.apache.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one task's file from a mirror with the MTMS TLV protocol, resuming after what is
 * already on disk. Each exchange is one connection (ConnectionHelper closes it after a reply):
 * <ul>
 * <li>request: request head + TLV 9F30 business "04" (download), 9F3E terminal SN, 9F07 band
 * number, 9F21 time, 9F18 protocol version, 9F06 program id, 9F0C version, 9F0D offset (hex);</li>
 * <li>reply: 11 header bytes + TLV 9F0F response code, 9F1C file type, 9F27 whole file size
 * (hex), 9F0E the bytes from the offset asked (empty once the offset reaches the size).</li>
 * </ul>
 * connect() and send() open the first exchange; receive() reads its reply, appends the bytes and
 * asks for the next part until the file is whole.
 */
public class DownloadHelper {
    private final Logger logger = Logger.getLogger(DownloadHelper.class);
    private static final String TYPE = "文件下载";
    private static final int HEAD_LEN = 11;

    private final String ip;
    private final int port;
    private final int timeout;
    private final Strategy strategy;
    private final Context context;
    private final OnSysUpdateCallback callback;
    private final File saveFile;
    private ConnectionHelper conn;

    public DownloadHelper(String ip, int port, int timeout, Strategy strategy, Context context,
                          OnSysUpdateCallback callback) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
        this.strategy = strategy;
        this.context = context;
        this.callback = callback;
        this.saveFile = new File(CommonConst.getAppPackagePath(strategy));
    }

    /** Connects to the mirror; false when it cannot be reached. */
    public boolean connect() {
        try {
            conn = new ConnectionHelper(ip, port, timeout, context);
            return conn.connect();
        } catch (Exception e) {
            logger.error("连接下载服务器失败", e);
            return false;
        }
    }

    /** Asks for the file from the end of what is already saved. */
    public boolean send() {
        return send(saveFile.exists() ? (int) saveFile.length() : 0);
    }

    private boolean send(int offset) {
        if (conn == null) {
            return false;
        }
        try {
            Map<String, Pair<Integer, byte[]>> nodes = new HashMap<String, Pair<Integer, byte[]>>();
            TagBinaryValue<byte[]> tlv = new TagBinaryValue<byte[]>();
            tlv.setTag("9F30").setValue(BytesUtil.getBytes(BusinessIdConst.DOWNLOAD)).put(nodes);
            tlv.setTag("9F3E").setValue(BytesUtil.getBytes(DevFactory.getIBaseSysDev(context).getTmSerialNum(context))).put(nodes);
            tlv.setTag("9F07").setValue(BytesUtil.getBytes(DevFactory.getIBaseSysDev(context).getBandNum())).put(nodes);
            tlv.setTag("9F21").setValue(BytesUtil.getBytes(CommonUtils.getCurrentDate("yyyyMMddHHmmssSSS"))).put(nodes);
            tlv.setTag("9F06").setValue(BytesUtil.getBytes(strategy.getProgramid())).put(nodes);
            tlv.setTag("9F0C").setValue(BytesUtil.getBytes(strategy.getVersion())).put(nodes);
            new TagHexValue<Integer>("9F18", 1000).put(nodes);
            new TagHexValue<Integer>("9F0D", offset).put(nodes);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(BytesUtil.getBytes(Constant.getRequestHead()));
            out.write(TlvUtil.encodingTLV(nodes));
            return conn.send(out.toByteArray(), TYPE);
        } catch (Exception e) {
            logger.error("发送下载请求失败", e);
            return false;
        }
    }

    /**
     * Reads the replies until the file is whole. The log's result is "0" with the saved path when
     * the file is complete, otherwise "1" (the part already saved stays for the next try).
     */
    public ResultLog receive() {
        ResultLog log = new ResultLog();
        log.setResult("1");
        log.setSavePath(saveFile.getPath());
        try {
            File dir = saveFile.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                logger.error("创建下载目录失败:" + dir);
                return log;
            }
            while (true) {
                byte[] reply = conn.receive();
                if (reply == null || reply.length < HEAD_LEN) {
                    logger.error("下载应答为空或长度错误");
                    return log;
                }
                byte[] body = new byte[reply.length - HEAD_LEN];
                System.arraycopy(reply, HEAD_LEN, body, 0, body.length);
                Map<String, Pair<Integer, byte[]>> nodes = TlvUtil.decodingTLV(body);
                String code = new String(new TagBinaryValue<byte[]>().setTag("9F0F").getValue(nodes));
                if (!ResponseCodeConst.SUCCESS.equals(code)) {
                    logger.error("下载应答码:" + code);
                    if (callback != null) {
                        callback.onProgressMessage(strategy.getProgramid() + " " + ResponseCodeConst.map.get(code));
                    }
                    return log;
                }
                if (nodes.containsKey("9F1C")) {
                    log.setFileType(new String(new TagBinaryValue<byte[]>().setTag("9F1C").getValue(nodes)));
                }
                int total = new TagHexValue<Integer>().setTag("9F27").getValue(nodes);
                byte[] data = nodes.containsKey("9F0E")
                        ? new TagBinaryValue<byte[]>().setTag("9F0E").getValue(nodes) : new byte[0];
                long saved = append(data);
                logger.info(strategy.getProgramid() + " 已下载:" + saved + "/" + total);
                if (saved >= total) {
                    log.setResult(saved == total ? "0" : "1");
                    return log;
                }
                if (data.length == 0 || !connect() || !send((int) saved)) {
                    return log;
                }
            }
        } catch (Exception e) {
            logger.error("下载文件发生异常", e);
            return log;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    private long append(byte[] data) throws java.io.IOException {
        RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
        try {
            raf.seek(raf.length());
            raf.write(data);
            return raf.length();
        } finally {
            raf.close();
        }
    }
}
