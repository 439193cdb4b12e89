/*
 * Provides block-level MIFARE Classic operations over two back ends: IMifareClassic when it
 * reports native support, otherwise MifareCommand. Native support is queried on every call, so the
 * back end is chosen separately for each operation. The void methods report a native failure by
 * throwing MifareDriverException, and on the other path they leave failures to MifareCommand.
 * Their byte-returning twins give 0x00 or 0x02 on the native path, and on the command path they
 * return MifareCommand's status, or -1 if that call threw. The key-storing and key-loading methods
 * work only on the command path.
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.command.nfc.MifareCommand;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.mifareclass.IMifareClassic;

/**
 * Mifare Class 卡服务 提供Mifare Class 卡操作相关功能。
 */
public class MifareDriver {
	/**
	 * Shared instance, created on the first getInstance call and then kept.
	 */
	private static MifareDriver self = null;

	private MifareDriver() {

	}

	/**
	 * Synchronized on the class for every call, so concurrent first calls still create only one
	 * instance.
	 */
	public synchronized static MifareDriver getInstance() {
		if (self == null) {
			self = new MifareDriver();
		}
		return self;
	}

	/**
	 * Returns true without doing anything when native support is absent. With native support it
	 * returns the native init result, or false if that call threw.
	 */
	public boolean init() {

		boolean retInit = true;
		if (IMifareClassic.getInstance().isSupportedNative()) {
			try {
				retInit = IMifareClassic.getInstance().init();
			} catch (SDKException e) {
				e.printStackTrace();
				retInit = false;
			}
		}

		return retInit;
	}

	/**
	 * Works only on the command path. With native support it throws the unsupported error instead
	 * of trying; otherwise it returns the boolean from MifareCommand.loadKey.
	 */
	public boolean saveKey(byte secAsB, byte sectorIndex, byte[] encryKey)
			throws SDKException {

		boolean retSaveKey = false;
		if (IMifareClassic.getInstance().isSupportedNative()) {
			throw new SDKException(
					SDKException.TERMINAL_CMD_RSP_CODE_ERR_UNSUPPORT);
		} else {
			retSaveKey = MifareCommand.getInstance().loadKey(secAsB,
					sectorIndex, encryKey);
		}
		return retSaveKey;
	}

	/**
	 * Same command-path-only rule as saveKey. Here the two arguments go to MifareCommand.setParam,
	 * and its boolean is returned.
	 */
	public boolean loadKey(byte secAsB, byte sectorIndex) throws SDKException {
		boolean retLoadKey = true;
		if (IMifareClassic.getInstance().isSupportedNative()) {
			throw new SDKException(
					SDKException.TERMINAL_CMD_RSP_CODE_ERR_UNSUPPORT);
		} else {
			retLoadKey = MifareCommand.getInstance().setParam(secAsB,
					sectorIndex);
		}
		return retLoadKey;
	}

	/**
	 * Command path only; it returns the boolean from MifareCommand.authenticate.
	 */
	public boolean certificationWithLoadKey(byte blockIndex, byte[] keyIndex,
			byte keyAorB) throws SDKException {
		boolean retCertificationWithLoadKey = true;
		if (IMifareClassic.getInstance().isSupportedNative()) {
			throw new SDKException(
					SDKException.TERMINAL_CMD_RSP_CODE_ERR_UNSUPPORT);
		} else {
			retCertificationWithLoadKey = MifareCommand.getInstance()
					.authenticate(blockIndex, keyIndex, keyAorB);
		}
		return retCertificationWithLoadKey;
	}

	public void certificationWithExternalKey(byte blockIndex, byte[] keyIndex,
			byte keyAorB, byte[] dataBlock) throws SDKException,
			MifareDriverException {
		if (IMifareClassic.getInstance().isSupportedNative()) {
			// 0/1 转换为原生认证命令 0x60/0x61
			if (blockIndex == 0 || blockIndex == 1) {
				// byte += int narrows back to byte: 0 becomes 96 and 1 becomes 97, and any other
				// value, such as an already converted 96, passes through unchanged.
				blockIndex += 96;
			}

			if (!IMifareClassic.getInstance().certificationWithExternalKey(
					blockIndex, keyIndex, keyAorB, dataBlock)) {
				throw new MifareDriverException(
						MifareDriverException.OPERATE_ERROR);
			}
		} else {
			// On this path any failure surfaces from MifareCommand itself; this method adds no
			// result check.
			MifareCommand.getInstance()
					.authenticateWithKey(blockIndex, keyIndex, keyAorB,
							dataBlock);
		}
	}

