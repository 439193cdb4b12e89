package com.evretec.smartposapi.serialnumber;

import com.evretec.command.CommandBuffer;
import com.evretec.command.serialnumber.SerialNumberCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

/**
 * 终端加密SN处理类
 */
public class SerialNumberOperation  extends CommandBuffer{
	
	/**
	 * Lazily created single instance; getInstance() uses double-checked locking on the class
	 * object.
	 */
	private static SerialNumberOperation self = null;
	
	public final static byte TERMINAL_MODEL_X990 	= 0X01;		/*机型X990*/
	public final static byte TERMINAL_MODEL_I80 	= 0X02;		/*机型I80*/
	public final static byte TERMINAL_MODEL_HI96 	= 0X03;		/*机型HI96*/
	public final static byte TERMINAL_MODEL_P990 	= 0X04;		/*机型P990*/
	
	public final static byte ALGORITHM_IDENTIFIES_DES 	= 0X0;	/*算法标识为DES*/
	public final static byte ALGORITHM_IDENTIFIES_SM4 	= 0X01;	/*算法标识为SM4*/
	
	public static SerialNumberOperation getInstance(){
		if(null == self){
			synchronized (SerialNumberOperation.class) {
				if(null == self){
					self = new SerialNumberOperation();
				}
			}
		}
		return self;
	}
	private SerialNumberOperation(){}
	
	/**
	 * Reply layout: one result byte, then three LLVAR fields in a fixed order: SN, terminal model,
	 * random data.
	 */
	public TerminalSerialNumberInfo queryTerminalSn(byte teminalModelIdentify, byte algorithmIdentify) throws SDKException{
		byte[] bSendPacket = SerialNumberCommand
				.getInstance().queryTerminalSn(teminalModelIdentify, algorithmIdentify);
	    TerminalSerialNumberInfo tsni = new TerminalSerialNumberInfo();
		// A null or empty reply returns an info object with no fields set, not an exception, so
		// callers must check the fields.
		if(null == bSendPacket || bSendPacket.length <= 0){
			return tsni;
		}
		int offset = 0;
		// The result byte is stored as is, and the fields are parsed whatever its value.
		tsni.setRet(bSendPacket[offset++]);
		/*SN数据*/
		BufferSegment bsSN = this.getLLVARBuffer(bSendPacket, offset);
		/*机型数据*/
		BufferSegment bsTerminalModel = this.getLLVARBuffer(bSendPacket, bsSN.offset);
		/*随机数*/
		BufferSegment bsRandom = this.getLLVARBuffer(bSendPacket, bsTerminalModel.offset);
		/*返回与处理--stry -- */
		tsni.setSN(StringUtil.byteToGBK(bsSN.data));
		// Each LLVAR read starts at the offset the previous segment ended on, so the three reads
		// must stay in this order.
		tsni.setTerminalModel(StringUtil.byteToGBK(bsTerminalModel.data));
		// The random data is kept as raw bytes, while SN and model are decoded as GBK text.
		tsni.setRandom(bsRandom.data);
		/*返回与处理--end --*/
		return tsni;
	}
	/**
	 * 配置外认证密钥
	 * @param securityProtocolIdentify 安全协议标识
	 * @param algorithmIdentify 算法标识
	 * @param passWord	密码串
	 * @return 处理结果
	 */
	public boolean externalCertification(byte securityProtocolIdentify,byte algorithmIdentify,byte[] passWord) throws SDKException{
		return SerialNumberCommand.getInstance().externalCertification(securityProtocolIdentify, algorithmIdentify, passWord);
	}
	
	
	/**
	 * 加载序列号密钥
	 * @param TerminalModelIdentify 安全协议标识
	 * @param algorithmIdentify		算法标识
	 * @param keyNum				密钥序列号
	 * @param encryptTerminalSn		密钥加密的SN
	 * @param password				密码串
	 * @return						成功或失败
	 */
	public boolean loadEnctyptSnKey(byte TerminalModelIdentify,byte algorithmIdentify, byte[] keyNum,byte[] encryptTerminalSn, byte[] password) throws SDKException{
		return SerialNumberCommand.getInstance().loadEncryptSnKey(TerminalModelIdentify, algorithmIdentify, keyNum, encryptTerminalSn, password);
	}
	
	/**
	 * 首次加载未加密的厂商编号和机型号
	 * @param TerminalModelIdentify 安全协议标识
	 * 			0x00表示段，机型身份标识使用分段号或PSN中分气机型段中的机型番号与机型段的设备进行通信
	 *			0x01表示段，机型身份边是使用PSN中分气机型段的机型番号与机型段的设备进行通信
	 * @param vn					硬件系列号
	 * @param terminalType			机型型号
	 * @return						成功或失败
	 */
	public boolean loadVnAndTerminalType(byte TerminalModelIdentify,byte[] vn, byte[] terminalType) throws SDKException{
		return SerialNumberCommand.getInstance().loadVnAndTerminalType(TerminalModelIdentify, vn,terminalType);
	}
	
	/**
	 * 不改变setting中SN密钥标识情况下加载密钥的加密的TerminalSn
	 * @param TerminalModelIdentify 安全协议 0x00：DES；0x01：SM4
	 * @param algorithmIdentify	算法标识0x00：移动算法；0x01：内置算法
	 * @param terminalSn	明文TerminalSn
	 * @return 加密后的TerminalSn
	 */
	public byte[] getEncryptedSn(byte TerminalModelIdentify, byte algorithmIdentify,  byte[] terminalSn) throws SDKException{
		return SerialNumberCommand.getInstance().getEncryptedSn(TerminalModelIdentify, algorithmIdentify, terminalSn);
	}
	/**
	 * 序列号密钥是否存在
	 * @return	存在或不存在
	 */
	public  boolean isEncryptKeyExist() {
		return SerialNumberCommand.getInstance().isEncryptKeyExist();
	}	
}
