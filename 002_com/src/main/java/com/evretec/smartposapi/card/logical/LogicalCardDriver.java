/*
 * Drives memory cards with logical protection through the shared CmdLogicalCard command object.
 * searchCard and the two power calls pass a slot number straight through and return the status
 * code, with powerUp sending operation 1 and powerDown operation 2. communicate packs the address
 * and length into two-byte arrays, sends one command, and splits the reply into a leading status
 * byte and a length-prefixed payload. write, read, certification and deleteCertification each call
 * communicate with a fixed command code and treat status 0 as success. They turn an SDKException
 * into false or null after printing its trace.
 */
package com.evretec.smartposapi.card.logical;

import com.evretec.command.BaseCommand;
import com.evretec.command.card.logical.CmdLogicalCard;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

/**
 * 逻辑加密卡(AT24/SLE44X2/SLE44X8/AT88SC102/AT88SC1604/AT88SC1608)通讯
 */
public class LogicalCardDriver extends BaseCommand {

	// 逻辑加密卡类型宏定义
	public static final byte LOGICAL_CARD_TYPE_AT24 = 1;
	public static final byte LOGICAL_CARD_TYPE_SLE44X2 = 2;
	public static final byte LOGICAL_CARD_TYPE_SLE44X8 = 3;
	public static final byte LOGICAL_CARD_TYPE_AT88SC102 = 4;
	public static final byte LOGICAL_CARD_TYPE_AT88SC1604 = 5;
	public static final byte LOGICAL_CARD_TYPE_AT88SC1608 = 6;

	// 逻辑加密卡识别状态码宏定义
	public static final int LOGICAL_CARD_DATA_ERROR = 0xFE;
	public static final int LOGICAL_CARD_FIND_442 = 2;
	public static final int LOGICAL_CARD_FIND_102 = 4;
	public static final int LOGICAL_CARD_FIND_1608 = 6;
	public static final int LOGICAL_CARD_NOT_SUPPORT = 0xF;
	public static final int LOGICAL_CARD_NO_CARD = 0xFF;

	// 逻辑加密卡上下电指令结果状态码宏定义
	public static final int LOGICAL_CARD_POWER_SUCCESS = 0;
	public static final int LOGICAL_CARD_POWER_UP_FAILED = 1;
	public static final int LOGICAL_CARD_POWER_DOWN_FAILED = 2;
	public static final int LOGICAL_CARD_POWER_NOT_SUPPORTED_CARD = 0xF;
	public static final int LOGICAL_CARD_POWER_FAILED = 0xFF;
	public static final int LOGICAL_CARD_POWER_DATA_ERROR = 0xFE;

	// 逻辑加密卡通信指令宏定义
	public static final byte LOGICAL_CARD_COMMUNICATE_READ = 1;
	public static final byte LOGICAL_CARD_COMMUNICATE_WRITE = 2;
	public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_AUTHENTICATE = 4;
	public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_MODIFIED = 8;
	public static final byte LOGICAL_CARD_COMMUNICATE_ERASE_CARD_102_FLASH = 0x10;
	public static final byte LOGICAL_CARD_COMMUNICATE_READ_AUTHENTICATE_1608 = 0x14;
	public static final byte LOGICAL_CARD_COMMUNICATE_WRITE_AUTHENTICATE_1608 = 0x24;

	// 逻辑加密卡通信用区域宏定义
	public static final byte LOGICAL_CARD_AREA_TYPE_PRIMAERY = 1;
	public static final byte LOGICAL_CARD_AREA_TYPE_PROTECTED = 2;
	public static final byte LOGICAL_CARD_AREA_TYPE_SAFE = 3;
	public static final byte LOGICAL_CARD_AREA_TYPE_VENDOR_CODE = 4;
	public static final byte LOGICAL_CARD_AREA_TYPE_MERCHANT_CODE = 5;
	public static final byte LOGICAL_CARD_AREA_TYPE_PASSWORD_CHECK_COUNTING = 6;
	public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_1 = 7;
	public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_2 = 8;
	public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_ANY = 9;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_0 = 0x10;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_1 = 0x11;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_2 = 0x12;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_3 = 0x13;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_4 = 0x14;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_5 = 0x15;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_6 = 0x16;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_7 = 0x17;

