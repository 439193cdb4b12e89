/*
 * Stand-in for: the terminal's K21 secure co-processor, as the firmware hands it out through
 * SoSDKService.getK21CommandService() (the K21 command service behind the project's
 * com.evretec.aidl.command.CommandTransfer interface).
 *
 * It records every command it receives (command bytes, params, timeout, mode) in order and answers
 * each with the next reply queued for that command (one FIFO queue per command), else with
 * response code "00" and no params. Tests and the example give the device's input this way and
 * read back what the SDK sent.
 */
package com.evretec.host;

import com.evretec.aidl.command.CommandTransfer;
import com.evretec.aidl.command.TransferResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class K21Device extends CommandTransfer.Stub {

    /** Execute id of a frame that went through; TransferManager treats any other value as an error. */
    public static final int EXEC_OK = 0;

    /** One command as the K21 received it. */
    public static final class Received {
        private final byte[] command;
        private final byte[] params;
        private final int timeout;
        private final int mode;
        private final boolean echo;

        Received(byte[] command, byte[] params, int timeout, int mode, boolean echo) {
            this.command = copy(command);
            this.params = copy(params);
            this.timeout = timeout;
            this.mode = mode;
            this.echo = echo;
        }

        /** The command bytes (e.g. FF 02), or null for a read-only frame. */
        public byte[] getCommand() { return copy(command); }

        /** The params as sent, or null when the SDK sent none. */
        public byte[] getParams() { return copy(params); }

        /** Command bytes as upper-case hex without spaces, "" for none. */
        public String getCommandHex() { return hex(command); }

        /** Params as upper-case hex without spaces, "" for none. */
        public String getParamsHex() { return hex(params); }

        public int getTimeout() { return timeout; }

        /** The transfer mode given to translate; -1 for translateForEcho. */
        public int getMode() { return mode; }

        /** True when it came through translateForEcho rather than translate. */
        public boolean isEcho() { return echo; }

        @Override
        public String toString() {
            return "cmd=" + hex(command) + " params=" + hex(params) + (echo ? " (echo)" : " mode=" + mode);
        }
    }

    /** A reply waiting for its command. */
    private static final class Reply {
        final int executeId;
        final String respCode;
        final byte[] params;
        final byte respCmd;

        Reply(int executeId, String respCode, byte[] params, byte respCmd) {
            this.executeId = executeId;
            this.respCode = respCode;
            this.params = copy(params);
            this.respCmd = respCmd;
        }
    }

    private final Map<String, Deque<Reply>> replies = new HashMap<String, Deque<Reply>>();
    private final List<Received> received = new ArrayList<Received>();
    private final List<byte[]> written = new ArrayList<byte[]>();
    private boolean customBaudrate = false;
    private int connectedBaudrate = -1;
    private final int apiVersion = 1;

    public K21Device() {
        super();
    }

    // ------------------------------------------------------------------ test side

    /** Queues a reply for the command: response code (e.g. "00") and params (may be null). */
    public synchronized void queueReply(byte[] command, String respCode, byte[] params) {
        queueReply(command, respCode, params, (byte) 0);
    }

    /** As queueReply(command, respCode, params), also setting the reply's command byte. */
    public synchronized void queueReply(byte[] command, String respCode, byte[] params, byte respCmd) {
        queueOf(hex(command)).addLast(new Reply(EXEC_OK, respCode, params, respCmd));
    }

    /**
     * Queues a link failure for the command: the transfer reports this execute id (e.g. -6 for a
     * timeout, -7 for an IO error) with no response code or params.
     */
    public synchronized void queueLinkError(byte[] command, int executeId) {
        queueOf(hex(command)).addLast(new Reply(executeId, "", null, (byte) 0));
    }

    /** Every command received so far, oldest first (a copy). */
    public synchronized List<Received> getReceived() {
        return Collections.unmodifiableList(new ArrayList<Received>(received));
    }

    /** The received commands whose command bytes equal the given ones, oldest first. */
    public synchronized List<Received> getReceived(byte[] command) {
        String key = hex(command);
        List<Received> out = new ArrayList<Received>();
        for (Received r : received) {
            if (r.getCommandHex().equals(key)) {
                out.add(r);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /** The most recent command received, or null. */
    public synchronized Received getLastReceived() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    public synchronized void clearReceived() {
        received.clear();
        written.clear();
    }

    /** Raw buffers given to write(), oldest first (copies). */
    public synchronized List<byte[]> getWritten() {
        List<byte[]> out = new ArrayList<byte[]>();
        for (byte[] b : written) {
            out.add(copy(b));
        }
        return out;
    }

    public synchronized boolean isCustomBaudrate() {
        return customBaudrate;
    }

    /** Baud rate of the last connectK21 call, -1 before any. */
    public synchronized int getConnectedBaudrate() {
        return connectedBaudrate;
    }

    // ------------------------------------------------------------------ CommandTransfer

    @Override
    public synchronized TransferResult translate(byte[] cmd, byte[] params, int timeout, int mode) {
        received.add(new Received(cmd, params, timeout, mode, false));
        return answer(cmd);
    }

    @Override
    public synchronized TransferResult translateForEcho(byte[] cmd, byte[] params, int timeout) {
        received.add(new Received(cmd, params, timeout, -1, true));
        return answer(cmd);
    }

    @Override
    public synchronized boolean connectK21(int baudrate) {
        connectedBaudrate = baudrate;
        return true;
    }

    @Override
    public synchronized boolean write(byte[] cmd) {
        written.add(copy(cmd));
        return true;
    }

    @Override
    public synchronized int getApiVersion() {
        return apiVersion;
    }

    @Override
    public synchronized void setCustomBaudrateModel() {
        customBaudrate = true;
    }

    @Override
    public synchronized void setNormalBaudrateModel() {
        customBaudrate = false;
    }

    // ------------------------------------------------------------------ helpers

    private TransferResult answer(byte[] cmd) {
        TransferResult result = new TransferResult();
        Deque<Reply> q = replies.get(hex(cmd));
        Reply reply = (q == null) ? null : q.pollFirst();
        if (reply == null) {
            result.setExecuteId(EXEC_OK);
            result.setRespCode("00");
            result.setParams(new byte[0]);
            return result;
        }
        result.setExecuteId(reply.executeId);
        result.setRespCode(reply.respCode);
        result.setParams(reply.params == null ? new byte[0] : copy(reply.params));
        result.setRespCmd(reply.respCmd);
        return result;
    }

    private Deque<Reply> queueOf(String key) {
        Deque<Reply> q = replies.get(key);
        if (q == null) {
            q = new ArrayDeque<Reply>();
            replies.put(key, q);
        }
        return q;
    }

    /** Upper-case hex without separators; "" for null or empty. */
    public static String hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    private static byte[] copy(byte[] data) {
        return data == null ? null : Arrays.copyOf(data, data.length);
    }
}
