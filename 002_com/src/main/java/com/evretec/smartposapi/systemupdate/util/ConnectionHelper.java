/*
 * Opens a TCP socket to a server and exchanges length-prefixed messages over it. connect must run
 * first: it creates the socket and the buffered streams that send and receive share. send writes a
 * prefix from BytesUtil.shortToBytes, then the payload. receive reads a Constant.MSG_HEAD_LEN-byte
 * prefix and then that many payload bytes. receive closes everything in its finally block, so one
 * connect serves one exchange. After close, send returns false and receive returns null until
 * connect runs again.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;

import org.apache.log4j.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectionHelper {

	private final Logger logger = Logger
			.getLogger(ConnectionHelper.class);

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	/**
	 * Kept in milliseconds because the constructor multiplies its seconds argument by 1000, so 60
	 * becomes 60000. The same value bounds the connect and every blocking read.
	 */
	private int timeout;
	private String ip;
	private int port;
	private Context context;

	public ConnectionHelper(String ip, int port, int timeout, Context context) {
		this.ip = ip;
		this.port = port;
		this.timeout = timeout * 1000;
		this.context = context;
	}

	public synchronized boolean connect() throws Exception {
		try {

			// 获取连接对象
			InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
			logger.info("" + ip + ""
					+ port);
			socket = new Socket();
			socket.setSoTimeout(timeout);
			socket.connect(socketAddress, timeout);
			if (socket != null && socket.isConnected()) {
				in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				return true;
			} else {
				close();
				logger.error("");
				return false;
			}
		} catch (Exception e) {
			close();
			logger.error("连接服务平台发生异常", e);
			// The cause is only logged, so callers get a bare Exception after the socket is
			// already closed.
			throw new Exception();
		}
	}

	public byte[] receive() {
		if (in == null) {
			return null;
		}
		try {
			// 获取报文总长度
			byte[] lenBytes = new byte[Constant.MSG_HEAD_LEN];
			in.read(lenBytes);
			logger.info("总报文长度：" + DataConverter.bytesToHexString(lenBytes));

			// 获取预计接收的有效报文内容总长度
			short total_len = BytesUtil.getShort(lenBytes);
			logger.info("预计接收的有效报文长度：" + total_len);
			// The prefix is decoded as a signed short, so payloads top out at 32767 bytes; a
			// prefix with its high bit set comes out negative and is rejected.
			if (total_len < 0) {
				logger.error("报文长度无效：" + total_len);
				return null;
			}

			// 获取报文有效内容
			byte[] data = new byte[total_len];
			int len = 0;
			int offset = 0;
			int i = 0;
			// Payloads under BUFFER_SIZE take one readFully. Larger ones are read in chunks capped
			// at the bytes still missing, e.g. 2500 bytes as 1024, 1024, 452 when each read fills
			// its request. If the stream ends first, the loop stops and the unread tail of data
			// stays zero.
			if (total_len < Constant.BUFFER_SIZE) {
				in.readFully(data);
				logger.info(data.length);
			} else {
				byte[] inData = new byte[Constant.BUFFER_SIZE];
				while (offset < total_len
						&& (len = in.read(inData, 0, Math.min(inData.length, total_len - offset))) != -1) {
					System.arraycopy(inData, 0, data, offset, len);
					offset += len;
				}
			}
			logger.info("实际接收的报文长度：" + data.length + "实际接收的报文内容："
					+ BytesUtil.bcdToString(data));
			return data;
		} catch (Exception e) {
			logger.error("Socket接受报文异常", e);
		} finally {
			close();
		}
		return null;
	}

	public boolean send(byte[] data, String title) throws Exception {
		if (out == null) {
			return false;
		}
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			// 转换报文数据长度
			byte[] len_byte = BytesUtil.shortToBytes(data.length);

			// 封装报文数据长度
			bout.write(len_byte);
			bout.write(data);
			data = bout.toByteArray();
			bout.close();
			out.write(data);
			out.flush();
			logger.info("" + title + ""
					+ (data.length - Constant.MSG_HEAD_LEN) + ""
					+ DataConverter.bytesToHexString(data));
			return true;
		} catch (Exception e) {
			close();
			logger.error("Socket发送请求异常", e);
			throw new Exception();
		}

	}

	/**
	 * The prefix counts only data; the file bytes follow the payload uncounted, after the whole
	 * file is buffered in memory. The logged length subtracts MSG_HEAD_LEN from the full total, so
	 * it includes the file.
	 */
	public boolean send(byte[] data, String title, File f) throws Exception {
		if (out == null) {
			return false;
		}
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			// 转换报文数据长度
			byte[] len_byte = BytesUtil.shortToBytes(data.length);

			// 封装报文数据长度
			bout.write(len_byte);
			bout.write(data);

			// 文件内容追加在报文之后
			FileInputStream is = new FileInputStream(f);
			byte[] b = new byte[Constant.BUFFER_SIZE];
			int m = 0;
			ByteArrayOutputStream fileOut = new ByteArrayOutputStream();

			while ((m = is.read(b)) != -1) {
				fileOut.write(b, 0, m);
			}

			is.close();
			fileOut.close();
			bout.write(fileOut.toByteArray());

			data = bout.toByteArray();

			bout.close();
			out.write(data);
			out.flush();
			logger.info("" + title + ""
					+ (data.length - Constant.MSG_HEAD_LEN) + ""
					+ DataConverter.bytesToHexString(data));
			return true;
		} catch (Exception e) {
			close();
			logger.error("Socket发送请求异常", e);
			throw new Exception();
		}

	}

	/**
	 * Nulling each field makes repeat calls harmless and marks the connection as gone. It returns
	 * false only when a close call throws, which leaves the remaining fields as they were.
	 */
	public boolean close() {
		try {

			if (in != null) {
				in.close();
				in = null;
			}
			if (out != null) {
				out.close();
				out = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
			return true;
		} catch (Exception e) {
			logger.error("", e);
		}
		return false;
	}
}
