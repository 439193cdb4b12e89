package com.evretec.smartposapi.card.rf;

import com.evretec.command.mifare.MifarePlusCommand;
import com.evretec.exception.SDKException;

/**
 * @ClassName: MifarePlusDriver
 * MifarePlus卡驱动
 */
public class MifarePlusDriver {
	//超时
	public static final int OVERTIME = 1;
	//操作成功
	public static final int SUCCESS = 0;
	//验证失败
	public static final int FAILED = -1;


	//应答为0正确(相应指令返回->找卡、下载秘钥、认证)
	public static final byte RESP_CODE_SUCCESS = 0;
	//应答为1错误(相应指令返回->找卡、下载秘钥、认证)
	public static final byte RESP_CODE_FAILED = 1;


	//读指令
	public final static byte OPERATE_BLOCK_READ = 0;
	//写指令
	public final static byte OPERATE_BLOCK_WRITE = 1;

	//指令加密的明文操作
	public final static byte OPREATE_EYCRYPT_PLAINTEXT = 0x00;
	//指令加密的密文操作
	public final static byte OPREATE_EYCRYPT_CIPHERTEXT = 0x01;
	//不需要计算MAC和校验MAC，即响应命令中无MAC
	public final static byte NEED_MAC_RESP_NO = 0x00;
	//需要计算MAC和校验MAC，即响应命令中有MAC
	public final static byte NEED_MAC_RESP_YES = 0x01;

	//不需要计算MAC和校验MAC，即响应命令中无MAC
	public static final byte NEED_MAC_COMMAND_NO = 0x00;
	//需要计算MAC和校验MAC，即响应命令中有MAC
	public static final byte NEED_MAC_COMMAND_YES = 0x01;

	//该操作对于智能终端来说是没有意义的，SO该关键字用于控制无MAC协议时的合法性校验
	public final static byte SECURITY_LEVEL_0 = 0;
	//指令及响应以明文传送，智能终端需检查響應信息的合法性
	public final static byte SECURITY_LEVEL_1 = 0x01;
	//指令及响应以密文传输
	public final static byte SECURITY_LEVEL_2 = 0x02;
	//如果卡片配置为“与第2级一致(6个月~1年)”则卡片按第2级操作处理
	public final static byte SECURITY_LEVEL_3 = 0x03;


	//ISO14443-3协议
	public final static byte PROTO_ISO14443_3 = 0x00;
	//ISO14443-4协议
	public final static byte PROTO_ISO14443_4 = 0x01;


	//Following authentication 后续认证
	public final static byte AUTH_TYPE_FOLLOWING = 0x00;
	//First authentication 第一次认证
	public final static byte AUTH_TYPE_FIRST = 0x01;


	//块数据加操作
	private static final byte OPERATE_DATA_INCREASE = 0;
	//块数据减操作
	private static final byte OPERATE_DATA_REDUCE = 1;
	
	
	//MifarePlus X 2K
	public static final byte CARD_TYPE_X_2K = 0;
	//MifarePlus X 4K
	public static final byte CARD_TYPE_X_4K = 1;
	//MifarePlus S 2K
	public static final byte CARD_TYPE_S_2K = 2;
	//MifarePlus S 4K
	public static final byte CARD_TYPE_S_4K = 4;
	
	private volatile boolean isSearching = false;
	private volatile MifarePlusSearchThread innerSearchThread;
	/**
	 * Two bytes set to 0 and 1 in the constructor. They are sent as the block data on every read.
	 */
	private final byte[] doubleZero = new byte[2];
	
	public interface SearchCardCallback{
		void onSearchResult(int resultCode, MifarePlusCommInfo info);
	}

	private static MifarePlusDriver self = null;
	private MifarePlusDriver(){
		doubleZero[0] = 0;
		doubleZero[1] = 1;
	};
	
	/**
	 * Double-checked lazy creation. The lock is taken only while no instance exists yet.
	 */
	public static MifarePlusDriver getInstance(){
		if(self == null){
			synchronized(MifarePlusDriver.class){
				if(self == null)
					self = new MifarePlusDriver();
			}
		}
		return self;
	}
	
