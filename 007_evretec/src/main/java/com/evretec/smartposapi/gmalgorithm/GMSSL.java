package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.gmalgorithm.GmAlgorithmCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.safetycerti.IDataTransceiver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 国密SSL 单例模式
 */
public class GMSSL implements GMSSLK21MainModeCallback {

	// ECDHE协商 , SM1-SM3体系
	public final byte[] AlgorithmType_ECDHE_SM1_SM3 = new byte[] { (byte) 0xE0, 0x01 };
	
	// ECC协商， SM1-SM3体系
	public final byte[] AlgorithmType_ECC_SM1_SM3 = new byte[] { (byte) 0xE0, 0x03 };

	// IBSDH协商，SM1-SM3体系
	public final byte[] AlgorithmType_IBSDH_SM1_SM3 = new byte[] { (byte) 0xE0, 0x05 };

	// IBC协商， SM1-SM3体系
	public final byte[] AlgorithmType_IBC_SM1_SM3 = new byte[] { (byte) 0xE0, 0x07 };

	// RSA_SM1_SM3
	public final byte[] AlgorithmType_RSA_SM1_SM3 = new byte[] { (byte) 0xE0, (byte) 0x09 };

	// RSA_SM1_SHA1
	public final byte[] AlgorithmType_RSA_SM1_SHA1 = new byte[] { (byte) 0xE0, (byte) 0x0A };

	// ECDHE协商 , SM4-SM3体系
	public final byte[] AlgorithmType_ECDHE_SM4_SM3 = new byte[] { (byte) 0xE0, (byte) 0x11 };

	// ECC协商， SM4-SM3体系
	public final byte[] AlgorithmType_ECC_SM4_SM3 = new byte[] { (byte) 0xE0, (byte) 0x13 };

	// IBSDH协商，SM4-SM3体系
	public final byte[] AlgorithmType_IBSDH_SM4_SM3 = new byte[] { (byte) 0xE0, (byte) 0x15 };

	// IBC协商， SM4-SM3体系
	public final byte[] AlgorithmType_IBC_SM4_SM3 = new byte[] { (byte) 0xE0, (byte) 0x17 };

	// RSA_SM4_SM3
	public final byte[] AlgorithmType_RSA_SM4_SM3 = new byte[] { (byte) 0xE0, (byte) 0x19 };

	// RSA_SM4_SHA1
	public final byte[] AlgorithmType_RSA_SM4_SHA1 = new byte[] { (byte) 0xE0, (byte) 0x1A };

	/**
	 * Lazy singleton with no synchronization; the constructor also registers this instance as the
	 * command callback.
	 */
	private static GMSSL self = null;

	private IDataTransceiver transceiver = null;

	/** 接收成功 */
	public final static int GMSSL_RECEIVE_OK = 0;
	/** 超时未收到数据 */
	public final static int GMSSL_RECEIVE_TIMEOUT = -1;
	/** 其他异常 */
	public final static int GMSSL_RECEIVE_OTHER_EXCEPTION = -2;

	private GMSSL() {
		// Registering here routes all device send and receive callbacks to whichever instance was
		// created.
		GmAlgorithmCommand.getInstance().setCallback(this);
	}

	/**
	 * 单例模式
	 * 
	 * @return 本类的instance
	 */
	public static GMSSL getInstance() {
		if (self == null) {
			self = new GMSSL();
		}
		return self;
	}

	/**
	 * @MethodName: addCACertificate
	 * @Discription:增加CA证书。
	 * @param path
	 *            下载证书存放文件路径
	 * @return true:成功 false:失败
	 * @throws SDKException
	 */
	public boolean addCACertificate(String path) throws SDKException {

		// The three key and certificate loaders differ only in the type byte sent: 1 for a CA
		// certificate, 2 for a public key, 3 for a private key. A file that is missing or cannot
		// be read returns false.
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		byte[] data = getUpdateData(fileInputStream);
		if (data == null) {
			return false;
		}
		return GmAlgorithmCommand.getInstance().sendData((byte) 1, data);
	}

	/**
	 * @MethodName: setPublicKey
	 * @Discription:下载公钥。
	 * @param path
	 *            下载公钥存放文件路径
	 * @return true:成功 false:失败
	 * @throws SDKException
	 */
	public boolean setPublicKey(String path) throws SDKException {

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		byte[] data = getUpdateData(fileInputStream);
		if (data == null) {
			return false;
		}
		return GmAlgorithmCommand.getInstance().sendData((byte) 2, data);
	}

	/**
	 * @MethodName: setPrivateKey
	 * @Discription:下载私钥。
	 * @param path
	 *            下载私钥存放文件路径
	 * @return true:成功 false:失败
	 * @throws SDKException
	 */
	public boolean setPrivateKey(String path) throws SDKException {

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		byte[] data = getUpdateData(fileInputStream);
		if (data == null) {
			return false;
		}
		return GmAlgorithmCommand.getInstance().sendData((byte) 3, data);
	}