	public byte authWithExternalKey(byte blockIndex, byte[] keyIndex,
			byte keyAorB, byte[] dataBlock) throws SDKException,
			MifareDriverException {
		if (IMifareClassic.getInstance().isSupportedNative()) {
			// Applies the same mapping as certificationWithExternalKey, for example 1 becomes 97,
			// before the native call. The boolean result then becomes 0x00 or 0x02.
			if (blockIndex == 0 || blockIndex == 1) {
				blockIndex += 96;
			}

			if (IMifareClassic.getInstance().certificationWithExternalKey(
					blockIndex, keyIndex, keyAorB, dataBlock)) {
				return (byte) 0x00;
			} else {
				return (byte) 0x02;
			}
		} else {
			// Starts at -1 so that, if the command throws, the exception is printed and -1 is
			// returned instead of propagating.
			byte resByte = -1;
			try {
				resByte = MifareCommand.getInstance()
						.authenticateWithKeyStatus(blockIndex, keyIndex,
								keyAorB, dataBlock);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resByte;

		}
	}

	/**
	 * 卡认证
	 * 
	 * @param sectorIndex
	 *            密钥类型
	 * @param encryKey
	 *            密码
	 * @param secAsB
	 *            扇区号（0-15）
	 * @throws SDKException
	 *             扇区号超出范围
	 */
	public void certificationSector(byte sectorIndex, byte[] encryKey,
			byte secAsB, byte[] dataBlock) throws SDKException,
			MifareDriverException {
		// The sector must be 0 to 15, checked before either back end is chosen. With 15 the first
		// block is 15 * 4 = 60, which fits in a byte.
		if (secAsB < 0 || secAsB > 15) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (IMifareClassic.getInstance().isSupportedNative()) {
			// On this path the first argument is converted to the native command byte in the same
			// way, and the first block of sector secAsB goes into the block position of the native call.
			if (sectorIndex == 0 || sectorIndex == 1) {
				sectorIndex += 96;
			}
			if (!IMifareClassic.getInstance().certificationWithExternalKey(
					sectorIndex, encryKey, (byte) (secAsB * 4), dataBlock)) {
				throw new MifareDriverException(
						MifareDriverException.OPERATE_ERROR);
			}
		} else {
			// 扇区号转换为该扇区的首块号
			MifareCommand.getInstance()
					.authenticateWithKey(sectorIndex, encryKey,
							(byte) (secAsB * 4), dataBlock);
		}
	}

	/**
	 * 读取卡数据
	 * 
	 * @param blockIndex
	 *            块号
	 */
	public byte[] read(byte blockIndex) throws SDKException,
			MifareDriverException {
		// Returns the block bytes from the active back end; neither path checks blockIndex here.
		if (IMifareClassic.getInstance().isSupportedNative()) {
			return IMifareClassic.getInstance().read(blockIndex);
		} else {
			return MifareCommand.getInstance().readBlock(blockIndex);
		}
	}

	/**
	 * 写数据
	 * 
	 * @param blockIndex
	 *            块号
	 * @param data
	 *            写入数据
	 */
	public void write(byte blockIndex, byte[] data) throws SDKException,
			MifareDriverException {
		// A false result from the native write becomes MifareDriverException. On the command path,
		// errors come from writeBlock.
		if (IMifareClassic.getInstance().isSupportedNative()) {
			if (!IMifareClassic.getInstance().write(blockIndex, data)) {
				throw new MifareDriverException(
						MifareDriverException.OPERATE_ERROR);
			}
		} else {
			MifareCommand.getInstance()
					.writeBlock(blockIndex, data);
		}
	}

	/**
	 * 写数据
	 * 
	 * @param blockIndex
	 *            块号
	 * @param data
	 *            写入数据
	 */
	public byte writeData(byte blockIndex, byte[] data) throws SDKException,
			MifareDriverException {
		// Status form of write: 0x00 for native success and 0x02 for native failure, or the
		// command status, which is -1 if that call threw.
		if (IMifareClassic.getInstance().isSupportedNative()) {
			if (IMifareClassic.getInstance().write(blockIndex, data)) {
				return (byte) 0x00;
			}
			return (byte) 0x02;
		} else {
			byte resByte = -1;
			try {
				resByte = MifareCommand.getInstance().writeBlockStatus(
						blockIndex, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resByte;
		}
	}

	/**
	 * 通过钱包追加金额
	 * 
	 * @param blockIndex
	 *            块号
	 * @param value
	 *            要添加的金额
	 */
	public void appand(byte blockIndex, byte[] value) throws SDKException,
			MifareDriverException {
		// Increments the value block. A false native result becomes MifareDriverException, while
		// incrementValue reports its own errors.
		if (IMifareClassic.getInstance().isSupportedNative()) {
			if (!IMifareClassic.getInstance().increase(blockIndex, value)) {
				throw new MifareDriverException(
						MifareDriverException.OPERATE_ERROR);
			}
		} else {
			MifareCommand.getInstance().incrementValue(
					blockIndex, value);
		}

	}

	/**
	 * 通过钱包追加金额
	 * 
	 * @param blockIndex
	 *            块号
	 * @param value
	 *            要添加的金额
	 */
	public byte appandData(byte blockIndex, byte[] value) throws SDKException,
			MifareDriverException {
		// Status form of appand, with the same 0x00, 0x02 and -1 rules as writeData.
		if (IMifareClassic.getInstance().isSupportedNative()) {
			if (IMifareClassic.getInstance().increase(blockIndex, value)) {
				return (byte) 0x00;
			}
			return (byte) 0x02;
		} else {
			byte resByte = -1;
			try {
				resByte = MifareCommand.getInstance().incrementValueStatus(
						blockIndex, value);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resByte;
		}
	}

	/**
	 * 通过钱包扣除金额
	 * 
	 * @param blockIndex
	 *            块号
	 * @param value
	 *            要扣除的金额
	 */
	public void reduction(byte blockIndex, byte[] value) throws SDKException,
			MifareDriverException {
		// Decrements the value block through decrease or decrementValue. A false native result is
		// turned into MifareDriverException.
		if (IMifareClassic.getInstance().isSupportedNative()) {
			if (!IMifareClassic.getInstance().decrease(blockIndex, value)) {
				throw new MifareDriverException(
						MifareDriverException.OPERATE_ERROR);
			}
		} else {
			MifareCommand.getInstance().decrementValue(
					blockIndex, value);
		}

	}

	/**
	 * 通过钱包扣除金额
	 * 
	 * @param blockIndex
	 *            块号
	 * @param value
	 *            要扣除的金额
	 */
	public byte reductionData(byte blockIndex, byte[] value)
			throws SDKException, MifareDriverException {
		// Status form of reduction, with the same 0x00, 0x02 and -1 rules.
		if (IMifareClassic.getInstance().isSupportedNative()) {
			if (IMifareClassic.getInstance().decrease(blockIndex, value)) {
				return (byte) 0x00;
			}
			return (byte) 0x02;
		} else {
			byte resByte = -1;
			try {
				resByte = MifareCommand.getInstance().decrementValueStatus(
						blockIndex, value);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resByte;
		}
	}

	/**
	 * 钱包回迁
	 * 
	 * @param sourceBlockIndex
	 *            源数据块号
	 * @param destBlockIndex
	 *            目标数据块号
	 */
	public void backup(byte sourceBlockIndex, byte destBlockIndex)
			throws SDKException, MifareDriverException {
		// Source and destination go in the same order to IMifareClassic.backup on the native path
		// and to restoreValue otherwise.
		if (IMifareClassic.getInstance().isSupportedNative()) {
			if (!IMifareClassic.getInstance().backup(sourceBlockIndex,
					destBlockIndex)) {
				throw new MifareDriverException(
						MifareDriverException.OPERATE_ERROR);
			}
		} else {
			MifareCommand.getInstance().restoreValue(
					sourceBlockIndex, destBlockIndex);
		}
	}

}
