/*
 * Sends framed requests to a management server and decodes its TLV replies for subclasses, each of
 * which implements analyze. A subclass passes a body to a baseConnect overload. That method
 * prefixes the request head, connects, sends (optionally with a file) and returns the raw reply.
 * baseAnalyze then drops the reply's 11-byte header and decodes the rest into tag-keyed pairs.
 * Server address, port, timeout and retry count are read from CommonConfig on each call. The
 * stream and connection live in fields that each baseConnect overwrites and that close() releases
 * before baseConnect returns.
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
	
	private final Logger logger = Logger
			.getLogger(BaseThread.class);
	
	/**
	 * A single permit shared by every instance of every subclass, so only one holder at a time
	 * among code that acquires it.
	 */
	public static final Semaphore semaphore = new Semaphore(1);
	
	/* 协议通信YEAR */
	public static final String TLV_9F11 =  "9F11";
	
	/* 服务器地址 */
	public static final String TLV_9F29 =  "9F29";
	
	/* 服务器端口 */
	public static final String TLV_9F2A =  "9F2A";
	
	/* 操作员号 */
	public static final String TLV_9F2B =  "9F2B";
	
	/* 检查号码 */
	public static final String TLV_9F2C =  "9F2C";
	
	/* 检查时段1－12(当终端与后台交互时，检查是否有新的版本需要下载) */
	public static final String TLV_9F2D =  "9F2D";
	
	/* 强制更新时间段   格式 hhmmss-hhmmss */
	public static final String TLV_9F2E =  "9F2E";
	
	/* 非法时段 */
	public static final String TLV_9F2F =  "9F2F";
	
	/* 检查失败次数 */
	public static final String TLV_9F30 =  "9F30";

	public static final String TLV_9F31 =  "9F31";
	
	/* 终端序列号 */
	public static final String TLV_9F32 =  "9F32";
	
	/* 本地WIFI可用列表 */
	public static final String TLV_9F33 =  "9F33";
	
	/* 上送数据重发次数 */
	public static final String TLV_9F34 =  "9F34";
	
	/* 终端身份鉴别序列号 */
	public static final String TLV_9F35 =  "9F35";
	
	/* 电池电量 */
	public static final String TLV_9F36 =  "9F36";
	
	/* 信号强度 */
	public static final String TLV_9F37 =  "9F37";
	
	/* 可用连接方式 */
	public static final String TLV_9F38 =  "9F38";
	
	/* 首选连接方式 */
	public static final String TLV_9F39 =  "9F39";
	
	/* 日志参数 */
	public static final String TLV_9F3A =  "9F3A";
	
	/* 日志主题 */
	public static final String TLV_9F3B =  "9F3B";
	
	/* 日志级别 */
	public static final String TLV_9F3C =  "9F3C";
	
	/* 终端厂商 */
	public static final String TLV_9F3D =  "9F3D";

	/* 定位模式 */
	public static final String TLV_9F3E =  "9F3E";

	/* 移动通信信号 */
	public static final String TLV_9F3F =  "9F3F";

	/* 终端IP */
	public static final String TLV_9F40 =  "9F40";

	/*时间间隔参数*/
	public static final String TLV_9F41 =  "9F41";

	/*最后一次通信时间*/
	public static final String TLV_9F42 =  "9F42";

	/*状态主题*/
	public static final String TLV_9F43 =  "9F43";

	public static final String TLV_9F44 =  "9F44";

	/*厂商ID*/
	public static final String TLV_BF45 =  "BF45";

	/*ICCID*/
	public static final String TLV_9F0F =  "9F0F";

	/*基站信息*/
	public static final String TLV_9F28 =  "9F28";

	/*邻区基站信息*/
	public static final String TLV_9F27 =  "9F27";

	public static final String TLV_9F19 =  "9F19";

	public static final String TLV_9F1A =  "9F1A";

	public static final String TLV_9F0C =  "9F0C";

	public static final String TLV_9F0E =  "9F0E";

	public static final String TLV_9F06 =  "9F06";

	public static final String TLV_9F1C =  "9F1C";

	public static final String TLV_9F0D =  "9F0D";


	/**
	 * Holds the request being built; each baseConnect replaces it, and close() closes it.
	 */
	private ByteArrayOutputStream ostream = null;
	
	/**
	 * The same connection object is reused for every retry attempt within one baseConnect call.
	 */
	private ConnectionHelper conn = null;
	
	/**
	 * 基本解析方法
	 * @param respResult 服务端应答报文
	 * @param name 日志名称
	 * @return TLV解析结果，报文长度错误时返回null
	 */
	public Map<String, Pair<Integer, byte[]>> baseAnalyze(byte[] respResult, String name) {
		
		do {
			// Fewer than 11 bytes leaves no room for the header, so null is returned; exactly 11
			// bytes gives an empty TLV body.
			if (respResult == null || respResult.length < 11) {
				logger.error("报文长度错误");
				break;
			}
			
			//剔除报文头
			int respResultLen =(respResult.length - 5 - 4 - 2 );
			byte[]buff = new byte[respResultLen];
			System.arraycopy(respResult, 11, buff,0,buff.length);
			
			//TLV解析并处理
			Map<String, Pair<Integer, byte[]>> tlvObjects = TlvUtil.decodingTLV(buff);

			String logString = TlvUtil.printLogStr(buff);
			logger.info(name + "服务端应答日志:" + logString);
			return tlvObjects;
		} while (false);
		// Reached only through the break on a bad length.
		return null;
	}
	
	/**
	 * 解析服务器应答报文
	 * @param respResult 服务端应答报文
	 * @return 解析结果
	 */
	public abstract boolean analyze(byte[] respResult);
	
	/**
	 * 服务器连接并处理通用方法
	 * @param context
	 * @param sendByte
	 * @return 服务端应答报文，失败返回null
	 */
	public byte[] baseConnect(Context context, byte[] sendByte, String logName) {
		try {
	   		// Read fresh on every call, so a config change applies to the next exchange.
	   		String ip  = CommonConfig.getMtmsServAddr();
	   		int  port = CommonConfig.getMtmsServPort();
			int  timout = CommonConfig.getUpTimeout();
			int reTime = CommonConfig.getUpReNum();
			
	        ostream = new ByteArrayOutputStream();
	        // The request head bytes are written first and the body after them, so they go out as
	        // one packet.
	        ostream.write(BytesUtil.getBytes(Constant.getRequestHead()));

	        logger.info(logName + ":" + BytesUtil.bcdToString(sendByte));
	        ostream.write(sendByte);
	        
	        byte[] sendString = ostream.toByteArray();
	        if (sendString == null) {
	        	logger.error(logName + "上送请求报文不正确");
	        	return null;
	        }
	        conn = new ConnectionHelper(ip, port, timout ,context);
	        // Starting count at -1 gives reTime+1 attempts. With reTime 2, attempts run at count
	        // -1, 0 and 1, then ++count reaches 2 and the loop ends. A reTime of 0 or less still
	        // gives one attempt.
	        int count = -1;
	        do {
	        	if(conn.connect()){
	        		if(conn.send(sendString,logName)) {
	        			// The first send that succeeds ends the retries. finally still runs
	        			// close() after this reply is read.
	        			return conn.receive();
	        		}else{
	        			logger.error(logName + "发送数据失败");
	        		}
	        	}
	        } while(++count < reTime);
		} catch (Exception e) {
			// Any exception, whether from config, writing or the connection, ends all remaining
			// attempts with null.
			logger.error(logName + "线程发生异常", e);
			return null;
		}finally{
			close();
		}
		return null;
	}

	/**
	 * Same flow and retry count as the overload above, but the file is handed to conn.send
	 * together with the packet.
	 */
	public byte[] baseConnect(Context context, byte[] sendByte, String logName, File file) {
		try {
			String ip  = CommonConfig.getMtmsServAddr();
			int  port = CommonConfig.getMtmsServPort();
			int  timout = CommonConfig.getUpTimeout();
			int reTime = CommonConfig.getUpReNum();

			ostream = new ByteArrayOutputStream();
			ostream.write(BytesUtil.getBytes(Constant.getRequestHead()));

			logger.info(logName + ":" + BytesUtil.bcdToString(sendByte));
			ostream.write(sendByte);

			byte[] sendString = ostream.toByteArray();
			if (sendString == null) {
				logger.error(logName + "上送请求报文不正确");
				return null;
			}
			conn = new ConnectionHelper(ip, port, timout ,context);
			int count = -1;
			do {
				if(conn.connect()){
					// 发送文件
					if(conn.send(sendString,logName, file)) {
						return conn.receive();
					}else {
						logger.error(logName + "发送数据失败");
					}
				}
			} while(++count < reTime);
		} catch (Exception e) {
			logger.error(logName + "线程发生异常", e);
			return null;
		}finally{
			close();
		}
		return null;
	}


	/**
	 * 关闭连接
	 */
	public boolean close() {
		try {
			// Null fields are skipped, so close() before any connect returns true.
			if(null != this.ostream)
				this.ostream.close();
			if(null != this.conn)
				this.conn.close();
			// Returns false only if closing throws; the exception is logged, not rethrown.
			return  true;
		} catch (Exception e) {
			logger.error("关闭连接发生异常", e);
		}
		return false;
	}
	
	/**
	 * 间隔时间
	 */
	public void rest() {
		// How long to pause and how it waits are left entirely to CommonHelper.
		CommonHelper.commonWait();
	}
	
}
