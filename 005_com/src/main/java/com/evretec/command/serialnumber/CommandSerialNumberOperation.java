package com.evretec.command.serialnumber;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;

/**
 * 设备序列号操作
 */
public class CommandSerialNumberOperation extends Command{

	private CommandSerialNumberOperation(){}
	private static CommandSerialNumberOperation self = null;
	public static CommandSerialNumberOperation getInstance(){
		// Double-checked creation: the class lock is taken only while the instance is still null.
		if(self == null)
			synchronized(CommandSerialNumberOperation.class) {
			    if (self == null) {
					self = new CommandSerialNumberOperation();
				}
			}
		return self;
	}


	/**
	 *查询终端序列号
	 * @param termianlType 需要查询的终端 0x00 返回设备序列号 0x01 返回终端序列号
	 * @param sessionKeyIndex 会话密钥索引 0x00--5 0x01--6 0x02--7 0x03--8
	 * @return 返回数据
	 * @throws SDKException
	 */
	public byte[] queryTerminalSn(byte termianlType,byte sessionKeyIndex) throws SDKException {
		byte[] cmd = {0x2D,0x01};
		int index = 0;
		// The frame is exactly two bytes: terminal type, then session key index.
		byte[] params = new byte[2];
		params[index++] = termianlType;
	    params[index++] = sessionKeyIndex;
		RespResult resp = Transfer.getInstance().translate(cmd, params, 2000, 0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			return resp.getParams();
		}else{
			throw new SDKException(resp.getRespCode());
		}
	}


	/**
	 *外部验证证书
	 * @param termianlType 终端类型 设备序列号 0x00 终端序列号 0x01
	 * @param algorithmIdentifies 算法标识 0x01 SM2公钥 0x00 RSA
	 * @param serialNumberCerti 序列号证书
	 * @return 计算结果
	 * @throws SDKException
	 */
	public boolean externalCertification(byte termianlType,byte algorithmIdentifies,byte[]serialNumberCerti) throws  SDKException{
		// Null returns false without contacting the device.
		if(serialNumberCerti==null){
			return false;
		}
		byte[] cmd = {0x2D,0x02};
		int index = 0;
		// 4 = type byte + algorithm byte + 2-byte LLVAR length prefix.
		byte[] params = new byte[4+serialNumberCerti.length];
		params[index++]=termianlType;
		params[index++]=algorithmIdentifies;
		index=appendLLVARBuffer(params, index, serialNumberCerti);
		RespResult resp=Transfer.getInstance().translate(cmd,params,2000,0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			// The OK response code alone is not success. The first returned byte must also be 0,
			// and an empty reply counts as failure.
			if(resp.getParams()!=null&&resp.getParams().length>0){
				byte errorFlag=resp.getParams()[0];
				if(errorFlag==0){
					return true;
				}
			}
			return false;
		}else{
			throw new SDKException(resp.getRespCode());
		}
	}


	/**
	 *加载加密的序列号
	 * @param termianlType 终端类型 设备序列号 0x00 终端号 0x01
	 * @param algorithmIdentifies 算法标识 0x01 SM2公钥 0x00 RSA
	 * @param SN 序列号
	 * @param sessionKey 会话密钥
	 * @param kcvData kcv 会话密钥校验值  可以为null
	 * @return 计算结果
	 * @throws SDKException
	 */
	public boolean loadEnctyptSnKey(byte termianlType,byte algorithmIdentifies, byte[]SN, byte[]sessionKey,byte[]kcvData) throws  SDKException{
		if(SN==null||sessionKey==null){
			return false;
		}
		byte[] cmd = {0x2D,0x03};
		int index = 0;
		// A null KCV is still written as an LLVAR of length 0.
		int kcvLen=kcvData==null?0:kcvData.length;
		// For example, a 16-byte SN, 16-byte key and no KCV give 4+16+2+16+2+0 = 40.
		byte[] params = new byte[4+SN.length+2+sessionKey.length+2+kcvLen];
		params[index++]=termianlType;
		params[index++]=algorithmIdentifies;
		index=appendLLVARBuffer(params, index, SN);
		index=appendLLVARBuffer(params, index, sessionKey);
		index=appendLLVARBuffer(params, index, kcvData);
		RespResult resp=Transfer.getInstance().translate(cmd,params,2000,0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			// Success requires the first returned byte to be 0.
			if(resp.getParams()!=null) {
				byte errorFlag = resp.getParams()[0];
				if (errorFlag == 0) {
					return true;
				}
			}
			return false;
		}else{
			throw new SDKException(resp.getRespCode());
		}
	}