	/**
	 * MifarePlus初始化
	 * @return	执行结果：0:失败  1:成功
	 */
	public byte init() throws SDKException{
		return MifarePlusCommand.getInstance().init();
	}
	
	/**
	 * 寻找M1卡
	 * @param callback	寻卡结果回调
	 * @param milliseconds 寻卡超时（单位：毫秒ms）
	 */
	public synchronized void searchCard(SearchCardCallback callback,long milliseconds){
		// Only starts when no thread exists. A call made while searching is ignored, and its
		// callback and timeout are dropped.
		if(innerSearchThread == null){
			isSearching = true;
			innerSearchThread = new MifarePlusSearchThread(callback,milliseconds);
			innerSearchThread.start();
		}
	}
	
	/**
	 * 结束搜卡
	 */
	public synchronized void endSearch(){
		// isSearching is volatile, so the thread sees the change on its next loop check. Clearing
		// innerSearchThread lets a later searchCard start again.
		isSearching = false;
		innerSearchThread = null;
	}

	private synchronized boolean finishSearch(MifarePlusSearchThread thread){
		if(innerSearchThread != thread)
			return false;
		endSearch();
		return true;
	}
	
	/**
	 * 寻M1卡
	 * @return 执行结果和卡信息
	 * @throws SDKException
	 */
	private MifarePlusCommInfo checkCard() throws SDKException{
		return MifarePlusCommand.getInstance().checkCard();
	}

	/**
	 * 激活卡片(复位)
	 * @return	复位后的信息：复位结果，卡片应答信息等。
	 */
	public MifarePlusCommInfo activeCard() throws SDKException {
		return MifarePlusCommand.getInstance().activeCard();
	}
	
	/**
	 * 验证密钥
	 * @param proto            协议类型，协议类型包括(PROTO_ISO14443_3,PROTO_ISO14443_4)
	 * @param type             验证模式，分渐进验证和首次验证(AUTH_TYPE_FOLLOWING,AUTH_TYPE_FIRST)
	 * @param keyIndex         密钥号码
	 * @param uid              卡号
	 * @param sessionSignature 卡片SessionSignature
	 * @param authData         密钥
	 * @param ats              卡片ATS数据
	 * @return    MifarePlusCommInfo
	 */
	public MifarePlusCommInfo authMifarePlus(byte proto,byte type,byte keyIndex,byte[] uid,byte[] sessionSignature,byte[] authData,byte[] ats) throws SDKException {
		return MifarePlusCommand.getInstance().authMifarePlus(proto,type,keyIndex,uid,sessionSignature,authData,ats);
	}
	
	/**
	 * 写密钥
	 * @param keyIndex         密钥号码
	 * @param blockData        密钥
	 * @param ats              卡片ATS数据
	 * @return 执行结果：0:失败  1:成功
	 */
	public byte writeKey(byte keyIndex,byte[] blockData,byte[] ats) throws SDKException {
		return MifarePlusCommand.getInstance().writeKey(keyIndex,blockData,ats);
	}
	
	/**
	 * 写密钥结束
	 * @return 执行结果：0:失败  1:成功
	 */
	public byte finishWriteKey(byte mode) throws SDKException {
		return MifarePlusCommand.getInstance().finishWriteKey(mode);
	}
	
	/**
	 * 操作块
	 * @param operate           操作类型
	 * @param blockNumber       块指针
	 * @param proto             协议类型
	 * @param mac               MAC标志
	 * @param sessionSignature  卡片SessionSignature
	 * @param security          安全级别
	 * @param blockData         块数据
	 * @return MifarePlusCommInfo
	 */
	private MifarePlusCommInfo operateBlock(byte operate,byte blockNumber,byte proto,byte mac,byte[] sessionSignature,byte security,byte[] blockData)throws SDKException {
		return MifarePlusCommand.getInstance().operateBlock(operate,blockNumber,proto,mac,sessionSignature,security,blockData);
	}
	
