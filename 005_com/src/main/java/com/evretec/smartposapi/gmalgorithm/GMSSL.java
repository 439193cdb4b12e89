/*
 * Runs a GM SSL session through CmdGMSSL using one shared instance, which registers itself as
 * CmdGMSSL's callback. Files for the CA certificate and keys are loaded into CmdGMSSL. Connect,
 * send and receive each ask CmdGMSSL to prepare and then call dealK21MainMode, during which
 * CmdGMSSL calls back into this instance. Outgoing bytes go to the IDataTransceiver from
 * setDataTransceiver. Incoming data lands in receiveResult for SSLReceive to copy out. Without a
 * transceiver, send callbacks are dropped or report false.
 */
package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.gmalgorithm.CmdGMSSL;
import com.evretec.exception.SDKException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GMSSL implements GMSSLK21MainModeCallback {

	/**
	 * Two-byte suite codes that all start with 0xE0; each SM4 variant is the matching SM1 variant
	 * plus 0x10 in the second byte. The references are final, but the array contents can still be
	 * changed.
	 */
	public final byte[] AlgorithmType_ECDHE_SM1_SM3 = { (byte) 0xE0, (byte) 0x01 };
	
	public final byte[] AlgorithmType_ECC_SM1_SM3 = { (byte) 0xE0, (byte) 0x03 };
	
	public final byte[] AlgorithmType_IBSDH_SM1_SM3 = { (byte) 0xE0, (byte) 0x05 };
	
	public final byte[] AlgorithmType_IBC_SM1_SM3 = { (byte) 0xE0, (byte) 0x07 };
	
	public final byte[] AlgorithmType_RSA_SM1_SM3 = { (byte) 0xE0, (byte) 0x09 };
	
	public final byte[] AlgorithmType_RSA_SM1_SHA1 = { (byte) 0xE0,	(byte) 0x0A };
	
	public final byte[] AlgorithmType_ECDHE_SM4_SM3 = { (byte) 0xE0, (byte) 0x11 };
	
	public final byte[] AlgorithmType_ECC_SM4_SM3 = { (byte) 0xE0, (byte) 0x13 };
	
	public final byte[] AlgorithmType_IBSDH_SM4_SM3 = { (byte) 0xE0, (byte) 0x15 };
	
	public final byte[] AlgorithmType_IBC_SM4_SM3 = { (byte) 0xE0, (byte) 0x17 };
	
	public final byte[] AlgorithmType_RSA_SM4_SM3 = { (byte) 0xE0, (byte) 0x19 };
	
	public final byte[] AlgorithmType_RSA_SM4_SHA1 = { (byte) 0xE0, (byte) 0x1A };

	
	/**
	 * Created on the first getInstance call, and creating it is what registers the callback with
	 * CmdGMSSL.
	 */
	private static GMSSL self = null;
	private GMSSL(){
		CmdGMSSL.getInstance().setCallback(this);
	}
	public static GMSSL getInstance(){
		if(self==null){
			self = new GMSSL();
		}
		return self;
	}
	
	/***
	 * GMSSL设置参数---加载CA证书
	 * @param CAPath 路径 
	 * @throws SDKException 
	 * ***/
	public boolean addCACertificate(String CAPath) throws SDKException{
		// Reads the whole file and passes it with parameter code 0x01. A missing file or a read
		// error returns false without contacting CmdGMSSL. setPublicKey and setPrivateKey follow
		// the same steps with codes 0x02 and 0x03.
		InputStream inptut = null;
		try {
			inptut= new FileInputStream(CAPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		byte[] updateData = getUpdateData(inptut);
		if(updateData==null){
			return false;
		}
		return CmdGMSSL.getInstance().setParams((byte)0x01, updateData);
	}
	
	/***
	 * GMSSL设置参数---加载公钥
	 * @param PublickLPath 路径
	 * @throws SDKException 
	 * ***/
	public boolean setPublicKey(String PublickLPath) throws SDKException{
			InputStream inptut = null;
			try {
				inptut= new FileInputStream(PublickLPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
				byte[] updateData = getUpdateData(inptut);
			if(updateData==null){
				return false;
			}
			return CmdGMSSL.getInstance().setParams((byte)0x02, updateData);
	}
	
	/***
	 * GMSSL设置参数---加载私钥
	 * @param PrivateKLPath 路径
	 * @throws SDKException 
	 * ***/
	public boolean setPrivateKey(String PrivateKLPath) throws SDKException{
		InputStream inptut = null;
		try {
			inptut= new FileInputStream(PrivateKLPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
			byte[] updateData = getUpdateData(inptut);
		if(updateData==null){
			return false;
		}
		return CmdGMSSL.getInstance().setParams((byte)0x03, updateData);
	}
	
	/***
	 * GMSSL设置参数---设置CA密码
	 * @param caPassword 密码
	 * @return 是否装载成功
	 * @throws SDKException 
	 * ***/
	public boolean setCaPassword(byte[] caPassword) throws SDKException{
		return CmdGMSSL.getInstance().setParams((byte)0x04, caPassword);
	}
	
	private IDataTransceiver transceiver = null;
	public void setDataTransceiver(IDataTransceiver transceiver){
		this.transceiver = transceiver;
	}
	
	/**
	 * 初始化GMSSL环境
	 * 
	 * @param AlgorithmType
	 *            算法套件类型(见算法套件类型常量定义)
	 * @throws SDKException 
	 */
	public boolean SSLConnection(byte[] AlgorithmType) throws SDKException{
		if(CmdGMSSL.getInstance().init()){
			CmdGMSSL.getInstance().dealK21MainMode();// 初始化成功,则处理密码板当前的主模式
			return true;
		}
		return false;
	}
	
	/**
	 * 结束GMSSL
	 * @throws SDKException 
	 */
	public void SSLDisConnection() throws SDKException{
		CmdGMSSL.getInstance().disConnect();
	}
	
	/***
	 * 发送数据
	 * ***/
	public boolean SSLSend(byte[] buffer) throws SDKException{
		if(CmdGMSSL.getInstance().preSend(buffer)){
			CmdGMSSL.getInstance().dealK21MainMode();// 发送准备成功,则处理密码板当前的主模式
			return true;
		}
		return false;
	}
	
	/***
	 * 接收数据,使用之前先调用方法 SSLSend
	 * @param buffer 接收返回来的数据
	 * @param dataLen 要复制的数据长度
	 * @param timeout 超时
	 * @throws SDKException 
	 * ***/
	public int SSLReceive(byte[] buffer, int dataLen, long timeout) throws SDKException{
		// Cleared first so that data from an earlier call is not copied again; only
		// onReceiveResultCallback refills it, fired while dealK21MainMode runs.
		receiveResult = null;
		if(CmdGMSSL.getInstance().preReceive()){
			CmdGMSSL.getInstance().dealK21MainMode();// 接收准备成功,则处理密码板当前的主模式
		}
		// This size check comes after the receive, so data is fetched even when the call then
		// returns -2. Example with 10 bytes received and a buffer of 8: dataLen 12 gives -2 and
		// dataLen 8 copies 8 bytes and returns 0. With only 6 bytes received, dataLen 8 gives -1.
		if(dataLen>buffer.length){
			return -2;
		}
		if(receiveResult==null || receiveResult.length<dataLen){
			return -1;
		}
		System.arraycopy(receiveResult, 0, buffer, 0, dataLen);
		return 0;
	}
	
	boolean isInitSucc = false;
	@Override
	public void onInitResultCallback(boolean isSucc) {
		this.isInitSucc = isSucc;
	}

	@Override
	public void onSendResultCallback(byte[] sendData) {
		if(transceiver!=null){
			transceiver.send(sendData);
		}
	}

	byte[] receiveResult = null;
	@Override
	public void onReceiveResultCallback(byte[] data) {
		this.receiveResult = data;
	}

	/***
	 * 发送数据
	 * 
	 * @param data
	 *            开发者将该数据发送数据到服务器
	 * ***/
	@Override
	public boolean onSendCallback(byte[] data) {
		if(transceiver!=null){
			transceiver.send(data);
			return true;
		}
		return false;
	}

	@Override
	public void onReceiveCallback(int len, byte[] receiveData) {
		if(transceiver!=null){
			// Asks the transceiver to fill receiveData with len bytes, passing a fixed 30 as the
			// third argument; with no transceiver the buffer is left untouched.
			transceiver.read(receiveData, len, 30);
		}
	}

	/************************************************************
	 *********************读取文件数据*********************************
	 **********************************************************/
	/**
	 * @param in ：输入文件流;
	 * @return 读取的数据;
	 */
	private byte[] getUpdateData(InputStream in) {
		byte[] cryptograph = null;
		try {
			// Reads in 1024-byte chunks into a scratch buffer of 1,024,000 bytes. Longer input
			// makes arraycopy throw an index exception, which the IOException catch does not
			// handle.
			cryptograph = new byte[1024000];
			byte[] buffer;
			int length = 0;
			int total = 0;
			while (length != -1) {
				buffer = new byte[1024];
				length = in.read(buffer, 0, buffer.length);
				if (length > 0) {
					System.arraycopy(buffer, 0, cryptograph, total,
							length);
					total += length;
				}
			}
			// Trims to the bytes actually read, so an empty file yields a zero-length array rather
			// than null.
			buffer = new byte[total];
			System.arraycopy(cryptograph, 0, buffer, 0, buffer.length);
			cryptograph = buffer;
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			cryptograph = null;
		}
		return cryptograph;
	}
	
}
