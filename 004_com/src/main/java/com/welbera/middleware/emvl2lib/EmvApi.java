package com.welbera.middleware.emvl2lib;

import com.welbera.smartposapi.emv2.NativeEmvDriverCallback;

import evretec.middleware.emvl2lib.EmvStartProcessParam;

import java.io.File;

/**
 * <p>Title:  EMV L2算法库</p>
 */
public class EmvApi {

    static {
        // 优先加载外部目录下的 so，均不存在时加载内置库
        File emvFile = new File("/data/cloudpossdk/libemvL2.so");
        // The external file wins whenever it exists. exists() does not prove the file will load,
        // and if System.load fails it throws UnsatisfiedLinkError without falling back to the
        // bundled library.
        if (emvFile.exists()) {
            System.load("/data/cloudpossdk/libemvL2.so");
        } else {
            // This resolves to libemv.so on the app's native library path. A load error here fails
            // class initialization, so every later use of EmvApi throws NoClassDefFoundError.
            System.loadLibrary("emv");
        }
    }

    /**
     * mCallBack and vi218ModeCallBack may be null. The driver-only constructor leaves mCallBack
     * null, and the 218 callback stays null until set218ModeCallback is called.
     */
    private EmvCallback mCallBack = null;
    private NativeEmvDriverCallback mDriverCallBack = null;
    private Vi218ModeCallBack vi218ModeCallBack = null;

    /**
     * 构造函数
     * @param callback      回调函数
     * @param driverCallBack    驱动回调函数
     */
    public EmvApi(EmvCallback callback, NativeEmvDriverCallback driverCallBack) {
        mCallBack = callback;
        mDriverCallBack = driverCallBack;
    }

    /**
     * 构造函数
     * @param driverCallBack    驱动回调函数
     */
    public EmvApi(NativeEmvDriverCallback driverCallBack) {
        // Without an EmvCallback, the instance runs with a null mCallBack until setCallback
        // supplies one.
        mCallBack = null;
        mDriverCallBack = driverCallBack;
    }

    /**
     * 设置回调函数
     * @param callback      回调函数
     */
    public void setCallback(EmvCallback callback) {
        // The callback can be replaced or cleared at any time. The field is not volatile and the
        // write is not synchronized, so a change made on another thread has no visibility
        // guarantee.
        mCallBack = callback;
    }

    /**
     * 设置218模式回调
     * @param callback 回调
     */
    public void set218ModeCallback(Vi218ModeCallBack callback) {
        vi218ModeCallBack = callback;
    }

    /**
     * 算法库初始化
     *
     * @param merchantdata 商户信息数据
     * @param face         路由面板
     * @return 0：成功 其它：失败
     */
    public native int init(byte[] merchantdata, int face);

    /**
     * 开始交易
     *
     * @param emvStartProcessParam 开始交易参数
     * @return 返回种类或者错误码
     */
    public native int startProcess(EmvStartProcessParam emvStartProcessParam);

    /**
     * 联机后处理
     *
     * @param issuerData 发卡行数据 tlv格式
     * @param issuerField55 联机交易发送的55域
     * @return 0：成功 其它：失败
     */
    public native int onlineProcess(byte[] issuerData, byte[] issuerField55);

    /**
     * 初始化Flash
     */
    public native void initFlash();

    /**
     * 清除所有参数
     *
     * @return 0：成功 其它：失败
     */
    public native int resetAllParam();

    /**
     * 获取EMV内核数据
     *
     * @param param     需要获取的tag列表
     * @param len       tag个数
     * @return 获取到的数据
     */
    public native byte[] getKernelData(int[] param, int len);

    /**
     * 设置EMV内核数据
     *
     * @param tag       内核的tag
     * @param Value     需要设置的值
     * @return 结果码
     */
    public native int setKernelData(int tag, byte[] Value);


    /**
     * 清除所有Aid
     *
     * @return 0：成功 其它：失败
     */
    public native int clearAids();

    /**
     * 添加Aid
     *
     * @param emvAid Aid结构
     * @return 0：成功 其它：失败
     */
    public native int addAid(EmvAid emvAid);

    /**
     * 添加Aid
     *
     * @param aid Aid结构
     * @param type 添加方式
     * @return 0：成功 其它：失败
     */
    public native int addAidByType(EmvAid aid, int type);

