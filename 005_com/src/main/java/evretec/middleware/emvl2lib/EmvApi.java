package evretec.middleware.emvl2lib;

public class EmvApi {

	/////////////////////////////////////////////////////////////////
	// 加载库
	/////////////////////////////////////////////////////////////////
	static {
		// Loaded once when the class is first used; if the library is missing, class init fails
		// and no native method can be called.
		System.loadLibrary("emvL2");
	}

	// 内核交互过程中的回调接口
	private EmvCallback mCallBack = null;

	// 中间件交互过程中的回调接口（取卡、取交易过程操作、取用户操作等）
	private EmvDriverCallback mDriverCallBack = null;

	/**
	 功能：构造函数
	 参数：
	 @mCallBack : 内核交互回调
	 @mDriverCallBack : 驱动回调
	 返回值：无
	 */
	public EmvApi(EmvCallback mCallBack, EmvDriverCallback mDriverCallBack) {
		this.mCallBack = mCallBack;
		this.mDriverCallBack = mDriverCallBack;
	}

	/**
	 功能：构造函数
	 参数：
	 @mDriverCallBack : 驱动回调
	 返回值：无
	 */
	public EmvApi(EmvDriverCallback mDriverCallBack) {
		this.mCallBack = null;
		this.mDriverCallBack = mDriverCallBack;
	}

	/**
	 功能：设置内核交互回调接口
	 */
	public void setCallback(EmvCallback mCallBack) {
		this.mCallBack = mCallBack;
	}

	/////////////////////////////////////////////////////////////////
	// Native函数接口 开始
	/////////////////////////////////////////////////////////////////

	// -------------------------------------------------- ------------
	// 初始化模块
	// -------------------------------------------------- ------------

	/**
	 * 功能：初始化
	 * 描述：用户须保证emv_init被执行完成后才调用其他函数
	 * 参数：
	 *    @dekviSn: 装备唯一编号
	 * 返回值：
	 *     int : EMV_CB_OK、EMV_CB_FAIL、EMV_CB_PARA_ERR
	 */
	public native int init(byte mDekviSn[]);

	/**
	 * 功能：开始启动流程
	 * 参数：
	 *    @mParam : 参数
	 * 返回值：
	 *     int : 返回结果码
	 */
	public native int startProcess(EmvStartProcessParam mParam);

	/**
	 * 功能：联机响应
	 * 参数：
	 *    @mErrcode : 错误代码
	 *    @mRespcode : 响应代码 2字节
	 * 返回值：
	 *     int : 返回结果码
	 */
	public native int onlineProcess(int mErrcode,byte mRespcode[]);

	/**
	 * 功能：获取指定tag内核数据
	 * 参数：
	 *    @mTags[] : 指定tag数据
	 *    @mTagsNum : 指定tag数据数量
	 * 返回值：
	 *     byte[] : 返回结果码
	 */
	public native byte[] getKernelData(int mTags[], int mTagsNum);

	/**
	 * 功能：设置内核参数
	 * 参数：
	 *    @mTagName : 指定tag数据
	 *    @mTagValue : 指定tag数据数量
	 * 返回值：
	 *     int : EMV_CB_PARAMETER_ERROR参数错误、EMV_CB_OK设置成功
	 */
	public native int setKernelData(int mTagName, byte[] mTagValue);

	// -------------------------------------------------- ------------
	// AID操作
	// -------------------------------------------------- ------------

	/**
	 * 功能：清空AID
	 * 参数：无
	 * 返回值：
	 */
	public native int clearAids() ;

	/**
	 * 功能：添加AID
	 * 参数：
	 *    @mAid : 指定AID对象
	 * 返回值：
	 *     int : 添加结果
	 */
	public native int addAid(EmvAid mAid);

	// -------------------------------------------------- ------------
	// CAPK操作
	// -------------------------------------------------- ------------

	/**
	 * 功能：清空CAPK
	 * 参数：无
	 * 返回值：
	 */
	public native int clearCapk() ;

	/**
	 * 功能：添加CAPK
	 * 参数：
	 *    @mCapk : 指定CAPK对象
	 * 返回值：
	 *     int : 添加结果
	 */
	public native int addCapk(EmvCapk mCapk);

	// -------------------------------------------------- ------------
	// 电子现金相关
	// -------------------------------------------------- ------------

	/**
	 * 功能：获取电子现金余额
	 * 参数：
	 *    @mBeforeGAC : 是否在GAC之前
	 * 返回值：
	 *     long : 金额
	 */
	public native long getECBalance(boolean mBeforeGAC);
	/**
	 * Takes the same before-GAC flag as getECBalance.
	 */
	public native byte[] getCurrencyCode(boolean umBeforeGAC);

	// -------------------------------------------------- ------------
	// 日志相关
	// -------------------------------------------------- ------------

	/**
	 * 功能：开始读取卡日志
	 * 参数：
	 *    @mLogType : 日志类型
	 * 返回值：
	 *     int : 大于等于0 记录数，小于0错误
	 */
	public native int startGetIccLog(int mLogType);

	/**
	 * 功能：读取卡日志
	 * 参数：
	 *    @mLogType : 日志类型
	 *    @mNum : 数量
	 * 返回值：
	 *     byte[] : 数据
	 */
	public native byte[] readIccLog(int mLogType, int mNum);
	
	
	// -------------------------------------------------- ------------
	// 遍历AID与CAPK
	// -------------------------------------------------- ------------

