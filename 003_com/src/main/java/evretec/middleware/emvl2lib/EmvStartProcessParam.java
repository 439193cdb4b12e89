/*
 * Plain parameter record passed to EmvApi.startProcess and qPBOCExceptionDeal. The caller sets its
 * public fields directly, with no constructor or checks. The int constants name the values for
 * mProcType, mChannelType and mTransType. The deprecated constants are transaction-type codes
 * typed as byte, like mTag9CValue, so they can be assigned to it without a cast.
 */
package evretec.middleware.emvl2lib;

public class EmvStartProcessParam {
	/** 完整的PBOC交易流程   */
	public static final int EMV_API_PROC_PBOC_FULL = 0x00;
	/** 简化PBOC交易流程*/
	public static final int EMV_API_PROC_PBOC_SIMPLE = 0x01;
	/** 快速PBOC交易流程*/
	public static final int EMV_API_PROC_QPBOC = 0x02;


	/** 接触智能卡通道 */
	public static final int EMV_API_CHANNEL_FROM_ICC = 0x00;
	/** 非接触智能卡通道 */
	public static final int EMV_API_CHANNEL_FORM_PICC = 0x01;

	/** 普通交易 */
	public static final int EMV_API_TRANS_TYPE_NORMAL = 0x00;
	/** 获得电子现金余额 */
	public static final int EMV_API_TRANS_TYPE_GET_EC = 0x01;
	/** 取PBOC LOG */
	public static final int EMV_API_TRANS_TYPE_ICC_LOG = 0x02;
	/**
	 * 电子现金圈存类交易，UPBOC使用
     */
	public static final int EMV_API_TRANS_TYPE_ICC_EC_LOADLOG = 0x03;
	/** 交易类型对应
	 */
	@Deprecated
	public static final byte EMV_TRANS_CONSUME = 0x00;
	@Deprecated
	public static final byte EMV_TRANS_GOODS = 0x01;
	@Deprecated
	public static final byte EMV_TRANS_SERVICES = 0x02;
	@Deprecated
	public static final byte EMV_TRANS_CASH = 0x03;
	@Deprecated
	public static final byte EMV_TRANS_CASHBACK = 0x04;

	@Deprecated
	public static final byte EMV_TRANS_INQUIRY = 0x05;
	@Deprecated
	public static final byte EMV_TRANS_TRANFER = 0x06;
	@Deprecated
	public static final byte EMV_TRANS_ADMIN = 0x07;
	@Deprecated
	public static final byte EMV_TRANS_CASHDEPOSIT = 0x08;
	@Deprecated
	public static final byte EMV_TRANS_PAYMENT = 0x09; //还款

	/**
	 * 0x0A here, and 0x27 further down, are also the values of EmvApi.EMV_TRANS_PBOCLOG and
	 * EMV_TRANS_EC_LOADLOG, which are int result codes in that class.
	 */
	@Deprecated
	public static final byte EMV_TRANS_PBOCLOG = 0x0A;//UPBOC
	@Deprecated
	public static final byte EMV_TRANS_PREAUTH = 0x0C; // UPBOC预授权
    /**
     * EC Transaction Type
     */
	@Deprecated
	public static final byte EMV_TRANS_EC_BINDLOAD = 0x21;
	@Deprecated
	public static final byte EMV_TRANS_EC_NOBINDLOAD = 0x22;
	@Deprecated
	public static final byte EMV_TRANS_EC_CASHLOAD = 0x23;
	@Deprecated
	public static final byte EMV_TRANS_EC_UPLOAD =  0x24; 
	@Deprecated
	public static final byte EMV_TRANS_EC_INQUIRE_AMOUNT = 0x25;
    /* 现金圈存交易（电子现金充值）撤销 */
	@Deprecated
	public static final byte EMV_TRANS_EC_CASHLOAD_VOID = 0x26;
    /* 电子现金圈存日志 */ 
	@Deprecated
	public static final byte EMV_TRANS_EC_LOADLOG = 0x27;

    /**
     * Qpboc Transaction Type
     */
	@Deprecated
	public static final byte EMV_TRANS_RF_BINDLOAD = 0x31;
	@Deprecated
	public static final byte EMV_TRANS_RF_NOBINDLOAD = 0x32;
	@Deprecated
	public static final byte EMV_TRANS_RF_CASHLOAD = 0x33;
	@Deprecated
	public static final byte EMV_TRANS_RF_INQUIRE_AMOUNT = 0x34;
	@Deprecated
	public static final byte EMV_TRANS_RF_UPLOAD = 0x35;
	@Deprecated
	public static final byte EMV_TRANS_RF_CASHLOAD_VOID = 0x36;
	@Deprecated
	public static final byte EMV_TRANS_RF_UPTCARDINFO = 0x38;

	
	/**
	 * An unset field is 0, which is EMV_API_PROC_PBOC_FULL; likewise mTransType and mChannelType
	 * default to EMV_API_TRANS_TYPE_NORMAL and EMV_API_CHANNEL_FROM_ICC.
	 */
	public int  mProcType;          // <pboc类型 现在支持:完整的PBOC(含QPBOC)交易流程、快速PBOC交易流程
	public int  mTransType;			// 交易类型, EMV_API_TRANS_TYPE_*
	public int  mSeqNo;             // <序列号
	/**
	 * An amount of 12.34 in the main currency unit is passed as 1234.
	 */
	public long mTransAmt;          // <交易金额（单位为分）
	public long mCashbackAmt;       // <返现金额

	public byte[] mTransDate;       // <交易日期，格式YYMMDD
	public byte[] mTransTime;       // <交易时间，格式HHMMSS
	public byte  mTag9CValue;       // <交易类型(9C值)
	public boolean mIsSupportEC;    //终端是否支持电子现金

	public int mChannelType;        //EMV_API_CHANNEL_FORM_PICC or EMV_API_CHANNEL_FROM_ICC,非接or接触
	/**
	 * This switch, mIsPbocForceOnline and mIsSupportEC all default to false when left unset.
	 */
	public boolean mIsQpbocForceOnline;     //快速流程 转联机
	public int mQpbocExceptionT2;   //快速流程 异常恢复标记
	public boolean mIsPbocForceOnline;  	//完整流程/简化流程 转联机

	/**
	 * These five terminal fields repeat tags also held in EmvAid and EmvTermConfig; they stay null
	 * unless assigned, and terminal type is a byte array here rather than a byte or an int.
	 */
	public byte []mTransCurrCode;    //EMV parame TAG_TRMNL_TRAN_CURR_CODE_5F2A
	public byte []mTermCountryCode;  //EMV parame TAG_TRMNL_COUNTRY_CODE_9F1A
	public byte []mCap;              //EMV parame TAG_TRMNL_CAP_9F33
	public byte []mAddCap;           //EMV parame TAG_TRMNL_EXT_CAP_9F40
	public byte []mType;             //EMV parame TAG_TRMNL_TYPE_9F35

	public byte mSupportSM;          //EMV parame UPBOC 国密支持
	public byte []mIfdSerialNum;     //EMV parame UPBOC TAG_IFD_SERIAL_9F1E
}