    /**
     * 清除所有Ca公钥
     *
     * @return 0：成功 其它：失败
     */
    public native int clearCapk();

    /**
     * 添加Ca公钥
     *
     * @param emvCapk Ca公钥结构
     * @return 0：成功 其它：失败
     */
    public native int addCapk(EmvCapk emvCapk, EmvRsaPubkey revPubkey);

    /**
     * 获取电子现金信息
     *
     * @param canOnline 是否联机后
     * @return 返回电子现金金额
     */
    public native long getECBalance(boolean canOnline);

    /**
     * 获取交易货币代码
     *
     * @param canOnline 是否联机后
     * @return 返回交易货币代码
     */
    public native byte[] getCurrencyCode(boolean canOnline);

    /**
     * 读取ICC日志之前，调用该函数锁定日志
     *
     * @param recType 日志类型
     * @return 0：成功 其它：失败
     */
    public native int startGetIccLog(int recType);

    /**
     * 读取日志参数值
     *
     * @param tagCnt 字段
     * @param format 数据格式
     * @return 日志数据
     */
    public native byte[] readIccLog(int tagCnt, int format);

    /**
     * 读取第一个AID
     *
     * @return 返回第一个AID相关
     */
    public native EmvAid readFirstAid();

    /**
     * 读取下一个AID
     *
     * @return 返回下一个AID相关
     */
    public native EmvAid readNextAid();

    /**
     * 读取第一个Capk
     *
     * @return 返回第一个Capk相关
     */
    public native EmvCapk readFirstCapk();

    /**
     * 读取下一个Capk
     *
     * @return 返回下一个Capk相关
     */
    public native EmvCapk readNextCapk();


    /**
     * 内部结束流程
     */
    public native void restProcess();


    /**
     * 从ICC读卡定义的数据
     *
     * @param tag 需要读取的tag
     * @return 数据
     */
    public native byte[] getDataFromIcc(int tag);


    public native int getAidsNum(int cardtype);

    public native EmvAid getAid(int aidIndex);

    public native int getCapksNum();

    public native EmvCapk getCapk(int capkIndex);

    public native int deleteAid(byte[] aid);

    /**
     * A CA public key is identified by its RID together with its index, so both are needed to
     * delete one.
     */
    public native int deleteCapk(byte[] rid, int index);

    // 终端配置相关
    public native EmvTermConfig getTermConfig();

    public native void setTermConfig(EmvTermConfig termConfig);

    public native int resetTermConfig();

    // 其他接口
    public native String getKernelVersion();

    public native void setDebugFlag(byte bDebugFlag);

    public native int qPBOCExceptionDeal(EmvStartProcessParam emvStartProcessParam);

    public native int qPBOCExceptionRecClear();

    /**
     * 单独设置emvCore层的数据
     * @param tag 内核需要设置的tag
     * @param value 内核需要设置的值
     */
    public native void setCoreData(int tag, byte[] value);

    /**
     * EMV测试接口
     *
     * @return 0：成功 其它：失败
     */
    public native int emvTest();

    /**
     * SDK相关测试接口
     */
    public native void SDK_Test();

    /**
     * EMV测试 函数
     *
     * @param bCmdBuf 命令
     * @return 返回数据
     */
    public native byte[] doCommand(byte[] bCmdBuf);

    /**
     * 设置Pos Entry Mode
     *
     * @param POSEntryMode Pos Entry Mode
     */
    public native void setStartTransFiled55P1(byte POSEntryMode);

    /**
     * VI 218 mode init Flash
     */
    public native void Vi218_InitFlash();

    /**
     * 配置Rupay服务参数
     * @param rupayConfig rupayConfig
     * @param prmTable prmTable
     * @return 配置是否成功
     */
    public native int setRupayServiceConfig(RupayServiceConfig rupayConfig, RupayPRMacqNonLegacy[] prmTable);

    /**
     * 读取Rupay服务参数
     * @return rupayConfig
     */
    public native RupayServiceConfig getRupayServiceConfig();

    /**
     * I80非接第二次挥卡处理
     * @return 错误码
     */
    public native int I80_EMV_SecondTap();

}
