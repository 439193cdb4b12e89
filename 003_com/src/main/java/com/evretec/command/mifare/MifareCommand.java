/*
 * Sends MIFARE card commands to the terminal through the shared Transfer singleton, always using
 * the two-byte command prefix 0xE2 followed by an operation code (0x01 to 0x09). Each method
 * checks its arguments, packs them into a payload buffer with CommandBuffer's helpers, calls
 * translate, and compares the terminal reply code with SDKException.TERMINAL_CMD_RSP_CODE_OK[0].
 * The void card operations report the card's status byte only by throwing MifareDriverException.
 * Their get*Status twins send the same frame but return that byte instead. Authentication for a
 * sector is expected to come before block reads, writes and value changes on it.
 */
package com.evretec.command.mifare;

import com.evretec.command.Transfer;
import com.evretec.command.CommandBuffer;
import com.evretec.command.TransferResponse;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

/**
 * 针对mifare的操作命令,参考<<终端规范>>
 */
public class MifareCommand extends CommandBuffer {

	/**
	 * Created lazily by getInstance and then shared, so all callers use one command object.
	 */
	private static MifareCommand instance = null;

	private MifareCommand() {
	}

	/**
	 * The first call creates the instance and every later call returns that same object; there is
	 * no locking around the null check.
	 */
	public static MifareCommand getInstance() {
		if (instance == null) {
			instance = new MifareCommand();
		}
		return instance;
	}

	/**
	 * 导入mifare密钥
	 * 
	 * @param keyType
	 *            - key类型选择：0-导入KEY A; 1-导入KEY B
	 * @param keyIndex
	 *            - key位置编号：0-1(最多两组key)
	 * @param key
	 *            - Mifare的密钥A或B，6字节
	 * @throws SDKException
	 * @return 成功失败
	 */
	public boolean loadKey(byte keyType, byte keyIndex,
			byte[] key) throws SDKException {
		byte cmd[] = { (byte) 0xE2, 0x01 };
		// Only null is rejected here; the key's length is not checked, so the payload simply grows
		// with whatever key is passed.
		if (key == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		int pos = 0;
		// Key type, key index, then the key bytes; a 6-byte key gives an 8-byte payload.
		byte[] buf = new byte[2 + key.length];
		buf[pos++] = keyType;
		buf[pos++] = keyIndex;
		// The returned position is the offset just past the copied key.
		pos = appandFIXEDBuffer(buf, pos, key);

		// A reply code other than the OK code becomes an SDKException carrying that code.
		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			return true;
		}
		throw new SDKException(response.getRespCode());
	}

