/*
 * Java face of a native EMV level 2 kernel: a static block loads the shared library when the class
 * is initialised, and every working method is native. The methods exchange the plain data classes
 * EmvAid, EmvCapk, EmvTermConfig, EmvStartProcessParam and EmvCardBlkData with that library. The
 * constants name int codes. Termination, errors, card-detection problems, cancellation, fallback
 * and most qPBOC exception codes are negative. Outcomes such as accept, denial and go-online are
 * non-negative, as are the two recover-success codes 0x16 and 0x17.
 */
package evretec.middleware.emvl2lib;

import java.io.File;

public class EmvApi {
    // 回调接口
    private EmvCallback mCallBack = null;

    // 回调接口
    private EmvDriverCallback mDriverCallBack = null;

    /**
     * emv 交易成功
     */
    public static final int EMV_TRANS_SUCCESS = 0x00;
    /**
     * emv 交易接受,
     */
    public static final int EMV_TRANS_ACCEPT = 0x01;
    /**
     * emv 交易拒绝,
     */
    public static final int EMV_TRANS_DENIAL = 0x02;
    /**
     * emv 交易请求联机,
     */
    public static final int EMV_TRANS_GOONLINE = 0x03;
    /**
     * emv 交易继续PBOC2Log，
     */
    public static final int EMV_TRANS_GOON_PBOC2LOG = 0x09;   
    
    /**
     * emv qpboc 交易接受,
     */
    public static final int EMV_TRANS_QPBOC_ACCEPT = 0x0D;
    /**
     * emv qpboc 交易拒绝,
     */
    public static final int EMV_TRANS_QPBOC_DENIAL = 0x0E;
    /**
     * emv qpboc 交易请求联机,
     */
    public static final int EMV_TRANS_QPBOC_GOONLINE = 0x0F;
    /**
     * emv 交易继续获取电子现金余额,
     */
    public static final int EMV_TRANS_EC_GOON_AMOUNT = 0x0C;
    /**
     * emv 交易继续获取电子现金余额,
     */
    public static final int EMV_TRANS_RF_GOON_AMOUNT = 0x11;

    /**
     * 交易不能继续
     */
    public static final int EMV_TRANS_TERMINATE = -0x01;    /* 交易终止 */
    /**
     * 参数错误
     */
    public static final int EMV_TRANS_PARA_ERR = -0x03;    /* 参数错误 */
    /**
     * 取消密码输入
     */
    public static final int EMV_TRANS_CANCEL_INPUT_PIN = -0x07; /* 取消密码输入 */

    /**
     * emv PICC智能卡检测到多卡
     */
    public static final int EMV_TRANS_MORECARD = -0x0B;    /* PICC智能卡检测到多卡 */
    /**
     * emv PICC智能卡检测无卡
     */
    public static final int EMV_TRANS_NOCARD = -0x0C;    /* PICC智能卡检测无卡 */
    /**
     * emv 交易取消
     */
    public static final int EMV_TRANS_CANCEL = -0x0D;    /* cancel trans */
    /**
     * emv PBOC交易回退 
     */
    public static final int EMV_TRANS_FALLBACK = -0x0E;    /* fallback trans */

    /**
     * qpboc交易步骤无法继续，允许恢复
     */
    public static final int EMV_TRANS_QPBOC_EXCPTION = -0x21;    /* QPBOC Exception */
    /**
     * The qPBOC exception codes run from -0x21 to -0x25, so they can be told apart by value from
     * the general failure codes between -0x01 and -0x0E.
     */
    public static final int EMV_TRANS_QPBOC_EXCPTION_AGAIN = -0x22;    /* qpboc异常，并尝试重新处理*/
    public static final int EMV_TRANS_QPBOC_EXCPTION_FAIL = -0x23;    /* qpboc异常恢复失败，请后续处理*/

    /**
     * QPBOC加密方式处理异常，恢复成功，转接触
     */
    public static final int EMV_TRANS_QPBOC_EXCEPTION_RECOVER_SUCCESS = 0x16;    /* QPBOC加密方式处理异常，恢复成功，转接触 */

    /**
     * qpboc 交易异常恢复成功，请联机处理
     */
    public static final int EMV_TRANS_QPBOC_EXCEPTION_RECOVER_SUCCESS_GO_ONLINE = 0x17;

    /**
     * qpboc 交易异常恢复成功，脱机拒绝
     */
    public static final int EMV_TRANS_QPBOC_EXCEPTION_RECOVER_SUCCESS_DENIAL = -0x24;

    /**
     * qpboc 恢复失败，手工处理
     */
    public static final int EMV_TRANS_QPBOC_EXCPTION_FAIL_EXIT= -0x25;



    /**
     * 联机处理失败
     */
    public static final int EMV_API_ONLINE_RESULT_FAIL = 0x00;
    /**
     * 联机处理成功后，交易接受
     */
    public static final int EMV_API_ONLINE_RESULT_ACCEPT = 0x01;
    /**
     * 联机处理成功后，交易拒绝
     */
    public static final int EMV_API_ONLINE_RESULT_DENIAL = 0x02;
    /**
     * 联机处理发卡行认证失败
     */
    public static final int EMV_API_ONLINE_RESULT_ISSREF = 0x03;

