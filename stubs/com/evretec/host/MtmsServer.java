/*
 * Stand-in for: the MTMS update server (and its download mirror), on 127.0.0.1. Frames are a
 * 2-byte big-endian length and a body; a request body is the SDK's request head (empty) and TLV,
 * a reply body is 11 header bytes (zeros here; the SDK skips them) and TLV. Business 9F30:
 *   "00" heartbeat          -> 9F0F "00"
 *   "03" terminal info      -> 9F0F "00", 9F19/9F1A mirrors ("127.0.0.1:port"), 9F41 task count
 *                              (hex), BF48 the task lines packed as a TLV array
 *   "04" download (9F06 program id, 9F0D offset)
 *                           -> 9F0F "00", 9F1C file type, 9F27 file size (hex), 9F0E up to
 *                              CHUNK bytes from the offset; 9F0F "01" for an unknown program
 * Every request's TLV is recorded. The SDK's CommonConfig fixes the port at 7080.
 */
package com.evretec.host;

import com.evretec.smartposapi.systemupdate.tlv.Pair;
import com.evretec.smartposapi.systemupdate.tlv.TagBinaryValue;
import com.evretec.smartposapi.systemupdate.tlv.TagHexValue;
import com.evretec.smartposapi.systemupdate.tlv.TlvUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MtmsServer {
    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 7080;
    public static final int CHUNK = 16 * 1024;

    /** One downloadable file: its task line fields and its bytes. */
    public static class Task {
        final String line;
        final String fileType;
        final byte[] content;

        /**
         * @param type      task type ("3" driver, "2" app ...)
         * @param programId program id, e.g. "K21APP", "OEM", "ROM"
         * @param version   version the terminal should reach
         * @param md5       lower-case MD5 hex of content
         * @param fileType  file type reported with the download
         * @param content   the file
         */
        public Task(String type, String programId, String version, String md5, String fileType, byte[] content) {
            // Fields 0..13 as SysUpdateManager reads them: type|programid|status|upParamFlag|
            // upParamVsn|upVsnFlag|version|md5|-|upMediaFlag|upMediaVsn|-|size|upMediaFlag
            this.line = type + "|" + programId + "|1|0|0|5|" + version + "|" + md5 + "|0|0|0|0|"
                    + content.length + "|0";
            this.fileType = fileType;
            this.content = content;
        }
    }

    private final Map<String, Task> tasks = Collections.synchronizedMap(new HashMap<String, Task>());
    /** Every request's TLV, tag to value, in arrival order. */
    public final List<Map<String, byte[]>> requests = Collections.synchronizedList(new ArrayList<Map<String, byte[]>>());
    private final ServerSocket serverSocket;
    private volatile boolean running = true;

    public MtmsServer() throws IOException {
        this(DEFAULT_PORT);
    }

    public MtmsServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName(HOST), port));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "MtmsServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void addTask(String programId, Task task) {
        tasks.put(programId, task);
    }

    public void close() throws IOException {
        running = false;
        serverSocket.close();
    }

    private void serve() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    handle(socket);
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        int length = in.readUnsignedShort();
        byte[] body = new byte[length];
        in.readFully(body);
        Map<String, Pair<Integer, byte[]>> request = TlvUtil.decodingTLV(body);
        Map<String, byte[]> recorded = new HashMap<String, byte[]>();
        for (Map.Entry<String, Pair<Integer, byte[]>> e : request.entrySet()) {
            recorded.put(e.getKey(), e.getValue().getValue());
        }
        requests.add(recorded);

        String business = recorded.containsKey("9F30") ? new String(recorded.get("9F30")) : "";
        Map<String, Pair<Integer, byte[]>> reply = new HashMap<String, Pair<Integer, byte[]>>();
        TagBinaryValue<byte[]> tlv = new TagBinaryValue<byte[]>();
        if ("03".equals(business)) {
            String mirror = HOST + ":" + getPort();
            tlv.setTag("9F0F").setValue("00".getBytes()).put(reply);
            tlv.setTag("9F19").setValue(mirror.getBytes()).put(reply);
            tlv.setTag("9F1A").setValue(mirror.getBytes()).put(reply);
            List<String> lines = new ArrayList<String>();
            synchronized (tasks) {
                for (Task task : tasks.values()) {
                    lines.add(task.line);
                }
            }
            new TagHexValue<Integer>("9F41", lines.size()).put(reply);
            if (!lines.isEmpty()) {
                tlv.setTag("BF48").setValue(TlvUtil.packArray(lines)).put(reply);
            }
        } else if ("04".equals(business)) {
            String programId = recorded.containsKey("9F06") ? new String(recorded.get("9F06")) : "";
            Task task = tasks.get(programId);
            if (task == null) {
                tlv.setTag("9F0F").setValue("01".getBytes()).put(reply);
            } else {
                int offset = new TagHexValue<Integer>().setTag("9F0D").getValue(request);
                int from = Math.min(Math.max(offset, 0), task.content.length);
                int count = Math.min(CHUNK, task.content.length - from);
                byte[] data = new byte[count];
                System.arraycopy(task.content, from, data, 0, count);
                tlv.setTag("9F0F").setValue("00".getBytes()).put(reply);
                tlv.setTag("9F1C").setValue(task.fileType.getBytes()).put(reply);
                new TagHexValue<Integer>("9F27", task.content.length).put(reply);
                if (count > 0) {
                    tlv.setTag("9F0E").setValue(data).put(reply);
                }
            }
        } else {
            tlv.setTag("9F0F").setValue("00".getBytes()).put(reply);
        }
        byte[] tlvBytes = TlvUtil.encodingTLV(reply);
        out.writeShort(11 + tlvBytes.length);
        out.write(new byte[11]);
        out.write(tlvBytes);
        out.flush();
    }
}
