package com.evretec.smartposapi.magcard;

import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

/**
 * 磁卡接口，用于磁道读取，M1卡读取
 */
public class Magcard {
	private static Magcard self = null;
	private Magcard() {
	}

	/**
	 * 获取磁卡接口实例对象
	 * 
	 * @return Magcard
	 */
	public static Magcard getInstance() {
		if (self == null) {
			self = new Magcard();
		}
		return self;
	}
	
	/**
	 * 寻卡 - 启动磁卡卡片检测 (默认为刷磁卡)
	 * 
	 * @param timeout
	 *            寻卡超时时间
	 * @return 1：磁条卡 2：插卡 4：非接卡 8：M1卡 -1：未寻到卡
	 * @throws SDKException
	 */
	public int search(int timeout) throws SDKException {
		return search((byte) 1, timeout);
	}
	
	/**
	 * 寻卡 - 启动卡片检测
	 * 
	 * @param mode
	 *            寻卡对象
	 * @param timeout
	 *            寻卡超时时间
	 * @return 1：磁条卡 2：插卡 4：非接卡 8：M1卡 -1：未寻到卡
	 * @throws SDKException
	 */
	public int search(byte mode, int timeout) throws SDKException {
		TerminalManager.getInstance().reset();
		byte[] result = CmdMagcard.getInstance().searchCard(mode, timeout);
		if (result != null && result.length > 1) {
			int retType = result[0];
			int readRes = result[1];
			switch (retType) {
			case 1:
				// A swipe counts only when the read result is 1.
				if (readRes == 1) {
					return 1;
				}
				break;
			case 2:
				return 2;
			case 4:
				// 0x14 and 0x24 map to a contactless card and 0x44 to an M1 card. Any other code
				// falls through to -1.
				if (readRes == 0x14 || readRes == 0x24) {
					return 4;
				} else if (readRes == 0x44) {
					return 8;
				}
				break;
			}
		}
		return -1;
	}
	
	/**
	 * 获取M1卡卡号
	 * 
	 * @param timeout
	 *            寻卡超时时间
	 * @return 返回M1卡号，未寻到M1卡时返回null
	 * @throws SDKException
	 */
	public String readM1Card(int timeout) throws SDKException {
		TerminalManager.getInstance().reset();
		byte[] result = CmdMagcard.getInstance().searchCard((byte) 4, timeout);
		if (result != null && result.length > 1) {
			int retType = result[0];
			int readRes = result[1];
			switch (retType) {
			case 4:
				if (readRes == 0x44) {
					if (result.length < 4) {
						return null;
					}
					int numberLen = LengthUtil.llvar2Len(result[2], result[3]);
					System.out.println("numberLen : " + numberLen);
					// A length that is negative or longer than the bytes after the header returns
					// null rather than overrunning arraycopy.
					if (numberLen < 0 || numberLen > result.length - 4) {
						return null;
					}
					byte[] number = new byte[numberLen];
					System.arraycopy(result, 4, number, 0, numberLen);
					// Each number byte becomes two hex characters.
					return StringUtil.byte2HexStr(number);
				}
				break;
			}
		}
		return null;
	}
	
