package com.evretec.smartposapi.card.rf;

import com.evretec.exception.SDKException;

/**
 * 类名 MifarePlusDriver.java<br>
 * 描述 mifare plus的驱动类<br>
 */
public class MifarePlusDriver {

	public static final int SUCCESS = 0; ///< 成功
	public static final int OVERTIME = 1;///< 超时
	public static final int FAILED = -1; ///< 失败

    public static final byte RESP_CODE_SUCCESS = 0x00; ///< 下命令成功--mifare读卡器反馈成功--mifareCommInfo
    public static final byte RESP_CODE_FAILED = 0x01; ///< 下命令失败--mifare读卡器反馈失败--mifareCommInfo

	/** 读写操作常量 **/
	public static final byte OPERATE_BLOCK_READ = (byte) 0x00;
	public static final byte OPERATE_BLOCK_WRITE = (byte) 0x01;

	/** 是否加密的操作常量 **/
    public static final byte OPREATE_EYCRYPT_PLAINTEXT = (byte) 0x00;// 明文
    public static final byte OPREATE_EYCRYPT_CIPHERTEXT = (byte) 0x01;// 密文

	/** 应答是否使用MAC标志 **/
    public static final byte NEED_MAC_RESP_NO = 0x00;
    public static final byte NEED_MAC_RESP_YES = 0x01;

	/** 命令是否使用MAC标志 **/
    public static final byte NEED_MAC_COMMAND_NO = 0x00;
    public static final byte NEED_MAC_COMMAND_YES = 0x01;

	/** mifare机具适配的安全级别 **/
    public static final byte SECURITY_LEVEL_0 = 0x00;// 第0级安全
    public static final byte SECURITY_LEVEL_1 = 0x01;// 第1级安全
    public static final byte SECURITY_LEVEL_2 = 0x02;// 第2级安全
    public static final byte SECURITY_LEVEL_3 = 0x03;// 第3级安全

    public static final byte PROTO_ISO14443_3 = 0x00;// ISO14443-3
    public static final byte PROTO_ISO14443_4 = 0x01;// ISO14443-4

    public static final byte AUTH_TYPE_FOLLOWING = 0x00;// following
    public static final byte AUTH_TYPE_FIRST = 0x01;// first

	/** 数据增减操作常量 **/
	private static final byte OPERATE_DATA_INCREASE = (byte) 0x00;
	private static final byte OPERATE_DATA_REDUCE = (byte) 0x01;

	/** mifare card type常量 **/
    public static final byte CARD_TYPE_X_2K = 0x00;// mifare x series 2k
    public static final byte CARD_TYPE_X_4K = 0x01;// mifare x series 4k
    public static final byte CARD_TYPE_S_2K = 0x02;// mifare d series 2k
    public static final byte CARD_TYPE_S_4K = 0x04;//mifare d series 4k

	/** 查寻卡线程使用变量 **/
	private volatile boolean isSearching = false;
	private volatile MifarePlusSearchThread innerSearchThread;

	/**
	 * Filler data passed by readBlock, which sends no payload of its own; it is reused, so it is
	 * never handed out for writing.
	 */
	private final byte[] doubleZero = new byte[] { 0,1 };

	/** mifare plus实体类 **/
	private static MifarePlusDriver self = null;

	private MifarePlusDriver() {
	}

	/**
	 * 获取mifare plus单例类
	 *
	 * @return
	 */
	public static MifarePlusDriver getInstance() {
		// Double-checked lazy init. The field is not volatile, so only the synchronized block
		// orders creation against other threads.
		if (self == null) {
			synchronized (MifarePlusDriver.class) {
				if (self == null) {
					self = new MifarePlusDriver();
				}
			}
		}
		return self;
	}

	
	/**
	 * 机具mifare card初始化
	 * @return
	 * @throws SDKException
	 */
	public byte init() throws SDKException{
        // Every card operation here forwards to the command-layer singleton of the same simple
        // name. This class holds only the search state.
        return com.evretec.command.nfc.MifarePlusDriver.getInstance().init2();
	}

	
	/**
	 * 查寻卡--mifare plus的查寻方法
	 * @param callback
	 * @param timeout
	 */
	public synchronized void searchCard(SearchCardCallback callback, long timeout){
		// Only one search thread at a time; a second call while one runs is ignored, and its
		// callback and timeout are dropped.
		if (innerSearchThread == null) {
            isSearching = true;
			innerSearchThread = new MifarePlusSearchThread(callback, timeout);
			innerSearchThread.start();
		}
	}

