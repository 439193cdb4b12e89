package com.evretec.smartposapi.card.logical;

import com.evretec.command.AbsCommand;
import com.evretec.command.terminal.TerminalCommands;
import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

/**
 * Driver for contact logical (memory) cards, sending its commands through TerminalCommands. Power
 * codes and search codes share 0x0f, 0xfe and 0xff.
 */
public class LogicalCardDriver extends AbsCommand {
	/**
	 * Volatile so the search thread sees stopSearch at once; the loop reads it on every pass.
	 */
	private volatile boolean isSearching = false;
	private volatile SearchThread innerSearchThread;

	public static final byte LOGICAL_CARD_TYPE_AT24 = 1;
	public static final byte LOGICAL_CARD_TYPE_SLE44X2 = 2;
	public static final byte LOGICAL_CARD_TYPE_SLE44X8 = 3;
	public static final byte LOGICAL_CARD_TYPE_AT88SC102 = 4;
	public static final byte LOGICAL_CARD_TYPE_AT88SC1604 = 5;
	public static final byte LOGICAL_CARD_TYPE_AT88SC1608 = 6;

	public static final int LOGICAL_CARD_DATA_ERROR = 0xfe;
	public static final int LOGICAL_CARD_FIND_442 = 0x02;
	public static final int LOGICAL_CARD_FIND_102 = 0x04;
	public static final int LOGICAL_CARD_FIND_1608 = 0x06;
	public static final int LOGICAL_CARD_NOT_SUPPORT = 0x0f;
	public static final int LOGICAL_CARD_NO_CARD = 0xff;

	public static final int SUCCESS = 0;
	public static final int FAILED = -1;
	/**
	 * SUCCESS, FAILED and OVERTIME are the resultCode values passed to SearchCardCallback. FAILED
	 * also comes back for unsupported cards, bad card data and exceptions.
	 */
	public static final int OVERTIME = 1;

	private static LogicalCardDriver logicCard = null;

	public static final int LOGICAL_CARD_POWER_SUCCESS = 0;
	public static final int LOGICAL_CARD_POWER_UP_FAILED = 1;
	public static final int LOGICAL_CARD_POWER_DOWN_FAILED = 2;
	public static final int LOGICAL_CARD_POWER_NOT_SUPPORTED_CARD = 0x0f;
	public static final int LOGICAL_CARD_POWER_FAILED = 0xff;
	public static final int LOGICAL_CARD_POWER_DATA_ERROR = 0xfe;

	public static synchronized LogicalCardDriver getInstance() {
		if (logicCard == null)
			logicCard = new LogicalCardDriver();
		return logicCard;
	}

	/**
	 * 查找逻辑卡
	 * 
	 * @param serCallback
	 * @param overtime
	 *            超时时间，单位：ms
	 */
	public synchronized void searchCard(SearchCardCallback serCallback, long overtime) {
		// A second call while a search runs is dropped, and its callback is never invoked. Type
		// 0x00 is passed to the terminal as the card type.
		if (innerSearchThread == null) {
			isSearching = true;
			innerSearchThread = new SearchThread(serCallback, overtime, (byte) 0x00);
			innerSearchThread.start();
		}
	}

	/**
	 * 查找逻辑卡
	 * 
	 * @param callback
	 * @param overtime
	 * @param cardType
	 *            卡类型	// 建议查找的类型和底层支持的类型范围，防止越界
	 */
	public synchronized void searchCard(SearchCardCallback callback, long overtime, byte cardType) {
		if (innerSearchThread == null) {
			isSearching = true;
			innerSearchThread = new SearchThread(callback, overtime, cardType);
			innerSearchThread.start();
		}
	}

	/**
	 * 停止查找逻辑卡
	 */
	public synchronized void stopSearch() {
		// This only clears the flag. The thread notices on its next pass, so a readFlag call
		// already in progress still finishes.
		endSearch();
	}

	/**
	 * 寻逻辑卡
	 * 
	 * @return 卡类型：1~6（1:AT24系列，2:SLE44428，3:SLE44G48，4:AT88SC102，5:AT88SC1604，6:AT88C1608）<br />
	 *         0x0f:不支持的卡<br />
	 *         0xfe:卡数据错误<br />
	 *         0xff:无卡
	 * @throws SDKException
	 */
	private int searchCard() throws SDKException {
		// Private and unused here; it fixes the flag at 0x02 and the card type at 0.
		return ByteUtil.byteToInt(TerminalCommands.getInstance().readFlag((byte) 0x02, (byte) 0));
	}