	/**
	 * 读取磁卡数据，加密磁道数据中的磁道明文由未加密读取结果补入
	 * 
	 * @param mKeyIndex 解密密钥索引
	 * @return 卡片数据
	 * @throws SDKException
	 */
	public CardInfo read(byte mKeyIndex) throws SDKException {
		byte PKeyIndex = (byte) -1;// 私钥索引
		byte TKMode = 0x07;// 加密数据子域
		byte[] PAN_ShieldingRules = new byte[] {0, 0, 0, 0, -1, -1, -1, 0, 0,0};// 脱敏规则配置
		byte encryptAlgorithm = (byte) 0x01;
		byte[] random = new byte[8];
		byte[] serialNumber = new byte[12];// 保留字段
		byte algorithmModel = (byte) 0;// 随机数算法
		byte[] extras=null;
		boolean judgeTK2=false;
		CardInfo unEncryptInfo = CmdMagcard.getInstance().readTrackUnEncrypt(false);
		CardInfo encryptInfo = CmdMagcard.getInstance().readTrackDataWithEncrypted(PKeyIndex, TKMode, PAN_ShieldingRules, encryptAlgorithm, mKeyIndex, random, serialNumber, algorithmModel,extras, judgeTK2);
		
		// These setters leave the rest of the encrypted result, such as its other fields,
		// unchanged.
		encryptInfo.setTk1(unEncryptInfo.getTk1());
		encryptInfo.setTk2(unEncryptInfo.getTk2());
		encryptInfo.setTk3(unEncryptInfo.getTk3());
		
		return encryptInfo;
	}
	/**
	 * 增强版的读取磁道数据(支持3DES/AES加密和数据脱敏)
	 * 
	 * @param keyModel
     *            私钥索引<p>[0,3] PKeyIndex = [0,3]，使用RSA算法加密<p>[4,64],私钥长度为16
     *            byte，加密算法3DES<p>-1,表示数据不需要加密
     * @param TKMode
	 *            加密数据子域
     *            <pre>0000 0001  加密TK1</pre>
     *            <pre>0000 0010  加密TK2</pre>
     *            <pre>0000 0100  加密TK3</pre>
     *            <pre>0000 0111  加密TK1TK2TK3</pre>
	 * @param PAN_ShieldingRules
	 *            数据脱敏 包含TK1+TK2+TK3的完整数据.该参数可以替代setTrackDataMask<p>
     *            <pre>保留前6位</pre>
     *            <pre>保留后4位</pre>
     *            <pre>保留全部</pre>
	 * @param encryptAlgorithm
	 *            加密算法 TABLE_ALGORITHM_FIX = 0x01;表示使用固定TABLE加密<p>
     *            TABLE_ALGORITHM_RAMDOM = 0x02;表示使用随机TABLE加密（目前不可用，预留参数预留参数）<p>
     *            TABLE_ALGORITHM_MK = 0x03;表示使用既定MK对TABLE加密<p>
     *            FUNCTION_ENCRYPT = 0x04;表示数据加密密钥使用固定密钥加密（目前不可用，预留参数）<p>
	 * @param mKeyIndex
	 *            解密数据密钥索引 mKeyIndex = [0x00，0x11]；<p>
	 *            该参数意义如下：仅在PKeyIndex = [0x00,0x11]有效<p>
	 *            1、当选择算法为TABLE_ALGORITHM_FIX和TABLE_ALGORITHM_RAMDOM时，用于选择对应算法的密钥编号<p>
	 *            2、当选择算法为 TABLE_ALGORITHM_MK，用于选择使用哪一个KEYTABLE<p>
	 * @param random
	 *            外部随机数2
	 * @param serialNumber
	 *            保留字段
	 * @param algorithmModel
	 *            随机数算法 随机数模式 <ul>
	 * 			<tr><td>随机数模式=1</td><td>Key=Skey,TableRandom=gen_random(21),TableToUse=random.mod(10)
	 *                          ,其中gen_random将根据参数3,利用伪随机数发生器产生随机数（均匀分布,值域0-9).<br>然后在返回数据时，明文返回TableRandom，无需再使用公钥加密</td></tr>
	 * 			<tr><td>随机数模式=2</td><td>Key=Skey,TableRandom=mod(gen_random(21)),TableToUse=random.mod(10)
	 *                        其中gen_random将根据参数3,利用伪随机数发生器产生随机数（均匀分布，值域（10-99）,然后在返回数据中，将TableRandom，使用公钥加密后根据返回</td></tr>
     *				<tr><td>随机数模式>=3</td><td>表示当前随机数模型为随机数算法模式2,TableToUse=(机模式-3).mod(10)</td></tr>
     *</ul>
	 * @param extras
     *            扩展字段(String字符串长度为20，对应10bit) 0 国密算法SM4加密 1
     *            CBC加密(默认ECB加密) 2 返回IPEK 3 返回KSN 4 返回过卡次数(多张卡序号) 5 弹单张/多张卡中重要等级高的卡号
	 * @param judgeTK2
	 *            是否只判断磁道2
	 * @return 磁道数据
	 * @throws SDKException
	 */
	public CardInfo readTrackDataWithEncrypted(byte keyModel, byte TKMode,byte[] PAN_ShieldingRules, byte encryptAlgorithm, byte mKeyIndex,
			byte[] random, byte[] serialNumber, byte algorithmModel,byte[] extras,boolean judgeTK2) throws SDKException{
		return CmdMagcard.getInstance().readTrackDataWithEncrypted(keyModel, TKMode, PAN_ShieldingRules, encryptAlgorithm, mKeyIndex, random, serialNumber, algorithmModel, extras, judgeTK2);
	}
	/**
	 * 读取未加密的磁道数据
	 * 
	 * @return 卡片信息(含未加密的磁道数据)
	 * @throws SDKException
	 */
	public CardInfo readUnEncryptTrack() throws SDKException{
		return CmdMagcard.getInstance().readTrackUnEncrypt(false);
	}
	