	/**
	 * 卡停止搜索时调用方法--需要手动调用--
	 */
	public void endSearch() {
        // Clearing the flag makes the running thread leave its loop at the next check. Nulling the
        // reference lets searchCard start a new thread.
        isSearching = false;
		innerSearchThread = null;
	}


	/**
	 * 类名 MifarePlusDriver.java<br>
	 * 描述 循环搜寻卡的一个线程<br>
	 */
	private class MifarePlusSearchThread extends Thread{
		private SearchCardCallback callback;
		private long endTime, timeout;

		public MifarePlusSearchThread(SearchCardCallback callback, long timeout){
			this.callback = callback;
			this.timeout = timeout;
			// Deadline fixed at construction from wall-clock time, e.g. timeout 5000 gives
			// now+5000 ms. A wall-clock change shifts it.
			this.endTime = System.currentTimeMillis() + this.timeout;
		}

		@Override
		public void run() {
			MifarePlusCommInfo info = new MifarePlusCommInfo();
			// Placeholder code so an OVERTIME callback sent before any checkCard still carries a
			// non-success info object.
			info.setRespCode((byte)0xff);
			while (true && isSearching && innerSearchThread == this) {
				if (System.currentTimeMillis() <= endTime) {
					try {
						info = checkCard();
						// Compares the byte code with the int SUCCESS (0). Any other code keeps
						// polling until the deadline.
						if (info.getRespCode() == SUCCESS) {
                            // Stop before the callback so a new search can be started from inside
                            // the callback; this loop exits right after it.
                            MifarePlusDriver.getInstance().endSearch();
							if (callback != null) {
								callback.onSearchResult(SUCCESS, info);
							}
							break;
						}
					} catch (SDKException e) {
						e.printStackTrace();
                        // Any SDKException ends the whole search and reports FAILED with the last
                        // info seen, not a fresh one.
                        MifarePlusDriver.getInstance().endSearch();
						if (callback != null) {
							callback.onSearchResult(FAILED, info);
						}
					}
					try {
						// Polls every 100 ms. An interrupt is only logged; it does not end the
						// search.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else {
                    // The deadline is only checked at the top of a pass, so a slow checkCard can
                    // run past it by one call.
                    MifarePlusDriver.getInstance().endSearch();
					if (callback != null) {
						callback.onSearchResult(OVERTIME, info);
					}
					break;
				}
			}

		}

	}

	/**
	 * 类名 MifarePlusDriver.java<br>
	 * 描述 查寻卡回调类<br>
	 */
    public interface SearchCardCallback {
		/**
		 * respCode is SUCCESS, FAILED or OVERTIME. It runs on the search thread, not the caller's
		 * thread.
		 */
		void onSearchResult(int respCode, MifarePlusCommInfo mifareCommInfo);
	}


	/**
	 * 查寻第一个mifare plus卡的方法
	 * @return mifarePlusCommInfo object
	 * @throws SDKException
	 */
	private MifarePlusCommInfo checkCard() throws SDKException{
		return com.evretec.command.nfc.MifarePlusDriver.getInstance().checkCard2();
	}

	/**
	 * 激活mifare plus卡的方法
	 * @return mifarePlusCommInfo object
	 * @throws SDKException
	 */
	public MifarePlusCommInfo activeCard() throws SDKException{
        return com.evretec.command.nfc.MifarePlusDriver.getInstance().active2();
	}

	/**
	 * 校验mifare卡
	 * @param authType see AUTH_TYPE_**
	 * @param authmodel see KEY_A KEY_B 0x60 0x61
	 * @param sectorNo
	 * @param keySn
	 * @param snrKey SnrKey
	 * @param snr SerialNumber
	 * @param hostRand
	 * @return
	 * @throws SDKException
	 */
	public MifarePlusCommInfo authMifarePlus(byte authType, byte authmodel, byte sectorNo, byte[] keySn, byte[] snrKey, byte[] snr,
			byte[] hostRand) throws SDKException{
        return com.evretec.command.nfc.MifarePlusDriver.getInstance().authenticate2(authType, authmodel, sectorNo, keySn, snrKey, snr, hostRand);
	}