	/**
	 * 读块
	 * @param blockNumber       块指针
	 * @param proto             协议类型
	 * @param mac               MAC标志
	 * @param sessionSignature  卡片SessionSignature
	 * @param security          安全级别
	 * @return MifarePlusCommInfo
	 */
	public MifarePlusCommInfo readBlock(byte blockNumber,byte proto,byte mac,byte[] sessionSignature,byte security)throws SDKException {
		return operateBlock(OPERATE_BLOCK_READ, blockNumber, proto, mac, sessionSignature, security, doubleZero);
	}
	
	/**
	 * 写块
	 * @param blockNumber       块指针
	 * @param proto             协议类型
	 * @param mac               MAC标志
	 * @param sessionSignature  卡片SessionSignature
	 * @param security          安全级别
	 * @param data              块数据
	 * @return MifarePlusCommInfo
	 */
	public MifarePlusCommInfo writeBlock(byte blockNumber,byte proto,byte mac,byte[] sessionSignature,byte security,byte[] data)throws SDKException {
		return operateBlock(OPERATE_BLOCK_WRITE, blockNumber, proto, mac, sessionSignature, security, data);
	}
	
	/**
	 * 操作块数据
	 * @param operate       操作类型
	 * @param blockNumber   块指针
	 * @param data          块数据
	 * @param ats           卡片ATS数据
	 * @return 执行结果：0:失败  1:成功
	 */
	private byte operateData(byte operate,byte blockNumber,byte[] data,byte[] ats)throws SDKException {
		return MifarePlusCommand.getInstance().operateData(operate,blockNumber,data,ats);
	}
	
	/**
	 * 加块数据
	 * @param blockNumber   块指针
	 * @param data          块数据
	 * @param ats           卡片ATS数据
	 * @return 执行结果：0:失败  1:成功
	 */
	public byte increaseData(byte blockNumber,byte[] data,byte[] ats)throws SDKException {
		return operateData(OPERATE_DATA_INCREASE, blockNumber, data, ats);
	}
	
	/**
	 * 减块数据
	 * @param blockNumber   块指针
	 * @param data          块数据
	 * @param ats           卡片ATS数据
	 * @return 执行结果：0:失败  1:成功
	 */
	public byte reduceData(byte blockNumber,byte[] data,byte[] ats)throws SDKException {
		return operateData(OPERATE_DATA_REDUCE, blockNumber, data, ats);
	}
	
	/**
	 * 获取卡片状态
	 * @return MifarePlusCommInfo
	 */
	public MifarePlusCommInfo getCardState()throws SDKException {
		return MifarePlusCommand.getInstance().getCardState();
	}
	
	/**
	 * 关闭卡片
	 * @return 执行结果：0:失败  1:成功
	 */
	public byte powerOff()throws SDKException {
		return MifarePlusCommand.getInstance().powerOff();
	}
	
	/**
	 * 卡片搜索线程
	 */
	private class MifarePlusSearchThread extends Thread{
		
		private SearchCardCallback callback;
		private long deadline;
		public MifarePlusSearchThread(SearchCardCallback callback,long milliseconds){
			this.callback = callback;
			// Deadline is creation time plus the timeout. For example, 5000 gives a deadline of
			// now+5000.
			this.deadline = System.currentTimeMillis() + milliseconds;
		}
		@Override
		public void run(){
			MifarePlusCommInfo rs = new MifarePlusCommInfo();
			// 0xFF marks "no answer yet". This object is what the OVERTIME or FAILED callback gets
			// if checkCard never returned.
			rs.setRespCode((byte)0xFF);
			while(isSearching && innerSearchThread == this){
				if(System.currentTimeMillis() <= deadline){
					try {
						rs = checkCard();
						// Any response code other than RESP_CODE_SUCCESS leaves the search running
						// for another poll.
						if(rs.getRespCode() == RESP_CODE_SUCCESS){
							if(finishSearch(this) && callback != null)
								callback.onSearchResult(SUCCESS, rs);
						}
					} catch (SDKException e) {
						e.printStackTrace();
						// An SDK error ends the search and reports FAILED with the last result
						// held.
						if(finishSearch(this) && callback != null)
							callback.onSearchResult(FAILED, rs);
					}
					
					try {
						// 100 ms between polls.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					if(finishSearch(this) && callback != null)
						callback.onSearchResult(OVERTIME, rs);
					break;
				}
			}
		}
	}

}