	/**
	 * 停止寻卡
	 * 
	 * @return true表示成功
	 * @throws SDKException
	 */
	public boolean stopSearchCard() throws SDKException{
		return CmdMagcard.getInstance().stopSearch();
	}
	
	/**
	 * 关闭或者打开LRC校验
	 * @param isCheckLrc  false 表示关闭 true表示开启
	 * @throws SDKException 
	 */
	public void setIsCheckLrc(boolean isCheckLrc) throws SDKException{
		CmdMagcard.getInstance().setCheckLrc(isCheckLrc);
	}

	/**
	 * 寻卡 - 启动卡片检测
	 * 
	 * @param mode
	 *            寻卡模式
	 * @param timeout
	 *            超时时间
	 * @return 返回寻卡结果，未得到结果时返回null
	 * @throws SDKException
	 */
	public SearchResult searchCard(byte mode, int timeout) throws SDKException {
		TerminalManager.getInstance().reset();
		byte[] result = CmdMagcard.getInstance().searchCard(mode, timeout);
		if (result != null && result.length > 1) {
			SearchResult searchResult = new SearchResult();
			int pos = 0;
			int retType = result[pos++];
			byte readRes = result[pos++];
			switch (retType) {
            case 1:
                searchResult.setSearchRespCode(readRes);
                break;
            case 2:
                // For an inserted card the response code is always set to 2, whatever the read
                // result was.
                searchResult.setSearchRespCode((byte) 2);
                break;
            case 4:
                searchResult.setSearchRespCode(readRes);
                // The serial number is set only when two length bytes follow and the length fits
                // in the remaining bytes. Otherwise it stays null.
                if (result.length - pos < 2) {
                    break;
                }
                int len = LengthUtil.llvar2Len(result[pos++], result[pos++]);
                if (len < 0 || len > result.length - pos) {
                    break;
                }
                byte[] number = new byte[len];
                System.arraycopy(result, pos, number, 0, len);
                searchResult.setSerialNo(number);
                break;
            default:
                break;
			}
			return searchResult;
		}
		return null;
	}
	
	/**
	 * 打开磁卡读卡器
	 */
	public void Mag_Open() {
		try {
			CmdMagcard.getInstance().openMagCardReader();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭磁卡
	 */
	public void Mag_Close() {
		try {
			CmdMagcard.getInstance().colsedMagCardReader();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 复位磁卡
	 */
	public void Mag_Reset() {
		try {
			CmdMagcard.getInstance().colsedMagCardReader();
			CmdMagcard.getInstance().openMagCardReader();
		} catch (SDKException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mag获取刷卡状态
	 * @return 刷卡状态，出错时返回-1
	 */
	public int Mag_Swiped() {
		try {
			return CmdMagcard.getInstance().getSwipingCardStatus();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		// -1 is returned only when the SDK call throws.
		return -1;
	}
}