	/**
	 * 设置MIFARE工作方式
	 * 
	 * @param keyTypeSel
	 *            - 密钥类型选择：0-密钥A;1-密钥B
	 * @param workMode
	 *            - 工作模式：0-高速模式，寻卡时不关闭电场，可连续操作1601卡；1-标准模式，寻卡时关闭电场
	 * @throws SDKException
	 * @return 成功失败
	 */
	public boolean setMode(byte keyTypeSel, byte workMode) throws SDKException {
		byte cmd[] = { (byte) 0xE2, 0x02 };
		int pos = 0;
		// Exactly two bytes: the key type selection, then the work mode, both sent as given.
		byte[] buf = new byte[2];
		buf[pos++] = keyTypeSel;
		buf[pos++] = workMode;
		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			return true;
		}
		throw new SDKException(response.getRespCode());
	}

	/**
	 * MIFARE卡片认证
	 * 
	 * @param keyTypeSel
	 *            :密钥类型选择
	 * @param uid
	 *            :获取mifare的UID,由寻卡指令中获取
	 * @param sectorNum
	 *            :扇区号,取值范围[0~63],对于1K卡,前2048个字节对应0-31 号区块,对于4K卡,前
	 *            2048个字节对应0-31区块,后4096字节对应32-63区块,更改mfc密钥时请确保sector << 2
	 *            为尾块.
	 * @throws SDKException
	 * @return 成功失败
	 */
	public boolean authenticate(byte keyTypeSel, byte[] uid, byte sectorNum)
			throws SDKException {
		// The UID must be exactly 4 bytes, because the payload layout below reserves 4 bytes
		// between the key type and the sector number.
		if (uid == null || uid.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Java bytes are signed, so raw values 0x80 to 0xFF arrive as negatives and fail the < 0
		// test, leaving 0 to 63 as the only accepted sectors.
		if (sectorNum < 0 || sectorNum > 63) // 范围必须在0~63
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte cmd[] = { (byte) 0xE2, 0x03 };
		int pos = 0;
		// Layout is key type, 4 UID bytes, sector: for sector 5 the 6-byte payload is {keyTypeSel,
		// uid0, uid1, uid2, uid3, 0x05}.
		byte[] buf = new byte[2 + uid.length];
		buf[pos++] = keyTypeSel;
		pos = appandFIXEDBuffer(buf, pos, uid);
		buf[pos++] = sectorNum;

		// Authentication commands pass 5000 to translate, where the other commands here pass 2000.
		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 5000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			return true;
		}
		throw new SDKException(response.getRespCode());
	}

	/**
	 * 验证MIFARE卡当前扇区的认证状态
	 * 
	 * @param keyTypeSel
	 *            - 密钥类型选择：0-密钥A;1-密钥B
	 * @param uid
	 *            - 获取mifare的UID,由寻卡指令中获取
	 * @param sectorNum
	 *            - 扇区号,取值范围[0~63],对于1K卡,前2048个字节对应0-31
	 *            号区块,对于4K卡,前2048个字节对应0-31区块,后4096字节对应32-63区块, 更改mfc
	 *            密钥时请确保sector << 2为尾块.
	 * @param key
	 *            - 密钥值(6byte)
	 * @throws MifareDriverException
	 *             终端应答成功时，携带卡片返回的状态字节
	 * @throws SDKException
	 */
	public void verifyAuth(byte keyTypeSel, byte[] uid, byte sectorNum,
			byte[] key) throws MifareDriverException, SDKException {
		if (uid == null || uid.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (key == null || key.length != 6) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (sectorNum < 0 || sectorNum > 63) // 范围必须在0~63
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		byte cmd[] = { (byte) 0xE2, 0x04 };
		int pos = 0;
		// Payload is key type, 4 UID bytes, sector, 6 key bytes, so 1 + 4 + 1 + 6 = 12 bytes,
		// matching 2 + uid.length + key.length.
		byte[] buf = new byte[2 + uid.length + key.length];
		buf[pos++] = keyTypeSel;
		pos = appandFIXEDBuffer(buf, pos, uid);
		buf[pos++] = sectorNum;
		pos = appandFIXEDBuffer(buf, pos, key);

		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 5000,
				0);
		// On an OK terminal reply the first data byte is the card status, and it is always thrown
		// as a MifareDriverException with that byte as hex text via StringUtil; this method never
		// returns normally.
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			byte stus = response.getData()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {stus}));
		}
		throw new SDKException(response.getRespCode());
	}

	/**
	 * 验证MIFARE卡当前扇区的认证状态
	 * 
	 * @param keyTypeSel
	 *            - 密钥类型选择：0-密钥A;1-密钥B
	 * @param uid
	 *            - 获取mifare的UID,由寻卡指令中获取
	 * @param sectorNum
	 *            - 扇区号,取值范围[0~63],对于1K卡,前2048个字节对应0-31
	 *            号区块,对于4K卡,前2048个字节对应0-31区块,后4096字节对应32-63区块, 更改mfc
	 *            密钥时请确保sector << 2为尾块.
	 * @param key
	 *            - 密钥值(6byte)
	 * @throws SDKException
	 * @return 卡片返回的状态字节，终端应答失败时为-1
	 */
	public byte getAuthStatus(byte keyTypeSel, byte[] uid,
			byte sectorNum, byte[] key) throws SDKException {
		if (uid == null || uid.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (key == null || key.length != 6) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (sectorNum < 0 || sectorNum > 63) // 范围必须在0~63
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Stays -1 unless the terminal reply is OK; unlike verifyAuth, a failed reply is reported
		// through this value, not through an SDKException.
		byte status = -1;
		byte cmd[] = { (byte) 0xE2, 0x04 };
		int pos = 0;
		byte[] buf = new byte[2 + uid.length + key.length];
		buf[pos++] = keyTypeSel;
		pos = appandFIXEDBuffer(buf, pos, uid);
		buf[pos++] = sectorNum;
		pos = appandFIXEDBuffer(buf, pos, key);

		// Same opcode 0x04 and same 12-byte payload as verifyAuth; only the way the result reaches
		// the caller differs.
		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 5000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			status = response.getData()[0];
		}
		return status;
	}

	/**
	 * 读MIFARE卡指定区块的16字节的数据
	 * 
	 * @param blockNum
	 *            - 卡块号
	 * @throws MifareDriverException
	 * @throws SDKException
	 * @return 数据，16byte
	 */
	public byte[] readBlock(byte blockNum) throws MifareDriverException,
			SDKException {
		byte cmd[] = { (byte) 0xE2, 0x05 };

		byte[] buf = new byte[1];
		buf[0] = blockNum;

		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			// The reply data starts with the card status byte; pos then points at the block data
			// that follows it.
			int pos = 0;
			byte stus = response.getData()[pos++];
			if (stus == 0x00) {
				// Status 0x00 means success: the 16 bytes after the status byte are copied out and
				// returned. For example, a reply of 17 bytes beginning with 0x00 yields data bytes
				// 1 to 16.
				return getFIXBuffer(response.getData(), 16, pos).data;
			} else {
				// Any nonzero card status ends the read with a MifareDriverException carrying that
				// status as hex text.
				throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {stus}));
			}
		}
		throw new SDKException(response.getRespCode());
	}

	/**
	 * 向MIFARE卡指定区块写16字节的数据
	 * 
	 * @param blockNum
	 *            - 块号
	 * @param data
	 *            - 块数据
	 * @throws SDKException
	 * @throws MifareDriverException
	 *             终端应答成功时，携带卡片返回的状态字节
	 */
	public void writeBlock(byte blockNum, byte[] data)
			throws MifareDriverException, SDKException {
		// A MIFARE block is written whole, so the data must be exactly 16 bytes; the payload is
		// then the block number plus those 16 bytes, 17 in all.
		if (data == null || data.length != 16)
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte cmd[] = { (byte) 0xE2, 0x06 };
		int pos = 0;
		byte[] buf = new byte[1 + data.length];
		buf[pos++] = blockNum;
		pos = appandFIXEDBuffer(buf, pos, data);

		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			// As with the other void card operations, even a zero status is thrown, so callers
			// catch MifareDriverException and inspect its message to learn the write result.
			byte stus = response.getData()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {stus}));
		}
		throw new SDKException(response.getRespCode());
	}

	/**
	 * 向MIFARE卡指定区块写16字节的数据后的状态
	 * 
	 * @param blockNum
	 *            - 块号
	 * @param data
	 *            - 块数据
	 * @throws SDKException
	 * @return 卡片返回的状态字节，终端应答失败时为-1
	 */
	public byte getWriteStatus(byte blockNum, byte[] data) throws SDKException {
		if (data == null || data.length != 16)
		{
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Returned as-is when the terminal reply is not OK, so -1 marks a terminal failure rather
		// than a card status.
		byte status = -1;
		byte cmd[] = { (byte) 0xE2, 0x06 };
		int pos = 0;
		byte[] buf = new byte[1 + data.length];
		buf[pos++] = blockNum;
		pos = appandFIXEDBuffer(buf, pos, data);

		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			status = response.getData()[0];
		}
		return status;
	}

	/**
	 * 对Mifare的指定区块加值
	 * 
	 * @param blockNum
	 *            - 块号
	 * @param value
	 *            - 增加的值(4byte)
	 * @throws MifareDriverException
	 *             终端应答成功时，携带卡片返回的状态字节
	 * @throws SDKException
	 */
	public void incrementValue(byte blockNum, byte[] value)
			throws MifareDriverException, SDKException {
		// The value operand is fixed at 4 bytes, giving a 5-byte payload of block number followed
		// by the value.
		if (value == null || value.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Increment uses opcode 0x07 and decrement 0x08; the payload layout is identical, so only
		// this byte tells the two apart.
		byte cmd[] = { (byte) 0xE2, 0x07 };
		int pos = 0;
		byte[] buf = new byte[1 + value.length];
		buf[pos++] = blockNum;
		pos = appandFIXEDBuffer(buf, pos, value);

		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			byte stus = response.getData()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {stus}));
		}
		throw new SDKException(response.getRespCode());
	}

	/**
	 * 对Mifare的指定区块加值后的状态
	 * 
	 * @param blockNum
	 *            - 块号
	 * @param value
	 *            - 增加的值(4byte)
	 * @throws SDKException
	 * @return 卡片返回的状态字节，终端应答失败时为-1
	 */
	public byte getIncrementStatus(byte blockNum, byte[] value)
			throws SDKException {
		// Same checks and frame as incrementValue, but the card status is returned, with -1 when
		// the terminal reply is not OK.
		if (value == null || value.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte cmd[] = { (byte) 0xE2, 0x07 };
		int pos = 0;
		byte status = -1;
		byte[] buf = new byte[1 + value.length];
		buf[pos++] = blockNum;
		pos = appandFIXEDBuffer(buf, pos, value);

		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			status = response.getData()[0];
		}
		return status;
	}

	/**
	 * 对Mifare的指定区块减值
	 * 
	 * @param blockNum
	 *            - 块号
	 * @param value
	 *            - 减少的值(4byte)
	 * @throws MifareDriverException
	 *             终端应答成功时，携带卡片返回的状态字节
	 * @throws SDKException
	 */
	public void decrementValue(byte blockNum, byte[] value)
			throws MifareDriverException, SDKException {
		if (value == null || value.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Opcode 0x08 selects decrement; everything else matches incrementValue, including
		// reporting the status by exception.
		byte cmd[] = { (byte) 0xE2, 0x08 };
		int pos = 0;
		byte[] buf = new byte[1 + value.length];
		buf[pos++] = blockNum;
		pos = appandFIXEDBuffer(buf, pos, value);

		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			byte stus = response.getData()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {stus}));
		}
		throw new SDKException(response.getRespCode());
	}

	/**
	 * 对Mifare的指定区块减值后的状态
	 * 
	 * @param blockNum
	 *            - 块号
	 * @param value
	 *            - 减少的值(4byte)
	 * @throws SDKException
	 * @return 卡片返回的状态字节，终端应答失败时为-1
	 */
	public byte getDecrementStatus(byte blockNum, byte[] value)
			throws SDKException {
		// Same frame as decrementValue; returns the card status, or -1 when the terminal reply is
		// not OK.
		if (value == null || value.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte cmd[] = { (byte) 0xE2, 0x08 };
		int pos = 0;
		byte status = -1;
		byte[] buf = new byte[1 + value.length];
		buf[pos++] = blockNum;
		pos = appandFIXEDBuffer(buf, pos, value);

		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			status = response.getData()[0];
		}
		return status;
	}

	/**
	 * 将加值或减值过的数据传送至指定数据块
	 * 
	 * @param blockNum
	 *            - 块号
	 * @param operate
	 *            - Increment/Decrement
	 * @throws MifareDriverException
	 *             终端应答成功时，携带卡片返回的状态字节
	 * @throws SDKException
	 */
	public void transferBlock(byte blockNum, byte operate)
			throws MifareDriverException, SDKException {
		byte cmd[] = { (byte) 0xE2, 0x09 };
		// Two-byte payload: the target block, then the operate byte passed through unchanged to
		// say whether an increment or a decrement result is being stored.
		byte[] buf = new byte[] { blockNum, operate };

		TransferResponse response = Transfer.getInstance().translate(cmd, buf, 2000,
				0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0]
				.equals(response.getRespCode())) {
			// The card status from the transfer is reported by throwing, so this method also
			// returns only through an exception.
			byte stus = response.getData()[0];
			throw new MifareDriverException(StringUtil.byte2HexStr(new byte[] {stus}));
		}
		throw new SDKException(response.getRespCode());
	}

}