	/**
	 * 寻逻辑卡
	 * 
	 * @param flag
	 * @return 卡类型：1~6（1:AT24系列，2:SLE44428，3:SLE44G48，4:AT88SC102，5:AT88SC1604，6:AT88C1608）<br />
	 *         0x0f:不支持的卡<br />
	 *         0xfe:卡数据错误<br />
	 *         0xff:无卡
	 * @throws SDKException
	 */
	public int searchCard(byte flag) throws SDKException {
		return ByteUtil.byteToInt(TerminalCommands.getInstance().readFlag(flag, (byte) 0));
	}

	/**
	 * 寻逻辑卡
	 * 
	 * @param flag
	 * @param cardType
	 *            0x01:自动寻卡，不限类型<br />
	 *            0x02:逻辑卡1X2<br />
	 *            0x03:逻辑卡1X8<br />
	 *            0x04:逻辑卡102<br />
	 *            0x05:逻辑卡1604<br />
	 *            0x06:逻辑卡1608<br />
	 * 
	 * @return 卡类型：1~6（1:AT24系列，2:SLE44428，3:SLE44G48，4:AT88SC102，5:AT88SC1604，6:AT88C1608）<br />
	 *         0x0f:不支持的卡<br />
	 *         0xfe:卡数据错误<br />
	 *         0xff:无卡
	 * @throws SDKException
	 */
	public int searchCard(byte flag, byte cardType) throws SDKException {
		return ByteUtil.byteToInt(TerminalCommands.getInstance().readFlag(flag, cardType));
	}

	/**
	 * 逻辑卡上电
	 * 
	 * @param voltageLevel
	 *            上电电压 0x01:TTL电压 0x05:5V电压
	 * 
	 * @return 0:成功<br />
	 *         1:上电失败<br />
	 *         2:下电失败<br />
	 *         0x0f:不支持的卡<br />
	 *         0xfe:卡数据错误<br />
	 *         0xff:无卡
	 * @throws SDKException
	 */
	public int powerUp(byte voltageLevel) throws SDKException {
		// The second argument picks the action: 0x01 powers up and 0x02 powers down.
		return TerminalCommands.getInstance().readValue(voltageLevel, (byte) 0x01);
	}

	/**
	 * 逻辑卡下电
	 * 
	 * @param voltageLevel
	 *            固定为0x00
	 * @return 0:成功<br />
	 *         1:上电失败<br />
	 *         2:下电失败<br />
	 *         0x0f:不支持的卡<br />
	 *         0xfe:卡数据错误<br />
	 *         0xff:无卡
	 * @throws SDKException
	 */
	public int powerDown(byte voltageLevel) throws SDKException {
		return TerminalCommands.getInstance().readValue(voltageLevel, (byte) 0x02);
	}

	/**
	 * 逻辑卡通信命令
	 * 
	 * @param cardType
	 *            卡类型
	 * @param operateCode
	 *            操作码 1：读主存储区 2：写主存储区 4：密码认证 8：密码修改 0x10:擦除102的flash区数据<br />
	 *            读1608时:操作码0x14表示读数据，0x24表示写数据
	 * @param safeType
	 *            安全区域 1：主存储区 2：保护存储区 3：安全存储区 4：厂商码 5：商户码 6：密码检错计数器
	 *            7：应用区1访问密码 8：应用区2访问密码 读1608时:0-7，
	 *            表示（0~7）区操作。
	 * @param offset
	 *            偏移地址 （2 bytes）
	 * @param len
	 *            要读取的数据长度 （2 bytes）
	 * @param sendData
	 *            数据区(应用区多出数据，否则为null) <br />
	 * @return 通信结果
	 * @throws SDKException
	 */
	public CommunicateResult communicate(byte cardType, byte operateCode, byte safeType, int offset, int len, byte[] sendData)
			throws SDKException {

		// offset and len are cut to 16 bits. For example, 0x12345 goes out as 0x2345.
		byte[] offsets = StringUtil.shortToByteArrayTwo((short) offset);
		byte[] lens = StringUtil.shortToByteArrayTwo((short) len);
		byte[] result = TerminalCommands.getInstance().transmitFrame(cardType, operateCode, safeType, offsets, lens, sendData);
		CommunicateResult communicateResult = new CommunicateResult();
		// On an empty or null reply the result keeps its default code, so callers comparing
		// against SUCCESS depend on that default.
		if (result != null && result.length > 0) {
			communicateResult.setCode(result[0]);
			// Byte 0 is the status; the rest is a length-prefixed field read from index 1.
			ParsedBuffer buffer = getLLVARBuffer(result, 1);
			communicateResult.setResult(buffer.data);
		}
		return communicateResult;
	}