	/**
	 * 功能：获取第一个AID
	 * 返回值：
	 *     EmvAid : AID
	 */	
	public native EmvAid readFirstAid();
	
	/**
	 * 功能：获取下一个AID
	 * 返回值：
	 *     EmvAid : AID
	 */	
	public native EmvAid readNextAid();
	
	/**
	 * 功能：获取第一个CAPK
	 * 返回值：
	 *     EmvCapk : CAPK
	 */	
	public native EmvCapk readFirstCapk();
	
	/**
	 * 功能：获取下一个CAPK
	 * 返回值：
	 *     EmvCapk : CAPK
	 */	
	public native EmvCapk readNextCapk();
	
	/**
	 * 功能：复位
	 * 说明：复位所有缓存，所有交易都终止
	 * 返回值：无
	 */
	public native void restProcess();

	/**
	 * 功能：从IC卡获取指定tag的数据
	 * 参数：
	 *    @mTag : tag
	 * 返回值：
	 *     byte[] : 数据
	 */	
	public native byte[] getDataFromIcc(int mTag);
	/**
	 * Index-based reads go alongside the first/next walk over the same AID and CAPK lists.
	 */
	public native int getAidsNum();	
	public native EmvAid getAid(int mIndex);	
	public native int getCapksNum();	
	public native EmvCapk getCapk(int mIndex);	

	public native int deleteAid(byte[] mAid);
	/**
	 * A CAPK is found by its RID together with its key index.
	 */
	public native int deleteCapk(byte[] mRid,int mPkIndex);

	// -------------------------------------------------- ------------
	// 终端交易配置
	// -------------------------------------------------- ------------

	/**
	 * 功能：获取终端配置
	 * 返回值：
	 *     EmvTermConfig : 配置对象
	 */
	public native EmvTermConfig getTermConfig();

	/**
	 * 功能：设置终端配置
	 * 参数：
	 *    @mTermConfig : 配置对象 
	 * 返回值：无
	 */
	public native void setTermConfig(EmvTermConfig mTermConfig);

	// -------------------------------------------------- ------------
	// 其他函数
	// -------------------------------------------------- ------------

	/**
	 功能：获取内核版本信息
	 返回值：
	 String 内核版本
	 */
	public native String getKernelVersion();

	/**
	 * 功能：调试打开或关闭
	 * 参数：
	 *    @mDebugFlag : 标志
	 * 返回值：无
	 */
	public native void setDebugFlag(byte mDebugFlag);


	/////////////////////////////////////////////////////////////////
	// Native函数接口 结束
	/////////////////////////////////////////////////////////////////


	/////////////////////////////////////////////////////////////////
	// 交易中间返回值定义
	/////////////////////////////////////////////////////////////////
	public static final int EMV_TRANS_SUCCESS = 0;
	public static final int EMV_TRANS_ACCEPT = 1;
	public static final int EMV_TRANS_DENIAL = 2;
	public static final int EMV_TRANS_GOONLINE = 3;
	/**
	 * Returned when the PBOC log read should go on; 10 below names the log type itself.
	 */
	public static final int EMV_TRANS_GOON_PBOC2LOG = 9;				//继续读取PBOC流水日志
	public static final int EMV_TRANS_QPBOC_ACCEPT = 13;			//QPBOC批准
	public static final int EMV_TRANS_QPBOC_DENIAL = 14;			//QPBOC拒绝
	public static final int EMV_TRANS_QPBOC_GOONLINE = 15;		//QPBOC也联机
	/**
	 * EC and RF amount-over codes are distinct numbers, 12 and 17, with the same meaning text.
	 */
	public static final int EMV_TRANS_EC_GOON_AMOUNT = 12;		//金额超过电子现金消费金额
	public static final int EMV_TRANS_RF_GOON_AMOUNT = 17;		//金额超过电子现金消费金额

	public static final int EMV_TRANS_TERMINATE = -1;
	public static final int EMV_TRANS_PARA_ERR = -3;					//不合法的调用
	public static final int EMV_TRANS_CANCEL_INPUT_PIN = -7;	//取消
	public static final int EMV_TRANS_MORECARD = -11; //多卡
	public static final int EMV_TRANS_NOCARD = -12; 		//卡移开
	public static final int EMV_TRANS_CANCEL = -13;     //取消
	public static final int EMV_TRANS_FALLBACK = -14;		//fallback

	public static final int EMV_TRANS_QPBOC_EXCPTION			= -33;		//QPBOC异常
	public static final int EMV_TRANS_QPBOC_EXCPTION_AGAIN			= -34;	//QPBOC异常
	public static final int EMV_TRANS_QPBOC_EXCPTION_FAIL			= -35;	//QPBOC异常
	public static final int EMV_TRANS_QPBOC_EXCEPTION_RECOVER_SUCCESS_DENIAL		= -36;	//QPBOC异常
	public static final int EMV_TRANS_QPBOC_EXCPTION_FAIL_EXIT			= -37;

	//联机应答
	public static final int EMV_API_ONLINE_RESULT_FAIL = 0;
	public static final int EMV_API_ONLINE_RESULT_ACCEPT = 1;
	public static final int EMV_API_ONLINE_RESULT_DENIAL = 2;
	public static final int EMV_API_ONLINE_RESULT_ISSREF = 3;

	//日志状态
	public static final int EMV_TRANS_PBOCLOG = 10;			//PBOC流水日志
	public static final int EMV_TRANS_EC_LOADLOG = 39;	//电子现金圈存日志

}
