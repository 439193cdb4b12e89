/*
 * Sends and receives length-framed messages over a TCP socket to the service platform. A caller
 * builds the helper with address, port and timeout, calls connect to open the streams, sends a
 * request with one of the send methods, and then reads the reply with receive. Each frame starts
 * with a 2-byte length taken from BytesUtil. receive always closes the socket when it ends, so
 * every request and reply pair needs a fresh connect, and the send methods also close it when they
 * fail.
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

/**
 * 提供Socket连接帮助类
 */
public class ConnectionHelper {
	private final Logger logger = Logger.getLogger(ConnectionHelper.class);
	/**
	 * Set by connect and reset to null by close; send and receive use null here to detect that
	 * there is no open connection.
	 */
	private DataOutputStream output;
	private DataInputStream input;
	private Socket socket;
	private int port;
	private String ip;
	private int timeout;
	private Context context;
	/**
	 * Socket连接帮助类构造函数
	 * @param ip IP
	 * @param port 端口号
	 * @param timeout 超时时间
	 * @param context 内容
	 */
	public ConnectionHelper(String ip, int port, int timeout,Context context) {
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
		this.context = context;		
	}
	/**
	 * Socket连接
	 * @return boolean true-连接成功，false-连接失败
	 * @throws Exception 
	 */
	public synchronized boolean connect() throws Exception {
		try {
			InetSocketAddress isa = new InetSocketAddress(ip, port);
			logger.info("" + ip + "" + port);
			socket = new Socket();
			// The same timeout value limits both connecting and each blocking read.
			socket.setSoTimeout(timeout);
			socket.connect(isa, timeout);
	    	if(socket != null && socket.isConnected()) {
	    		input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	        	output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				return true;
	    	}
	    	close();
	    	logger.error("");
	    	return false;
		}catch(Exception e){
			close();
			logger.error("连接服务平台发生异常",e);
			// The original exception is only logged, and the caller gets a plain Exception with no
			// cause.
			throw new Exception();
		}
	}

	/**
	 * 接收服务平台下发的应答信息
	 * @return 返回应答信息字节数组
	 */
	public byte[] receive() {
		// Returns null when connect has not succeeded or the connection is already closed.
		if(input == null) return null;
		try {
			//读取总报文长度
			byte[] headBuf = new byte[2];
			input.read(headBuf);
			logger.info("总报文长度："+DataConverter.bytesToHexString(headBuf));
			// The header is read as a signed short, so any decoded length below zero is rejected.
			short totalLength = BytesUtil.getShort(headBuf);
			logger.info("预计接收的有效报文长度："+totalLength);
			if(totalLength < 0){
				logger.error("报文长度非法："+totalLength);
				return null;
			}
			byte[] tempBuf = new byte[totalLength];
			int len = 0;
			int pos = 0;
			//读取实际的报文长度
			if(totalLength<Constant.BUFFER_SIZE){
				input.readFully(tempBuf);
				logger.info(tempBuf.length);
			}else{
				byte[] buffer = new byte[Constant.BUFFER_SIZE];
				// Larger bodies are read in chunks, each capped at the bytes still missing, so no
				// bytes past the message are consumed; for 2500 bytes the reads are 1024, 1024 and
				// 452.
				while(pos < totalLength && (len = input.read(buffer, 0, Math.min(buffer.length, totalLength - pos))) != -1){
					int point = Math.min(len, totalLength - pos); 
					System.arraycopy(buffer, 0, tempBuf, pos, point);
					pos += point;
				}
			}
			logger.info("实际接收的报文长度："+tempBuf.length+"实际接收的报文内容："+BytesUtil.bcdToString(tempBuf));
			return tempBuf;
		} catch (Exception ex) { 
			logger.error("Socket接受报文异常",ex);
			return null; 
		}finally{
			// Runs on success, on the null returns and on exceptions, which ends the connection
			// after one reply.
			close();
		}
	}
	
	/**
	 * 发送请求信息
	 * @param msg 请求信息
	 * @param reqCode 请求码
	 * @return 成功true，失败false
	 * @throws Exception 
	 */
    public boolean send(byte[] msg,String reqCode) throws Exception {
        // Returns false without writing when there is no open connection.
        if(output == null) return false;
        try {
        	ByteArrayOutputStream bos=new ByteArrayOutputStream();
    		// Frame = 2-byte length of msg followed by msg; the logged length (total minus
    		// MSG_HEAD_LEN) is therefore msg.length.
    		byte[] head = BytesUtil.shortToBytes(msg.length);
    		bos.write(head);
    		bos.write(msg);
    		byte[] datas=bos.toByteArray();
    		bos.close();
        	output.write(datas);
        	output.flush();
        	logger.info(""+reqCode+""+(datas.length-Constant.MSG_HEAD_LEN)+""+DataConverter.bytesToHexString(datas));
        	return true;
        }catch(Exception e){
        	close();
        	logger.error("Socket发送请求异常",e);
        	throw new Exception();
        }
    }
    
    /**发送带附件的信息
     * @param msg 请求信息
     * @param reqCode 请求码
     * @param file 文件
     * @return 成功成功true，失败false
     * @throws Exception 
     */
    public boolean send(byte[] msg,String reqCode,File file) throws Exception {
        if(output == null) return false;
        try {
        	ByteArrayOutputStream bos1=new ByteArrayOutputStream();
    		// The length prefix counts only msg; the file bytes are appended after it without
    		// their own length field.
    		byte[] head = BytesUtil.shortToBytes(msg.length);
    		bos1.write(head);
    		bos1.write(msg);
    		byte[] datas=null;
        	// The whole file is read into memory before anything is written to the socket.
        	FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos2 = new ByteArrayOutputStream();  
            byte[] buf = new byte[Constant.BUFFER_SIZE];  
            int len = 0;  
            while ((len = fis.read(buf)) != -1){  
                bos2.write(buf, 0, len);  
            } 
            fis.close();
            bos2.close();
        	bos1.write(bos2.toByteArray());
    		datas=bos1.toByteArray();
    		bos1.close();
        	output.write(datas);
        	output.flush();
        	logger.info(""+reqCode+""+(datas.length-Constant.MSG_HEAD_LEN)+""+DataConverter.bytesToHexString(datas));
        	return true;
        }catch(Exception e){
        	close();
        	logger.error("Socket发送请求异常",e);
        	throw new Exception();
        }
    }
 
	/**
	 * 关闭Socket连接
	 * @return 成功true 失败flase
	 */
	public boolean close() {
		// Each resource is set to null after closing, so a second call does nothing; if one close
		// throws, the later ones are not reached and false is returned.
		try {
			if(input != null) {
	        	input.close();
	        	input = null;
			}
			if(output != null) {
	        	output.close();
	        	output = null;
			}
			if(socket != null) {
	        	socket.close();
	        	socket = null;
			}
	    	return true;
		}catch(Exception e){
			logger.error("", e);
			return false;
		}
	}
}