	/**
	 * 寻卡,返回状态码
	 */
	public int searchCard(byte slotNumber) throws SDKException {

		return CmdLogicalCard.getInstance().searchCard((byte) slotNumber);
	}

	/**
	 * 卡上电，返回状态码
	 */
	public int powerUp(byte slotNumber) throws SDKException {

		// Operation byte 1 requests power up on the given slot.
		return CmdLogicalCard.getInstance().power((byte) slotNumber,
				(byte) 1);
	}

	/**
	 * 卡下电，返回状态码
	 */
	public int powerDown(byte slotNumber) throws SDKException {

		// Operation byte 2 requests power down, using the same power command as powerUp.
		return CmdLogicalCard.getInstance().power((byte) slotNumber,
				(byte) 2);
	}

	/**
	 * 卡通信，返回通信结果
	 */
	public CommunicateResult communicate(byte cardType, byte command,
			byte areaType, int address, int length, byte[] data)
			throws SDKException {
		// The casts keep only the low 16 bits, so 70000 is sent as 4464, and values from 32768 to
		// 65535 become negative shorts before packing.
		byte[] addressArray = StringUtil
				.shortToByteArrayTwo((short) address);
		byte[] lengthArray = StringUtil
				.shortToByteArrayTwo((short) length);

		byte[] returnData = CmdLogicalCard.getInstance().communicate((byte) cardType, command,
				areaType, addressArray, lengthArray, data);
		CommunicateResult communicateResult = new CommunicateResult();
		// With a null or empty reply nothing is set on the result, so callers get the object as it
		// was constructed.
		if (returnData != null && returnData.length > 0) {
			communicateResult.setCode(returnData[0]);
			// Byte 0 is the status; the payload is read as a length-prefixed field starting at
			// offset 1.
			communicateResult.setResult(getLLVARBuffer(
					returnData, 1).value);
		}
		return communicateResult;
	}

	/**
	 * 卡写操作
	 */
	public boolean write(byte cardType, byte areaType, int address,
			byte[] data) {
		try {
			CommunicateResult communicateResult = this.communicate(
					cardType, LOGICAL_CARD_COMMUNICATE_WRITE, areaType,
					address, 0, data);
			// A nonzero status or an SDKException gives false.
			if (communicateResult.getCode() != 0)
				return false;
			else {
				return true;
			}
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 卡读操作
	 */
	public byte[] read(byte cardType, byte areaType, int address,
			int length) {
		try {
			CommunicateResult communicateResult = this.communicate(
					cardType, LOGICAL_CARD_COMMUNICATE_READ, areaType,
					address, length, null);
			if (communicateResult.getCode() != 0)
				return null;
			else {
				return communicateResult.getResult();
			}
		} catch (SDKException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 密码认证
	 */
	public boolean certification(byte cardType, byte areaType,
			byte[] data) {
		try {
			CommunicateResult communicateResult = this.communicate(
					cardType,
					LOGICAL_CARD_COMMUNICATE_PASSWORD_AUTHENTICATE,
					areaType, 0, 0, data);
			if (communicateResult.getCode() != 0)
				return false;
			else {
				return true;
			}
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 密码校验次数清0
	 */
	public boolean deleteCertification(byte cardType, byte areaType,
			byte[] data) {
		try {
			CommunicateResult communicateResult = this.communicate(
					cardType,
					LOGICAL_CARD_COMMUNICATE_ERASE_CARD_102_FLASH,
					areaType, 0, 0, data);
			if (communicateResult.getCode() != 0)
				return false;
			else {
				return true;
			}
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 修改密码,尚未实现,总是返回false
	 */
	private boolean changePassword(byte[] oldPassword, byte[] newPassword) {
		return false;
	}
}
