package com.evretec.command.secure;

import com.evretec.command.Transfer;
import com.evretec.command.BaseCommand;
import com.evretec.command.CommandResponse;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

/**
 * Sends security interface commands (command group F1 0x) through Transfer.
 */
public class SecureCommand extends BaseCommand {

	private SecureCommand() {
	}

	private static SecureCommand instance = null;

	public static SecureCommand getInstance() {
		if (instance == null) {
			synchronized (SecureCommand.class) {
				if (instance == null) {
					instance = new SecureCommand();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 发送安全接口指令
	 * @param cmd 数据
	 * @param param 数据
	 * @param data 数据
	 * @return 数据
	 * @throws SDKException
	 * \n交易示例
	交易名称：安全接口指令 命令码：F108
	交易请求 f108 5678 0031323334
	参数说明：
	参数	长度	说明
	Cmd 1字节 安全接口指令 参数
	Param 2字节 参数
	Data 数据长度+数据
	交易响应 f108 540000 0504313233343536
	参数说明：540000执行成功。
	返回数据内容为：
	参数	长度	说明
	LEN 1字节 LEN=04
	Data 04字节 示例：
	02—开启指纹硬件
	03-关闭指纹硬件
	04—判断手指是否存在
	05—录取图像
	06—用图像生成指纹特征码
	07—搜索
	存入指纹文件
	从指纹文件读取
	删除一个指纹
	删除所有指纹
	}
	 */
	public byte[] sendCommand(byte cmd, byte[] param, byte[] data) throws SDKException {
		// Data is limited to 12 bytes, and null is rejected.
		if(data == null || data.length > 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int index = 0;
		// The layout is cmd (1 byte), then param copied as fixed bytes, then data with a length
		// prefix. The 5 covers cmd, 2 param bytes and a 2-byte prefix, so param must be 2 bytes
		// long to fill the buffer.
		byte[] reqData = new byte[5 + data.length];
		reqData[index++] = cmd;
		index = appandFIXEDBuffer(reqData, index, param);
		index = appendLLVARBuffer(reqData, index, data);
		byte[] reqCmd = new byte[] {(byte) 0xF1, (byte) 0x08};
		CommandResponse aResp = Transfer.getInstance().translate(
				reqCmd, reqData, 30000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		return aResp.getData();
	}

	/**
	 * 安全接口：加载主控密钥
	 * @exception SDKException
	 * @return boolean
	 * @param data 数据
	 * \n交易示例
	交易名称：安全接口：加载主控密钥 命令字：F10D
	交易请求包 f10d 542b31...(544115...)数据长度:2 Data数据
	参数说明：Data	加密的主控密钥（300000个字节）
	交易响应包 f10d 540000执行成功
	参数说明：540000执行成功。
	交易响应包 f10d 5409错误（请检查错误码与主控密钥加密后数据长度）
	}
	 */
	public  boolean loadMasterKey(byte[] data) throws SDKException {
		if(data == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int index = 0;
		// The whole request is the data with its 2-byte length prefix, for example 4 key bytes
		// giving 6 bytes in total.
		byte[] reqData = new byte[2 + data.length];
		index = appendLLVARBuffer(reqData, index, data);
		byte[] reqCmd = new byte[] {(byte) 0xF1, (byte) 0x0D};
		CommandResponse aResp = Transfer.getInstance().translate(
				reqCmd, reqData, 15000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		return true;
	}
	
	/**
	 * 发送安全扩展指令
	 * @param cmd A0
	 * @param subCmd 01-使用管理密钥更新EMV密钥 02-使用终端主密钥更新EMV密钥
	 * @param param 数据
	 * @param data 数据
	 * @throws SDKException
	 * \n交易示例
	交易名称：发送安全扩展指令 命令码：F109
	交易请求 f109 a001 1234567890   0001ff
	参数说明：
	参数	长度	说明
	cmd 1字节 A0
	Subcmd 1字节 01
	New key 6字节 1234567890
	keyindex 1字节 00
	keylen 1字节 01
	keyInfo XX FF
	交易响应 f109 540000 00
	}
	 */
	public  byte[] sendCommandEx(byte cmd, byte subCmd, byte[] param, byte[] data) throws SDKException {
		// param may be up to 12 bytes and data up to 2048 bytes. Both must be non-null.
		if(param == null || param.length > 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if(data == null || data.length > 2048) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int index = 0;
		// The 6 covers cmd, subCmd and two 2-byte length prefixes. For example, param 6 bytes and
		// data 1 byte give a 13-byte request.
		byte[] reqData = new byte[6 + param.length + data.length];
		reqData[index++] = cmd;
		reqData[index++] = subCmd;
		index = appendLLVARBuffer(reqData, index, param);
		index = appendLLVARBuffer(reqData, index, data);
		byte[] reqCmd = new byte[] {(byte) 0xF1, (byte) 0x09};
		CommandResponse aResp = Transfer.getInstance().translate(
				reqCmd, reqData, 15000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		return aResp.getData();
	}

	/**
	 * 发送安全接口指令2.0
	 * @param cmd 数据
	 * @param param 数据
	 * @param data 数据
	 * @return  byte[]
	 * @throws SDKException
	 * \n交易示例：
　　交易名称：安全接口指令v2.0 命令码： F10A
　　交易请求包
　　f10a ( 2e)0537(204c454e) 60(204461746100) 数据长度:2 Data数据
　　参数说明：
　　0537 cmd(指令)
　　6060 param2(参数)
　　204461746100 data(数据)
　　交易响应包 f10a  54XXXX 0504e6f207665722e
	 */
	public  byte[] sendCommandWithData(byte cmd, byte[] param, byte[] data) throws SDKException {
		if(param == null || param.length > 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int index = 0;
		// The 5 covers cmd and two 2-byte prefixes. A null data array contributes no payload
		// bytes.
		byte[] reqData = new byte[5 + param.length + (data==null?0:data.length)];
		reqData[index++] = cmd;
		index = appendLLVARBuffer(reqData, index, param);
		index = appendLLVARBuffer(reqData, index, data);
		byte[] reqCmd = new byte[] {(byte) 0xF1, (byte) 0x0A};
		CommandResponse aResp = Transfer.getInstance().translate(
				reqCmd, reqData, 15000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		return aResp.getData();
	}
	
	/**
	 * 获取校验结果
	 * @param data 校验数据
	 * @return boolean
	 * @throws SDKException
	 * \n交易示例：
　　交易名称：获取校验结果 命令码： F10B
　　交易请求包 f10b 0A2E5261777061792F4173736F756365
　　加密数据块：FFFFFFFFFFFFFFFFFFFF
　　参数说明：
　　参数 长度 说明
　　校验信息 (2E)(2C) 校验数据长度-明文
　　交易响应包 f10B 5401xx53000 0 F2
　　0	F3 0	F9 0	FA 0465237	FF
　　f10b 540000 0465237(2E)
　　32383434392e3139343b313539303036373538
 */
	public  int getCheckResult(byte[] data) throws SDKException {
		if(data == null || data.length > 12) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int index = 0;
		// The data is at most 12 bytes, so the request is at most 14 bytes.
		byte[] reqData = new byte[2 + data.length];
		index = appendLLVARBuffer(reqData, index, data);
		byte[] reqCmd = new byte[] {(byte) 0xF1, (byte) 0x0B};
		CommandResponse aResp = Transfer.getInstance().translate(
				reqCmd, reqData, 2000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		byte[] respData = aResp.getData();
		// No response data is mapped to -1, the same value as status FF or an unknown status.
		if(respData == null || respData.length <= 0) {
			return -1;
		}
		index = 0;
		byte resp = respData[index++];
		// Status 00 carries a length-prefixed text number, which is decoded as GBK and parsed to
		// an int. Text that is not numeric makes Integer.valueOf throw NumberFormatException.
		if(resp == 0x00) {
			BaseCommand.BufferResult res = getLLVARBuffer(respData, index);
			return Integer.valueOf(StringUtil.byteToGBK(res.data));
		}else if(resp == (byte) 0xF2) {
			return -2;
		}else if(resp == (byte) 0xF3) {
			return -3;
		}else if(resp == (byte) 0xFA) {
			return -4;
		}else if(resp == (byte) 0xFF) {
			return -1;
		}
		return -1;
	}
	
	/**
	 * 发送联网
	 * @param cmd 01-激活并连接网络 02-连接网络 03-删除配置
	 * @param data IMEI
	 * @return byte[]
	 * @throws SDKException
	 * \n交易示例
	交易名称：联网 命令码：F10CÍ
	交易请求包 f10c 010F666666666666666
	加密数据块：FFFFFFFFFFFFFFFFFFFF
	参数说明：
	参数 长度 说明
	CMD 1字节 01-激活并连接网络 02-连接网络 03-删除配置
	IMEI LEN+IMEI
	交易响应包 f10c 540000 00
	01联网失败 02激活失败 03删除失败 04联网中 05连网成功
	错误码：F10C 540400内部已经在联网了
	 */
	public  byte[] sendOnline(byte cmd, byte[] data) throws SDKException {
		if(data == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int index = 0;
		// The 3 covers cmd and a 2-byte prefix, so a 15-byte IMEI gives an 18-byte request.
		byte[] reqData = new byte[3 + data.length];
		reqData[index++] = cmd;
		index = appendLLVARBuffer(reqData, index, data);
		byte[] reqCmd = new byte[] {(byte) 0xF1, (byte) 0x0C};
		CommandResponse aResp = Transfer.getInstance().translate(
				reqCmd, reqData, 5000, 0);
		if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(aResp.getResponseCode())) {
			throw new SDKException(aResp.getResponseCode());
		}
		// The raw status data is returned without interpretation. The documented values run from
		// 01 for failure up to 05 for connected.
		return aResp.getData();
	}

}