	/**
	 *该指令用于装载VN和TerminalType
	 * @param  termianlType 终端类型 设备序列号 0x00 终端序列号 0x01
	 * @param VN，终端vendor Number,厂商纯数字
	 * @param  TerminalType  终端类型，非数字型
	 * @return 计算结果
	 */
	public boolean loadVnAndTermialType(byte termianlType, byte[]VN,byte[] TerminalType) throws SDKException{
		if(VN==null||TerminalType==null){
			return false;
		}
		byte[] cmd = {0x2D,0x05};
		int index = 0;
		// 3 = type byte + VN length prefix. The second 2 is the TerminalType prefix.
		byte[] params = new byte[3+VN.length+2+TerminalType.length];
		params[index++]=termianlType;
		index=appendLLVARBuffer(params, index, VN);
		index=appendLLVARBuffer(params, index, TerminalType);
		RespResult resp=Transfer.getInstance().translate(cmd,params,2000,0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			if(resp.getParams()!=null) {
				byte errorFlag = resp.getParams()[0];
				if (errorFlag == 0) {
					return true;
				}
			}
			return false;
		}else{
			throw new SDKException(resp.getRespCode());
		}
	}



	/**
	 * 用会话密钥加密序列号
	 * @param termianlType  终端类型 设备序列号 0x00 终端序列号 0x01
	 * @param algorithmIdentifies 算法标识 0x01 SM2公钥 0x00 RSA
	 * @param eccSn 加密数据
	 * @return 计算结果
	 * @throws SDKException
	 */
	public byte[] getEncryptedSn(byte termianlType,byte algorithmIdentifies, byte[]eccSn) throws  SDKException{
		if(eccSn==null){
			return null;
		}
		byte[] cmd = {0x2D,0x04};
		int index = 0;
		byte[] params = new byte[4+eccSn.length];
		params[index++]=termianlType;
		params[index++]=algorithmIdentifies;
		index=appendLLVARBuffer(params, index, eccSn);
		RespResult resp=Transfer.getInstance().translate(cmd,params,2000,0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
			// More than one byte is required because a usable reply is a status byte followed by
			// an LLVAR. A shorter reply or a nonzero status gives null.
			if(resp.getParams()!=null&&resp.getParams().length>1) {
				index=0;
				byte errorFlag = resp.getParams()[index++];
				if (errorFlag == 0) {
					DataWithOffset result=getLLVARBuffer(resp.getParams(),index);
					return result.buffer;
				}
				return null;
			}
			return null;
		}else{
			throw new SDKException(resp.getRespCode());
		}
	}



	/**
	 *验证序列号加密密钥是否存在，如果不存在需先调用{@link #loadEnctyptSnKey(byte, byte, byte[], byte[], byte[])}
	 * @return 密钥存在返回true，否则返回false
	 */
	public boolean isEncryptKeyExist(){
		// false covers both a missing key and a failed exchange, since SDKException is caught and
		// only printed.
		boolean keyExisted = false;
		byte[] cmd = {0x2D,0x06};

		try {
			RespResult resp=Transfer.getInstance().translate(cmd,null,2000,0);
			if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())){
				if(resp.getParams()!=null&&resp.getParams().length>0) {
					byte errorFlag = resp.getParams()[0];
					if (errorFlag == 0) {
						return true;
					}
				}
			}
        } catch (SDKException e) {
            e.printStackTrace();
        }

		return keyExisted;
	}


}
