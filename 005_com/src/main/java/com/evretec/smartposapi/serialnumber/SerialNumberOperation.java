package com.evretec.smartposapi.serialnumber;

import com.evretec.command.Command;
import com.evretec.command.serialnumber.CommandSerialNumberOperation;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

public class SerialNumberOperation extends Command {
	
	private static SerialNumberOperation self = null;
	
	public static final byte TERMINAL_MODEL_X990 = 0x01;
	public static final byte TERMINAL_MODEL_I80 = 0x02;
	public static final byte TERMINAL_MODEL_HI96 = 0x03;
	public static final byte TERMINAL_MODEL_P990 = 0x04;
	
	public static final byte ALGORITHM_IDENTIFIES_DES = 0x00;
	public static final byte ALGORITHM_IDENTIFIES_SM4 = 0x01;
	
	
	private SerialNumberOperation() {
		
	}
	
	public static SerialNumberOperation getInstance()
	{
		
		if(self == null) {
			synchronized (SerialNumberOperation.class) {
				if(self == null) {
					self = new SerialNumberOperation();
				}
			}
			
		}
		
		return self;
	}
	
	/**
	 * 查询终端序列号
	 * @param terminalModel 终端型号，字节，0x01表示X990，0x02表示I80,0x03表示HI96,0x04表示P990
	 * @param length 系统随机数长度
	 * @return TerminalSerialNumberInfo
	 * @throws SDKException
	 */
	public TerminalSerialNumberInfo queryTerminalSn(byte terminalModel,
	                                                 byte length) throws SDKException
	{
		byte[] result = CommandSerialNumberOperation.getInstance().queryTerminalSn(terminalModel, length);
		TerminalSerialNumberInfo info = new TerminalSerialNumberInfo();
		
		// The response is status followed by three length-prefixed fields: SN, model name and
		// random, read in that order because each offset follows the previous field.
		if(result != null && result.length > 0) {
			int pos = 0;
			byte ret = result[pos++];
			
			info.setRet(ret);
			
			// The fields are parsed even when the status is not success.
			Command.DataWithOffset sn = getLLVARBuffer(result, pos);
			pos = sn.offset;
			
			Command.DataWithOffset name = getLLVARBuffer(result, pos);
			pos = name.offset;
			
			Command.DataWithOffset random = getLLVARBuffer(result, pos);
			
			info.setSN(StringUtil.byteToGBK(sn.buffer));
			info.setTerminalModel(StringUtil.byteToGBK(name.buffer));
			info.setRandom(random.buffer);
		}
		
		return info;
	}
	
	/**
	 * 外部验证
	 * @param terminalModel 终端型号
	 * @param algorithmIdentifies 算法标识
	 * @param data 计算过的数据
	 * @return true or false
	 * @throws SDKException
	 */
	public boolean externalCertification(byte terminalModel, byte algorithmIdentifies,
			byte[] data)  throws SDKException {
		
		return CommandSerialNumberOperation.getInstance().externalCertification(terminalModel, algorithmIdentifies, data);
	
	}
	
	/**
	 * 加密SN密钥的装载
	 * @param terminalType 终端型号
	 * @param algorithmIdentifies 算法标识
	 * @param SN SN号
	 * @param key key
	 * @param kcv kcv值
	 * @return true or false
	 * @throws SDKException
	 */
	public boolean loadEnctyptSnKey(byte terminalType, byte algorithmIdentifies, 
			byte[] SN, byte[] key, byte[] kcv) throws SDKException
	{
		return CommandSerialNumberOperation.getInstance().loadEnctyptSnKey(terminalType, algorithmIdentifies, SN, key, kcv);
	}
	
	/**
	 * 厂商ID和终端类型的装载
	 * @param terminalType 终端型号
	 * @param vendorNumber 厂商ID
	 * @param termialType 终端类型
	 * @return true or false
	 * @throws SDKException
	 */
	public boolean loadVnAndTerminalType(byte terminalType, byte[] vendorNumber, byte[] termialType) throws SDKException
	{
		return CommandSerialNumberOperation.getInstance().loadVnAndTermialType(
				terminalType, vendorNumber, termialType);
	}
	
	/**
	 * 获得加密后的SN号
	 * @param terminalType 终端型号
	 * @param algorithmIdentifies 算法标识
	 * @param random 系统随机数
	 * @return 加密后的SN号
	 * @throws SDKException
	 */
	public byte[] getEncryptedSn(byte terminalType, byte algorithmIdentifies,
			byte[] random) throws SDKException
	{
		return CommandSerialNumberOperation.getInstance().getEncryptedSn(terminalType, algorithmIdentifies, random);
	}
	
	public boolean isEncryptKeyExist() {
		return CommandSerialNumberOperation.getInstance().isEncryptKeyExist();
	}
}