    /** UQPBOC - begin **/
    /**
     * UPBOC outUnsaves exception ,out PBOC balance log.
     */
    public static final int EMV_TRANS_PBOCLOG = 0x0A;
    /**
     * UPBOC EC load exception ,out load log.
     */
    public static final int EMV_TRANS_EC_LOADLOG = 0x27;
    /** UPBOC - end **/

    // 优先加载设备目录中的内核库，否则使用系统库
    static {
        // System.load needs this absolute file path. System.loadLibrary below resolves the name
        // emvL2 through the platform's library search path. If loading fails, UnsatisfiedLinkError
        // is thrown during class initialisation and none of the native methods can be used.
        if (new File("/data/cloudpossdk/libemvL2.so").exists()) {
            System.load("/data/cloudpossdk/libemvL2.so");
        } else {
            System.loadLibrary("emvL2");
        }
    }

    /**
     * Both callbacks go into private fields with no getters. The driver callback can be supplied
     * only through a constructor, while the EmvCallback can also be replaced later with
     * setCallback.
     */
    public EmvApi(EmvCallback callback, EmvDriverCallback driverCallback) {
        mCallBack = callback;
        mDriverCallBack = driverCallback;
    }

    /**
     * mCallBack stays null until setCallback supplies one.
     */
    public EmvApi(EmvDriverCallback driverCallback) {
        mCallBack = null;
        mDriverCallBack = driverCallback;
    }

    public void setCallback(EmvCallback callback) {
        mCallBack = callback;
    }

    public native int init(byte[] coreVer);

    public native int startProcess(EmvStartProcessParam startProcParam);

    /**
     * The EMV_API_ONLINE_RESULT_* constants share the values 0 to 3 with EMV_TRANS_SUCCESS through
     * EMV_TRANS_GOONLINE, so the meaning of a bare int depends on which of the two sets it came
     * from.
     */
    public native int onlineProcess(int onlineResult, byte[] authRespCode);

    /**
     * 获取内核中指定标签的数据
     */
    public native byte[] getKernelData(int[] tags, int tagNum);

    /**
     * Writes one tag per call, whereas getKernelData reads several tags at once and takes its
     * count tagNum separately from the length of the tags array.
     */
    public native int setKernelData(int tag, byte[] tagValue);

    public native int clearAids();

    /**
     * addAid takes the same EmvAid type that readFirstAid, readNextAid and getAid return; addCapk
     * likewise shares the EmvCapk type with readFirstCapk, readNextCapk and getCapk.
     */
    public native int addAid(EmvAid emvAid);

    public native int clearCapk();

    public native int addCapk(EmvCapk emvCAPK);

    public native long getECBalance(boolean isECTermSupport);

    public native byte[] getCurrencyCode(boolean isQPBOC);

    public native int startGetIccLog(int forceIsExpCard);

    public native byte[] readIccLog(int forceIsExpCard, int logType);

    public native EmvAid readFirstAid();

    public native EmvAid readNextAid();

    public native EmvCapk readFirstCapk();

    public native EmvCapk readNextCapk();

    /**
     * 重置交易流程
     */
    public native void restProcess();

    public native byte[] getDataFromIcc(int tag);
    
    /**
     * 获取应用数量
     */
    public native int getAidsNum();

    /**
     * 获取公钥数量
     */
    public native int getCapksNum();

    /**
     * 根据索引获取应用
     */
    public native EmvAid getAid(int index);

    /**
     * 根据索引获取公钥
     */
    public native EmvCapk getCapk(int index);

    /**
     * 根据RID和Index删除指定的公钥
     */
    public native int deleteCapk(byte[] Rid, int index);

    /**
     * 根据AppName删除指定的应用
     */
    public native int deleteAid(byte[] appName);

    public native EmvTermConfig getTermConfig();

    /**
     * getTermConfig returns an EmvTermConfig and setTermConfig takes one, so a configuration can
     * be read, changed through its setters and passed back.
     */
    public native void setTermConfig(EmvTermConfig termConfig);

    public native String getKernelVersion();
    
    public native void setDebugFlag(byte showDebugLog);
    /**
     * UQPBOC exception deal 
     */
    public native int qPBOCExceptionDeal(EmvStartProcessParam param);

    /**
     * UQPBOC exception record clear
     */
    public native int qPBOCExceptionRecClear();
    
    
    /***
     * 添加卡号黑名单
     */
    public native int addCardBlk(EmvCardBlkData cardBlk);
    
    /***
     * 删除卡号黑名单中的卡号
     */
    public native int delCardBlk(EmvCardBlkData cardBlk);
    
    /***
     * 读取卡号黑名单
     */
    public native EmvCardBlkData[] readCardBlk();
}