	/**
	 * 逻辑卡写入数据
	 * 
	 * @param cardType
	 *            卡类型
	 * 
	 * @param safeType
	 *            安全区域 1：主存储区 2：保护存储区 3：安全存储区 4：厂商码 5：商户码 6：密码检错计数器
	 *            7：应用区1访问密码 8：应用区2访问密码 读1608时:0-7，
	 *            表示（0~7）区操作。
	 * @param offset
	 *            偏移地址 （2 bytes）
	 * @param sendData
	 *            数据区
	 * @return 如果写成功，返回true，失败返回false
	 */
	public boolean write(byte cardType, byte safeType, int offset, byte[] sendData) {
		CommunicateResult result;
		try {
			// The length is 0 because the data length comes from sendData.
			result = communicate(cardType, LOGICAL_CARD_COMMUNICATE_WRITE, safeType, offset, 0, sendData);
			if (result.getCode() == SUCCESS)
				return true;
			else
				return false;

		} catch (SDKException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 逻辑卡读取数据
	 * 
	 * @param cardType
	 *            卡类型
	 * 
	 * @param safeType
	 *            安全区域 1：主存储区 2：保护存储区 3：安全存储区 4：厂商码 5：商户码 6：密码检错计数器
	 *            7：应用区1访问密码 8：应用区2访问密码 读1608时:0-7，
	 *            表示（0~7）区操作。
	 * @param offset
	 *            偏移地址 （2 bytes）
	 * @param outLen
	 *            要读取的数据长度
	 * @return 如果读成功，返回数据
	 */
	public byte[] read(byte cardType, byte safeType, int offset, int outLen) {
		CommunicateResult result;
		try {
			// Returns null on a failed status or an exception, so callers cannot tell these apart.
			result = communicate(cardType, LOGICAL_CARD_COMMUNICATE_READ, safeType, offset, outLen, null);
			if (result.getCode() == SUCCESS)
				return result.getResult();
			else
				return null;

		} catch (SDKException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 逻辑卡认证
	 * 
	 * @param mainOrPro
	 * @param safeType
	 * @param password
	 * @return 如果认证成功，返回true，否则返回false
	 */
	public boolean certification(byte mainOrPro, byte safeType, byte[] password) {
		CommunicateResult result;
		try {
			// The first argument goes where communicate expects a card type. The offset and length
			// are zero and only the password is sent.
			result = communicate(mainOrPro, LOGICAL_CARD_COMMUNICATE_PASSWORD_AUTHENTICATE, safeType, 0, 0, password);
			if (result.getCode() == SUCCESS)
				return true;
			else
				return false;

		} catch (SDKException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除认证
	 * 
	 * @param mainOrPro
	 * @param safeType
	 * @param rebootAuthData
	 * @return 如果成功，返回true，否则返回false
	 */
	public boolean deleteCertification(byte mainOrPro, byte safeType, byte[] rebootAuthData) {
		CommunicateResult result;
		try {
			// Uses opcode 0x10, which the communicate doc describes as erasing the 102 flash area.
			result = communicate(mainOrPro, LOGICAL_CARD_COMMUNICATE_ERASE_CARD_102_FLASH, safeType, 0, 0, rebootAuthData);
			if (result.getCode() == SUCCESS)
				return true;
			else
				return false;

		} catch (SDKException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Polls the terminal about every 100 ms until a card is found, an error occurs, the timeout
	 * passes or stopSearch is called. Each stopping path reports exactly once through the
	 * callback.
	 */
	private class SearchThread extends Thread {

		private SearchCardCallback callback;
		private long startTime;
		private long overtime;
		private byte cardType;

		private SearchThread(SearchCardCallback serCallback, long overtime, byte cardType) {
			this.callback = serCallback;
			this.overtime = overtime;
			// The timeout is measured from when the thread is built, so slow polls count toward
			// it.
			this.startTime = System.currentTimeMillis();
			this.cardType = cardType;
		}

		@Override
		public void run() {
			while (isSearching && innerSearchThread == this) {
				// Uses <=, so an overtime of 0 still allows one poll when it starts within the
				// same millisecond.
				if ((System.currentTimeMillis() - startTime) <= overtime) {
					try {
						int card = searchCard((byte) 0x02, cardType);
						Log.d("LogicalCardDriver", "searchCard=" + card);
						// Only 0xff (no card) keeps polling; every other code ends the search.
						switch (card) {
						case LOGICAL_CARD_DATA_ERROR:
						case LOGICAL_CARD_NOT_SUPPORT:
							Log.e("searchResult:" + card);
							// endSearch runs before the callback, so the callback can start a new
							// search.
							// Unlike the other branches, this one has no null check on callback.
							if (endSearch(this))
								callback.onSearchResult(FAILED, (byte) card);
							break;
						case LOGICAL_CARD_NO_CARD:
							break;
						default:
							if (endSearch(this) && callback != null)
								callback.onSearchResult(SUCCESS, (byte) card);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (endSearch(this) && callback != null)
							callback.onSearchResult(FAILED, (byte) 0xFF);
					}
					try {
						// The loop sleeps even after endSearch; the loop condition then stops it.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else {
					if (endSearch(this) && callback != null)
						callback.onSearchResult(OVERTIME, (byte) 0xFF);
					break;
				}
			}
		}

	}

	/**
	 * Clears the thread reference without joining, so a new search may start while the old thread
	 * is still finishing its last pass.
	 */
	private void endSearch() {
		isSearching = false;
		innerSearchThread = null;
	}

	/**
	 * Ends the search only if the given thread is still the current one.
	 */
	private synchronized boolean endSearch(SearchThread thread) {
		if (innerSearchThread != thread)
			return false;
		endSearch();
		return true;
	}

	public interface SearchCardCallback {
		void onSearchResult(int resultCode, byte type);
	}

	public static final byte LOGICAL_CARD_COMMUNICATE_READ = 1;
	public static final byte LOGICAL_CARD_COMMUNICATE_WRITE = 2;
	public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_AUTHENTICATE = 4;
	public static final byte LOGICAL_CARD_COMMUNICATE_PASSWORD_MODIFIED = 8;
	public static final byte LOGICAL_CARD_COMMUNICATE_ERASE_CARD_102_FLASH = 0x10;
	public static final byte LOGICAL_CARD_COMMUNICATE_READ_AUTHENTICATE_1608 = 0x14;
	public static final byte LOGICAL_CARD_COMMUNICATE_WRITE_AUTHENTICATE_1608 = 0x24;

	public static final byte LOGICAL_CARD_AREA_TYPE_PRIMAERY = 1;
	public static final byte LOGICAL_CARD_AREA_TYPE_PROTECTED = 2;
	public static final byte LOGICAL_CARD_AREA_TYPE_SAFE = 3;
	public static final byte LOGICAL_CARD_AREA_TYPE_VENDOR_CODE = 4;
	public static final byte LOGICAL_CARD_AREA_TYPE_MERCHANT_CODE = 5;
	public static final byte LOGICAL_CARD_AREA_TYPE_PASSWORD_CHECK_COUNTING = 6;
	public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_1 = 7;
	public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_2 = 8;
	/**
	 * Area values for the 1608 card start at 0x10, so they do not clash with the general area
	 * codes 1 to 9.
	 */
	public static final byte LOGICAL_CARD_AREA_TYPR_APPLICATION_ANY = 9;

	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_0 = 0x10;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_1 = 0x11;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_2 = 0x12;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_3 = 0x13;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_4 = 0x14;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_5 = 0x15;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_6 = 0x16;
	public static final byte LOGICAL_1608_CARD_AREA_TYPR_USER_7 = 0x17;

	private boolean changePassword(byte[] bytes, byte[] newPass) {
		// TODO 需要换密码功能
		return false;
	}

}