	/**
	 * 写mifare key
	 * @param type
	 * @param sectorNo
	 * @param kUk
	 * @return
	 * @throws SDKException
	 */
	public byte writeKey(byte type, byte[] sectorNo, byte[] kUk) throws SDKException{
        return com.evretec.command.nfc.MifarePlusDriver.getInstance().writeKey2(type, sectorNo, kUk);
	}

	/**
	 * 写完密钥后调用此方法
	 * @param commandReq
	 * @return
	 * @throws SDKException
	 */
	public byte finishWriteKey(byte commandReq) throws SDKException{
        return com.evretec.command.nfc.MifarePlusDriver.getInstance().finishWriteKey2(commandReq);
	}

	/**
	 * 对mifare卡操作
	 * @param mode see OPERATE_BLOCK_READ OPERATE_BLOCK_WRITE
	 * @param block
	 * @param level see OPREATE_EYCRYPT_**
	 * @param respFlag see NEED_MAC_RESP_YES or NEED_MAC_RESP_NO
	 * @param kUk
	 * @param command see NEED_MAC_COMMAND_YES or NEED_MAC_COMMAND_NO
	 * @param data
	 * @return
	 * @throws SDKException
	 */
	private MifarePlusCommInfo operateBlock(byte mode, byte block, byte level, byte respFlag, byte[] kUk, byte command, byte[] data) throws SDKException{
        return com.evretec.command.nfc.MifarePlusDriver.getInstance().accessData(mode, block, level, respFlag, kUk, command, data);
	}

	/**
	 * 读mifare数据
	 * @param block
	 * @param level see OPREATE_EYCRYPT_**
	 * @param respFlag see NEED_MAC_RESP_YES or NEED_MAC_RESP_NO
	 * @param kUk
	 * @param command see NEED_MAC_COMMAND_YES or NEED_MAC_COMMAND_NO
	 * @return
	 * @throws SDKException
	 */
	public MifarePlusCommInfo readBlock(byte block, byte level, byte respFlag, byte[] kUk, byte command) throws SDKException{
        // Reads still pass a data array, the filler doubleZero, so the shared accessData call
        // always gets one.
        return operateBlock(OPERATE_BLOCK_READ, block, level ,respFlag, kUk, command, doubleZero);
	}

	/**
	 * 写mifare数据
	 * @param block
	 * @param level
	 * @param respFlag see NEED_MAC_RESP_YES or NEED_MAC_RESP_NO
	 * @param kUk
	 * @param command see NEED_MAC_COMMAND_YES or NEED_MAC_COMMAND_NO
	 * @param data
	 * @return
	 * @throws SDKException
	 */
	public MifarePlusCommInfo writeBlock(byte block, byte level, byte respFlag, byte[] kUk, byte command, byte[] data) throws SDKException{
        return operateBlock(OPERATE_BLOCK_WRITE, block, level ,respFlag, kUk, command, data);
	}
    /**
     * 操作指定的块数据，增加KUKID
     *
     * @param mode
     * @param block
     * @param kUkid
     * @param data
     * @return
     */

	private byte operateData(byte mode, byte block,
			byte[] kUkid, byte[] data) throws SDKException {
        // mode is OPERATE_DATA_INCREASE or OPERATE_DATA_REDUCE; only the two public wrappers
        // choose it.
        return com.evretec.command.nfc.MifarePlusDriver.getInstance().updateValue(mode, block, kUkid, data);
	}

    /**
     * 增加块数值，增加KUKID
     *
     * @param block
     * @param kUkid
     * @param data
     * @return
     */
	public byte increaseData(byte block,
                             byte[] kUkid, byte[] data) throws SDKException {
        return operateData(OPERATE_DATA_INCREASE, block, kUkid, data);
	}

    /**
     * 块数值减少，增加KUKID
     *
     * @param block
     * @param kUkid
     * @param data
     * @return
     */
	public byte reduceData(byte block, byte[] kUkid,
							byte[] data) throws SDKException {
        return operateData(OPERATE_DATA_REDUCE, block, kUkid, data);
	}

	/**
	 * 获取 mifare 卡状态
	 * @return
	 * @throws SDKException
	 */
	public MifarePlusCommInfo getCardState() throws SDKException{
        return com.evretec.command.nfc.MifarePlusDriver.getInstance().getCardStatus2();
	}

	/**
	 * mifare power off
	 * @return
	 * @throws SDKException
	 */
	public byte powerOff() throws SDKException{
        return com.evretec.command.nfc.MifarePlusDriver.getInstance().closeIcc();
	}
}