	/**
	 * @MethodName: setCaPassword
	 * @Discription:输入CA的密码
	 * @param data
	 *            CA密码
	 * @return true:成功 false:失败
	 * @throws SDKException
	 */
	public boolean setCaPassword(byte[] data) throws SDKException {

		return GmAlgorithmCommand.getInstance().sendData((byte) 4, data);
	}

	/**
	 * 设置数据收发模块
	 * 
	 * @param DataTransceiver
	 *            :数据收发接口
	 */
	public void setDataTransceiver(IDataTransceiver DataTransceiver) {
		this.transceiver = DataTransceiver;
	}

	/**
	 * @MethodName: SSLConnection
	 * @Discription:建立连接
	 * @param data
	 *            第一阶段发送的数据包
	 * @return true:成功 false:失败
	 * @throws SDKException
	 */
	public boolean SSLConnection(byte[] data) throws SDKException {

		if (GmAlgorithmCommand.getInstance().queryStatus()) {
			GmAlgorithmCommand.getInstance().pollEvents();
			return true;
		}
		return false;
	}

	/**
	 * @MethodName: SSLDisConnection
	 * @Discription:断开连接。
	 * @throws SDKException
	 */
	public void SSLDisConnection() throws SDKException {
		GmAlgorithmCommand.getInstance().cancel();
	}

	/**
	 * @MethodName: SSLSend
	 * @Discription:发送数据。
	 * @param data
	 *            发送的数据
	 * @return true:成功 false:失败
	 * @throws SDKException
	 */
	public boolean SSLSend(byte[] data) throws SDKException {

		if (GmAlgorithmCommand.getInstance().sendKeyData(data)) {
			GmAlgorithmCommand.getInstance().pollEvents();
			return true;
		}
		return false;
	}

	/**
	 * @MethodName: SSLReceive
	 * @Discription:接收数据
	 * @param buf
	 *            接收的数据
	 * @param numberOfBytesToRead
	 *            返回要求输入数据的长度
	 * @param timeout
	 *            接收超时时间
	 * @return SSL 数据接收接口返回结果 0：接收成功 -1:接收超时 -2:接收异常
	 * @throws SDKException
	 */
	public int SSLReceive(byte[] buf, int numberOfBytesToRead, long timeout)
			throws SDKException {

		// receiveResult is filled by onReceiveResultCallback during polling, so it stays null
		// unless that callback has run.
		receiveResult = null;
		if (GmAlgorithmCommand.getInstance().confirmSend())
			GmAlgorithmCommand.getInstance().pollEvents();
		byte[] result = receiveResult;
		if (result == null) {
			return GMSSL_RECEIVE_TIMEOUT;
		}
		if (numberOfBytesToRead > result.length) {
			return GMSSL_RECEIVE_OTHER_EXCEPTION;
		}

		// A request longer than the caller's buffer is rejected with -2 rather than truncated.
		if (numberOfBytesToRead > buf.length) {
			return GMSSL_RECEIVE_OTHER_EXCEPTION;
		}
		System.arraycopy(result, 0, buf, 0, numberOfBytesToRead);

		return GMSSL_RECEIVE_OK;
	}

	@Override
	public void onInitResultCallback(boolean isSuccess) {
		isInitSucc = isSuccess;
	}

	@Override
	public void onSendResultCallback(byte[] sendResult) {
		if (transceiver != null) {
			transceiver.send(sendResult);
		}
	}

	/**
	 * Set only by onInitResultCallback and not read in this class.
	 */
	boolean isInitSucc = false;

	

	byte[] receiveResult=null;

	@Override
	public void onReceiveResultCallback(byte[] sendResult) {
		receiveResult=sendResult;
	}

	@Override
	public boolean onSendCallback(byte[] data) {
		if (transceiver != null) {
			transceiver.send(data);
			return true;
		}
		return false;
	}

	@Override
	public void onReceiveCallback(int timeout, byte[] data) {
		if (transceiver != null) {
			// The read fills the caller's array in place; 30L is passed as a fixed third argument.
			transceiver.read(data, timeout, 30L);
		}
	}
	
	/**
	 * Reads the whole stream into a 1,024,000-byte staging buffer in 1 KB chunks and returns a
	 * copy trimmed to the bytes actually read. The stream is closed only on success, and an
	 * IOException returns null.
	 */
	private byte[] getUpdateData(InputStream is) {

		byte[] b = null;
		try {
			b = new byte[1024 * 1000];
			int position = 0;
			int insize = 0;
			while (insize != -1) {
				byte[] bt = new byte[1024];
				insize = is.read(bt, 0, bt.length);
				if (insize > 0) {
					// Input longer than the staging buffer makes this copy throw
					// ArrayIndexOutOfBoundsException, which is not caught here.
					System.arraycopy(bt, 0, b, position, insize);
					position += insize;
				}
			}
			byte[] c = new byte[position];
			System.arraycopy(b, 0, c, 0, position);
			b = c;
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
			b = null;
		}
		return b;
	}
}
