package com.evretec.smartposapi.card.rf;

import com.evretec.command.mifare.MifareCommand;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;

/**
 * @ClassName: MifareDriver
 *  mifare 卡片驱动
 */
public class MifareDriver {
	private static MifareDriver self = null;

	private MifareDriver(){

    }

	/**
	 * Synchronized lazy creation of the single driver.
	 */
	public static synchronized MifareDriver getInstance(){
		if(self == null){
			self = new MifareDriver();
		}
		return self;
	}

	/**
	 *
	 * @param keyPos 要保存秘钥的扇区
	 * @param keyType 秘钥类型
	 * @param key 秘钥
	 * @return 结果
	 */
	public boolean saveKey(byte keyPos, byte keyType, byte[] key) throws SDKException {
		// Stores the key under keyPos through the command named loadKey. This class's own loadKey
		// maps to setMode instead.
		return MifareCommand.getInstance().loadKey(keyPos,keyType,key);
	}

	/**
	 * Forwards the stored key position and type to setMode.
	 */
	public boolean loadKey(byte keyPos, byte keyType) throws SDKException {
		return MifareCommand.getInstance().setMode(keyPos,keyType);
	}
	/**
	 *
	 * @param moueType 秘钥类型
	 * @param UID 4字节卡片序列号
	 * @param keyBlock 块号
	 * @return 结果
	 */
	public boolean certificationWithLoadKey(byte moueType,byte[] UID,byte keyBlock) throws SDKException {
		return MifareCommand.getInstance().authenticate(moueType,UID,keyBlock);
	}

	/**
	 * 密钥验证
	 * @param moueType 秘钥类型
	 * @param UID 卡片ID
	 * @param keyBlock 块号
	 * @param key 秘钥
	 */
	public void certificationWithExternalKey(byte moueType,byte[] UID,byte keyBlock,byte[] key) throws MifareDriverException, SDKException {
		MifareCommand.getInstance().verifyAuth(moueType,UID,keyBlock,key);
	}

	/**
	 * 密钥验证（返回状态码）
	 * @param moueType 秘钥类型
	 * @param UID 卡片ID
	 * @param keyBlock 块号
	 * @param key 秘钥
	 */
	public byte authWithExternalKey(byte moueType,byte[] UID,byte keyBlock,byte[] key){
		// Status variant: any exception is printed and turned into -1 instead of thrown.
		try {
			return MifareCommand.getInstance().getAuthStatus(moueType, UID, keyBlock, key);
		}catch (Exception e){
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 扇区验证
	 * @param moueType 秘钥类型
	 * @param UID 卡片ID
	 * @param sec 扇区号(0-15)
	 * @param key 秘钥
	 */
	public void certificationSector(byte moueType,byte[] UID,byte sec,byte[] key) throws MifareDriverException, SDKException {
		// Sectors outside 0..15 are rejected with a parameter error before any card command.
		if(sec <0 || sec >15){
			SDKException sdkException = new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
			throw sdkException;
		}else {
			// Four blocks per sector, so authentication targets the sector's first block. For
			// example, sector 3 gives block 12.
			byte block = (byte) (sec * 4);

			MifareCommand.getInstance().verifyAuth(moueType, UID, block, key);
		}
	}

	/**
	 * 读mifare 卡
	 * @param blockID block
	 * @return Mifare模块返回的数据
	 * @throws SDKException
	 */
	public byte[] read(byte blockID) throws MifareDriverException, SDKException {
		return MifareCommand.getInstance().readBlock(blockID);
	}

	/**
	 *  写mifare 卡
	 * @param blockId 块地址
	 * @param data 。写入的数据 可为Hex格式 可变.
	 * @throws SDKException
	 */
	public void write(byte blockId, byte[] data) throws MifareDriverException,SDKException {
		MifareCommand.getInstance().writeBlock(blockId,data);
	}

	/**
	 *  写mifare 卡（返回状态码）
	 * @param blockId 块地址
	 * @param data 。写入的数据 可为Hex格式 可变.
	 */
	public byte writeData(byte blockId, byte[] data) {
		// Any exception becomes -1 rather than propagating.
		try {
			return MifareCommand.getInstance().getWriteStatus(blockId, data);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 *  mifare 卡递增
	 * @param blockID block地址
	 * @param value 。写入的数据 HEX格式 4字节
	 * @throws SDKException
	 */
	public void appand(byte blockID,byte[] value) throws MifareDriverException, SDKException {
		MifareCommand.getInstance().incrementValue(blockID,value);
	}
	/**
	 *  mifare 卡递增（返回状态码）
	 * @param blockId 块地址
	 * @param value 。写入的数据 HEX格式 4字节
	 */
	public byte appandData(byte blockId, byte[] value) {
		// Any exception becomes -1 rather than propagating.
		try {
			return MifareCommand.getInstance().getIncrementStatus(blockId, value);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 将块中的金额扣款金额
	 * @param blockID block地址
	 * @param value 。写入的数据 HEX格式 4字节
	 * @throws MifareDriverException
	 * @throws SDKException
	 */
	public void reduction(byte blockID,byte[] value) throws MifareDriverException, SDKException {
	   MifareCommand.getInstance().decrementValue(blockID,value);
	}

	/**
	 * 将块中的金额扣款金额（返回状态码）
	 * @param blockId 块地址
	 */
	public byte reductionData(byte blockId, byte[] value) {
		// Any exception becomes -1 rather than propagating.
		try {
			return MifareCommand.getInstance().getDecrementStatus(blockId, value);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 备份块
	 * @param source 块地址
	 * @param dest 目标地址
	 * @throws MifareDriverException
	 * @throws SDKException
	 */
	public void backup(byte source,byte dest) throws MifareDriverException, SDKException {
		MifareCommand.getInstance().transferBlock(source,dest);
	}
}
