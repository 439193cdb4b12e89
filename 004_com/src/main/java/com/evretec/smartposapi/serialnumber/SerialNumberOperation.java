/*
 * Wraps the serial-number commands of the singleton SerialNumberCommand in a lazily created
 * singleton, and most methods pass their arguments straight through and return the command layer's
 * result unchanged. Only queryTerminalSn does its own work. It turns the raw response into a
 * TerminalSerialNumberInfo by reading one return-code byte, then three fields in a fixed order
 * through the inherited getLLVARBuffer. Each read starts at the nextPos of the slice before it.
 */
package com.evretec.smartposapi.serialnumber;

import com.evretec.command.CommandBase;
import com.evretec.command.serialnumber.SerialNumberCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

/**
 * 设备序列号类型
 */
public class SerialNumberOperation extends CommandBase{
	
	/**
	 * Holds the one shared instance, created on the first getInstance call; the private
	 * constructor stops any other construction.
	 */
	private static SerialNumberOperation self = null;
	private SerialNumberOperation(){
	}
	
	/**
	 * The outer null check skips the lock once the instance exists. The inner check stops two
	 * threads that both passed the outer check from each creating an instance.
	 */
	public static SerialNumberOperation getInstance(){
		if (self == null) {
			synchronized (SerialNumberOperation.class) {
				if (self == null) {
					self = new SerialNumberOperation();
				}
			}
		}
		return self;
	}
	
	/**
	 * 终端类型(一字节)
	 */
	public static final byte TERMINAL_MODEL_X990 = 0x01;
	public static final byte TERMINAL_MODEL_I80 = 0x02;
	/**
	 * I80, I50 and M60 all use 0x02, so a model byte of 0x02 cannot tell these three terminals
	 * apart.
	 */
	public static final byte TERMINAL_MODEL_I50 = 0x02;
	public static final byte TERMINAL_MODEL_M60 = 0x02;
	public static final byte TERMINAL_MODEL_HI96 = 0x03;
	public static final byte TERMINAL_MODEL_P990 = 0x04;
	
	/**
	 * 算法标识：0：DES ， 1：SM4
	 */
	public static final byte ALGORITHM_IDENTIFIES_DES = 0;
	/**
	 * These are the values to pass as encryAlgorithm in the methods below.
	 */
	public static final byte ALGORITHM_IDENTIFIES_SM4 = 1;
	
	/**
	 * 查询终端SN
	 * 返回的数据内容：返回码+SN+终端类型+随机数
	 * @param packetType 包类型
	 * @param encryAlgorithm	0：DES    ， 1：SM4
	 * @return TerminalSerialNumberInfo 查询终端SN bean
	 * @throws SDKException
	 */
	public TerminalSerialNumberInfo queryTerminalSn(byte packetType,byte encryAlgorithm) throws SDKException{
		byte[] queryTerminalSNResponse = SerialNumberCommand
				.getInstance()
				.queryTerminalSn(packetType,encryAlgorithm);
		// The info object is returned even when the response is null or empty, and then none of
		// its setters are called.
		TerminalSerialNumberInfo info = new TerminalSerialNumberInfo();
		BufferSlice bufferSlice = null;
		if(queryTerminalSNResponse!=null&&queryTerminalSNResponse.length>0){
			// Byte 0 is the return code, so the first field read starts at offset 1.
			int index = 0;
			/************** 返回码**************/
			info.setRet(queryTerminalSNResponse[index++]);
			/************** 终端SN **************/
			bufferSlice = getLLVARBuffer(queryTerminalSNResponse, index);
			// The SN and the terminal model are decoded as GBK text, while the random value is
			// kept as raw bytes.
			info.setSN(StringUtil.byteToGBK(bufferSlice.data));
			index = bufferSlice.nextPos;
			// The order SN, model, random must match the response layout, because each read begins
			// where the previous slice ended.
			bufferSlice = getLLVARBuffer(queryTerminalSNResponse, index);
			/************** 终端类型 **************/
			info.setTerminalModel(StringUtil.byteToGBK(bufferSlice.data));
			index = bufferSlice.nextPos;
			bufferSlice = getLLVARBuffer(queryTerminalSNResponse, index);
			/************** 随机数 **************/
			info.setRandom(bufferSlice.data);
		}
		return info;
	}
	
	/**
	 * 外部认证
	 * @param packetType 包类型
	 * @param encryAlgorithm	0：DES    ， 1：SM4
	 * @param externalAuthDate 外部认证密文数据
	 * @return boolean 是否认证成功
	 * @throws SDKException
	 */
	public boolean externalCertification(byte packetType,byte encryAlgorithm,byte[] externalAuthDate) throws SDKException{
		return SerialNumberCommand
				.getInstance()
				.externalCertification(packetType,encryAlgorithm,externalAuthDate);
	}
	
	/**
	 * 加载加密版本的sn密钥
	 * @param packetType 包类型
	 * @param encryAlgorithm	0：DES    ， 1：SM4
	 * @param encryptSnKey 加载密钥的密文
	 * @return boolean 是否加载成功
	 * @throws SDKException
	 */
	public boolean loadEnctyptSnKey(byte packetType,byte encryAlgorithm,byte[] encryptSnKey,byte[] mainKeyVnData,byte[] snKeyVnData) throws SDKException{
		return SerialNumberCommand
				.getInstance()
				.loadEncryptSnKey(packetType,encryAlgorithm,encryptSnKey,mainKeyVnData,snKeyVnData);
	}
	
	/**
	 * 加载VN+终端类型
	 * @param encryAlgorithm	算法标识
	 * @param vnData vn数据
	 * @param terminalTypeData 终端类型数据
	 * @return boolean 是否加载成功
	 * @throws SDKException
	 */
	public boolean loadVnAndTerminalType(byte encryAlgorithm,byte[] vnData,byte[] terminalTypeData) throws SDKException{
		return SerialNumberCommand
				.getInstance()
				.loadVnAndTerminalType(encryAlgorithm,vnData,terminalTypeData);
	}
	
	/**
	 * Unlike queryTerminalSn, the returned bytes are not parsed here.
	 */
	public byte[] getEncryptedSn(byte packetType,byte encryAlgorithm,byte[] iv) throws SDKException{
		return SerialNumberCommand
				.getInstance()
				.getEncryptedSn(packetType,encryAlgorithm,iv);
	}
	
	public boolean isEncryptKeyExist() throws SDKException{
		return SerialNumberCommand
				.getInstance()
				.isEncryptKeyExist();
	}
	
}
