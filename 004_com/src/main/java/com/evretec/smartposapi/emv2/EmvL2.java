/*
 * Runs EMV card transactions through two kernels behind one shared instance: EmvApi handles cards
 * in the contact slot, and ClssKernel handles contactless cards. Configuration calls such as AIDs,
 * CAPKs and terminal settings go to both kernels; the contactless kernel gets its lists through
 * files under the app's files directory. Each startProcess call first asks Icc which slot holds a
 * card and then drives the matching kernel. Kernel callbacks become prompts to the app: the
 * asynchronous bridge parks the kernel thread on volatile step flags until the app answers or a
 * Timer sets isTimeout. getInstance and then init must run before most calls succeed.
 */
package com.evretec.smartposapi.emv2;

import android.content.Context;
import android.util.Log;

import com.lordador.ClssKernel;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;
import com.lordador.ClssKernelCallback;
import com.lordador.clsskernel.ClssDRLData;
import com.lordador.clsskernel.ClssKernelResult;
import com.lordador.clsskernel.ClssProcessTypeInfo;
import com.lordador.clsskernel.ClssTermParam;
import com.lordador.clsskernel.ClssTransParam;
import com.evretec.command.emv.emvl2.CmdEMVL2;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.gmalgorithm.Dukpt;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.DateUtil;
import com.evretec.utils.HexDump;
import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvApi;
import evretec.middleware.emvl2lib.EmvCallback;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvCardBlkData;
import evretec.middleware.emvl2lib.EmvDriverCallback;
import evretec.middleware.emvl2lib.EmvRsaPubkey;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.EmvTermConfig;
import evretec.middleware.emvl2lib.emvl2convert.AidParamConvert;
import evretec.middleware.emvl2lib.emvl2convert.AidParamPacket;
import evretec.middleware.emvl2lib.emvl2convert.CapkConvert;
import evretec.middleware.emvl2lib.emvl2convert.CapkPacket;
import evretec.middleware.tlv.Tlv;

/**
 * Transaction state lives in instance fields of the single instance: step flags, selections, the
 * timer and the registered callbacks. A second startProcess therefore replaces the callbacks and
 * state that the first one was using.
 */
public class EmvL2 {
    private static final String TAG = "EmvL2";

    /**
     * The app calls onGetPin with a result code and the PIN data. The bridge stores both and sets
     * stepGetPin, which releases the kernel thread waiting in its poll loop.
     */
    public interface GetPinHandler {
        void onGetPin(int pinResult, byte[] pinDataOut);
    }

    /**
     * Each select value passed to onPanConfirm is handed back unchanged to the kernel as the
     * return value of panConfirm.
     */
    public interface PanConfirmHandler {
        void onPanConfirm(int result);
    }

    /**
     * selectedIndex becomes the return value of aidSelect; -1 is what the kernel gets if the app
     * never answers before the timeout.
     */
    public interface AidSelectHandler {
        void onAidSelect(int selectedIndex);
    }

    /**
     * signal is stored as termRiskManagerAmount and panBlack as termRiskManagerInBlack, and the
     * two are returned to the kernel together in an EmvRiskManageResult.
     */
    public interface TermRiskManageHandler {
        void onTermRiskManager(long signal, int panBlack);
    }

    public interface IssuerReferenceHandler {
        void onIssuerReference(int result);
    }

    public interface AccountTypeSelectHandler {
        void onAccountType(int accountType);
    }

    public interface CertConfirmHandler {
        void onCertConfirm(int result);
    }

    public interface LcdMsgHandler {
        void onLcdMsg(int result);
    }

    public interface ConfirmEcHandler {
        void onConfirmEc(int result);
    }

    /**
     * transType replaces the transaction type that the kernel proposed; when there is no answer
     * the proposed type stands.
     */
    public interface ConfirmTransTypeHandler {
        void onConfirmTransType(int transType);
    }

    /**
     * Returned by configuration calls made before init() has succeeded. It is also reported
     * through processResult when the contactless kernel fails to initialise.
     */
    private static final int ERROR_UNINITIALIZED = -33;

    /**
     * Static because the instance field initialisers for the config file paths read it while the
     * instance is being built. getInstance therefore assigns it before it constructs the object.
     */
    private static Context mContext = null;

    /**
     * EMV进程
     */
    private ProcessThread mProcessThread = null;
    /**
     * Passed to EmvApi.init as GBK-encoded bytes. Every getInstance call overwrites it, including
     * the internal calls that pass mContext.getPackageName().
     */
    private static String mPackageName = null;

    //==============================================================================================

    // EMV API
    private static EmvApi mEmvApi = null;
    /**
     * Built once under the class lock with double-checked locking; later getInstance calls only
     * refresh the context and package name.
     */
    private static EmvL2 self = null;
    /**
     * Becomes true only when EmvApi.init returns 0. Contactless calls such as addDrl and the
     * contactless branch of startProcess do not consult it.
     */
    private static boolean init = false;

    /**
     * Created together with the instance and initialised again in every contactless startProcess
     * with the file paths below and clssKernelCallback.
     */
    private static ClssKernel clssKernel;
    /**
     * The contactless kernel keeps its AID, CAPK, CRL, card blacklist and DRL data in these files.
     * Every add or clear call passes the file path, and clssKernel.init reads the files back at
     * the start of each contactless transaction.
     */
    private String aidFile = mContext.getFilesDir() + "/aid.cfg";
    private String capkFile = mContext.getFilesDir() + "/capk.cfg";
    private String crlFile = mContext.getFilesDir() + "/crl.cfg";
    private String cardBlkFile = mContext.getFilesDir() + "/cardBlk.cfg";
    private String drlFile = mContext.getFilesDir() + "/drl.cfg";

    /**
     * Set by the contact branch of startProcess just before ProcessThread or the synchronous path
     * reads it in startProcess(int).
     */
    private EmvStartProcessParam processParam = null;
    private SyncEmvCallback mSyncEmvCallback = null;
    private AsyncEmvCallback mAsyncEmvCallback = null;

    /**
     * Bridges that EmvApi calls during a contact transaction. A new one is created and registered
     * on every start, so prompts go to the callback passed most recently.
     */
    private InserAsyncEmvCallback mInserAsyncEmvCallback = null;
    private InserSyncEmvCallback mInserSyncEmvCallback = null;

    /**
     * Tells startProcess(int) which app callback receives the final result and whether the online
     * step is handled inline.
     */
    private final int SYNC_TYPE_SYNC = 1;
    private final int SYNC_TYPE_ASYNC = 2;
    //--------------------------------------------------------------------获取pin
    private volatile boolean stepGetPin = false;
    /**
     * Stays -1 (failure) unless a handler answers; the contactless getPIN sets it to -3 when its
     * timer fires first.
     */
    private int getPinTag = -1;
    private byte[] getPinResult = null;
    /**
     * Filled from tag 5A just before each PIN prompt and kept until clearPanOfPinPad, so it can
     * belong to an earlier card.
     */
    private String mPan = null; //获取pan

    //--------------------------------------------------------------------选择发卡行
    private int issuerReferenceSelect = -1;
    private volatile boolean stepIssuerReference = false;

    //--------------------------------------------------------------------timetout
    private volatile boolean isTimeout = false;
    /**
     * Each prompt creates a new Timer, and handlers compare against the one captured when their
     * prompt began. An answer that arrives after a later prompt has replaced the timer is
     * therefore dropped.
     */
    private Timer timer = null;
    private TimeoutTask timeoutTask = null;

    //--------------------------------------------------------------------账户类型选择
    private int accountTypeSelect = -1;
    private volatile boolean stepAccountType = false;

    //--------------------------------------------------------------------证件号确认
    private int certConfirmSelect = -1;
    private volatile boolean stepCertConfirm = false;

    //--------------------------------------------------------------------应用选择
    private int aidSelect = -1;
    private volatile boolean stepAidSelect = false;

    //--------------------------------------------------------------------yesorno
    private int lcdMsgSelect = -1;
    private volatile boolean stepLcdMsg = false;

    //--------------------------------------------------------------------终端风险管理
    private long termRiskManagerAmount = 0;
    private int termRiskManagerInBlack = -1;
    private volatile boolean stepTermRiskManager = false;

    //--------------------------------------------------------------------卡号确认
    private volatile boolean stepPanConfirm = false;
    private int panConfirmSelect = -1;

    //--------------------------------------------------------------------confirm
    private int confirmSelect = -1;
    private volatile boolean stepConfirmEC = false;

    //--------------------------------------------------------------------交易类型确认
    private int confirmTransType = -1;
    private volatile boolean stepConfirmTransType = false;

    /**
     * 0:EMV
     * 1:非接
     */
    private int sdkType = -1;

    //==============================================================================================

    /**
     * 存放EMV的LOG数据的容器
     */
    private List<byte[]> logsList = new ArrayList<>();

    /**
     * 保存的LOG的类型
     */
    private int logType = 0;
    /**
     * Private so instances come only from getInstance.
     */
    private EmvL2() {
    }

    /**
     * 获取EmvL2实例
     *
     * @return
     */
    public static EmvL2 getInstance(Context context, String packageName) {
        // Assigned on every call, even when the instance already exists. The field initialisers
        // and the PIN callbacks read this context.
        mContext = context;
        mPackageName = packageName;
        if (self == null) {
            synchronized (EmvL2.class) {
                if (self == null) {
                    self = new EmvL2();
                    init = false;
                    //init EMV
                    mEmvApi = new EmvApi(new BaseEmvCallBack());
                    clssKernel = new ClssKernel();
                }
            }
        }
        return self;
    }

    /**
     * 初始化EMV
     *
     * @return
     */
    public int init() {
        // Hands the package name to the contact kernel; any non-zero result is reported as -1 and
        // leaves init false.
        Log.d(TAG, "init");
        int ret_o = mEmvApi.init(StringUtil.str2bytesGBK(mPackageName));
        if (ret_o == 0) {
            init = true;
            return 0;
        }
        return -1;
    }

    /**
     * Given to clssKernel.init for contactless transactions. Its methods run on whatever thread
     * called startFlow, which they block while waiting for the app.
     */
    public ClssKernelCallback clssKernelCallback = new ClssKernelCallback() {

        /**
         * 获取PIN
         *
         * @return -1 获取PIN失败、0 获取PIN成功、 -3 获取PIN超时、其他获取PIN失败
         */
        @Override
        public int getPIN() {
            // Reset before prompting so a stale answer from an earlier PIN request cannot be
            // returned.
            stepGetPin = false;
            getPinTag = -1;
            getPinResult = null;

            // With no asynchronous callback (the synchronous path) nothing is asked and -1 is
            // returned at once.
            if (mAsyncEmvCallback != null) {
                // The wait is a fixed 60 seconds here; the other prompts use the configurable
                // times at the end of the class.
                setTimeoutTask(60);
                mAsyncEmvCallback.getPin(0, 0, new GetPinHandler() {
                    @Override
                    public void onGetPin(int ret, byte[] result) {
                        getPinTag = ret;
                        getPinResult = result;
                        stepGetPin = true;
                    }
                });
                // Polls every 100 ms. If the timer fires before the app answers, the result
                // becomes -3 and any PIN data already stored is ignored by the caller of this
                // method.
                while (!stepGetPin) {
                    if(isTimeout){
                        getPinTag = -3;
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return getPinTag;
        }

        /**
         * 卡号确认
         *
         * @param pan 卡号
         * @return 0--成功 -1 --失败
         */
        @Override
        public int panConfirm(String pan) {
            // The card number arrives as a digit string and is packed by StringToBytes before it
            // goes to the app. For example, "1234567" is padded to "1234567F" and becomes the
            // bytes 12 34 56 7F.
            Log.d(TAG, "panConfirm");
            stepPanConfirm = false;
            panConfirmSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(panConfirmTime);
                // Captured so the handler can tell whether its own prompt is still the current
                // one.
                final Timer promptTimer = timer;
                mAsyncEmvCallback.panCofirm(StringToBytes(pan), new PanConfirmHandler() {
                    @Override
                    public void onPanConfirm(int select) {
                        // A late answer to a prompt whose timer was already replaced is ignored,
                        // so it cannot overwrite a newer selection.
                        if (timer != promptTimer) {
                            return;
                        }
                        panConfirmSelect = select;
                        // Cancelling the timer stops TimeoutTask from firing, so isTimeout stays
                        // false for the loop below.
                        timer.cancel();
                        timer = null;
                        stepPanConfirm = true;
                    }
                });
                // Ends on an answer or a timeout; on a timeout panConfirmSelect is still -1.
                while (!isTimeout && !stepPanConfirm) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return panConfirmSelect;
        }

    };

    /**
     * 清空AID列表
     *
     * @return
     */
    public int clearAids() {
        Log.d(TAG, "clearAids()");
        if (!init)
            return ERROR_UNINITIALIZED;

        // Contact kernel list; the contactless list lives in the aid file cleared on the next
        // line.
        int ret_o = mEmvApi.clearAids();
        int ret_n = clssKernel.clearAIDs(aidFile);
        if (ret_o == 0 && ret_n == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * 添加AIDS到列表中
     *
     * @param aids AIDs数组,每个对象为tlv格式的AID dataobject
     * @return
     */
    public int addAids(String[] aids) {
        Log.d(TAG, "addAids(String[] aids)");
        if (aids != null)
            Log.d(TAG, "aids.length:" + aids.length + "  aids:" + Arrays.toString(aids));
        if (!init)
            return ERROR_UNINITIALIZED;

        int ret_o = -1;
        int ret_n = -1;
        if (aids == null)
            return -2;

        AidParamConvert aidParamConvert = null;
        for (int i = 0; i < aids.length; i++) {
            aidParamConvert = new AidParamConvert(aids[i]);
            EmvAid emvAid = aidParamConvert.getData();
            ret_o = getEmvApi().addAid(emvAid);
            if (ret_o != 0) {
                break;
            }
            ret_n = clssKernel.addAID(aidFile, aids[i]);
            if (ret_n != 0)
                break;
        }

        if (ret_o == 0 && ret_n == 0) {
            return 0;
        }

        return -1;
    }

    /**
     * 添加AIDS到列表中
     *
     * @param aids AIDs数组
     * @return
     */
    public int addAids(EmvAid[] aids) {
        Log.d(TAG, "addAids(EmvAid[] aids)");
        if (!init)
            return ERROR_UNINITIALIZED;

        int ret_o = -1;
        int ret_n = -1;
        if (aids == null)
            return -2;

        AidParamPacket aidParamPacket = null;
        for (int i = 0; i < aids.length; i++) {
            // The contact kernel is updated first; if it fails, the contactless file is not
            // touched for that entry.
            ret_o = getEmvApi().addAid(aids[i]);
            if (ret_o != 0)
                break;
            aidParamPacket = new AidParamPacket(aids[i]);
            ret_n = clssKernel.addAID(aidFile, aidParamPacket.packet());
            if (ret_n != 0)
                break;
        }

        if (ret_o == 0 && ret_n == 0)
            return 0;
        return -1;
    }

    /**
     * 添加AID到列表中
     *
     * @param aid AID
     * @return
     */
    public int addAid(EmvAid aid) {
        Log.d(TAG, "addAid(EmvAid aid)");
        if (!init)
            return ERROR_UNINITIALIZED;
        if (aid == null)
            return -2;
        AidParamPacket aidParamPacket = new AidParamPacket(aid);
        int ret_o = getEmvApi().addAid(aid);
        int ret_n = clssKernel.addAID(aidFile, aidParamPacket.packet());
        if (ret_o == 0 && ret_n == 0)
            return 0;
        return -1;
    }

    /**
     * 添加CAPK到列表中
     *
     * @param capks capk数组,每个对象为tlv格式的CAPK dataobject
     * @return
     */
    public int addCapks(String[] capks) {
        Log.d(TAG, "addCapks(String[] capks)");
        if (capks != null)
            Log.d(TAG, "capks.length:" + capks.length + "  aids:" + Arrays.toString(capks));
        if (!init)
            return ERROR_UNINITIALIZED;

        int ret_o = -1;
        int ret_n = -1;
        if (capks == null)
            return -2;
        CapkConvert capkConvert = null;
        for (int i = 0; i < capks.length; i++) {
            capkConvert = new CapkConvert(capks[i]);
            EmvCapk emvCapk = capkConvert.getCapk();
            ret_o = getEmvApi().addCapk(emvCapk);
            if (ret_o != 0)
                break;
            ret_n = clssKernel.addCAPK(capkFile, capks[i]);
            if (ret_n != 0)
                break;
        }

        if (ret_o == 0 && ret_n == 0)
            return 0;
        return -1;
    }

    /**
     * 添加CAPK到列表中
     *
     * @param capks CAPK数组
     * @return
     */
    public int addCapks(EmvCapk[] capks) {
        Log.d(TAG, "addCapks(EmvCapk[] capks)");
        if (!init)
            return ERROR_UNINITIALIZED;

        int ret_o = -1;
        int ret_n = -1;
        if (capks == null)
            return -2;
        CapkPacket capkPacket = null;
        for (int i = 0; i < capks.length; i++) {
            ret_o = getEmvApi().addCapk(capks[i]);
            if (ret_o != 0)
                break;
            capkPacket = new CapkPacket(capks[i]);
            ret_n = clssKernel.addCAPK(capkFile, capkPacket.packet());
            if (ret_n != 0)
                break;
        }

        if (ret_o == 0 && ret_n == 0)
            return 0;
        return -1;
    }

    /**
     * 添加CAPK到列表中
     *
     * @param capk CAPK
     * @return
     */
    public int addCapk(EmvCapk capk) {
        Log.d(TAG, "addCapk(EmvCapk capk)");
        if (!init)
            return ERROR_UNINITIALIZED;
        if (capk == null)
            return -2;
        CapkPacket capkPacket = new CapkPacket(capk);
        int ret_o = getEmvApi().addCapk(capk);
        int ret_n = clssKernel.addCAPK(capkFile, capkPacket.packet());
        if (ret_o == 0 && ret_n == 0)
            return 0;
        return -1;
    }

    /**
     * 清空CAPK列表
     *
     * @return
     */
    public int clearCapks() {
        Log.d(TAG, "clearCapks()");
        if (!init)
            return ERROR_UNINITIALIZED;

        int ret_o = mEmvApi.clearCapk();
        int ret_n = clssKernel.clearCAPKs(capkFile);
        if (ret_o == 0 && ret_n == 0)
            return 0;
        return -1;
    }


    /**
     * Writes only to the contactless DRL file, which startProcess hands to the kernel through
     * setDrlFile. It is not guarded by init.
     */
    public int addDrl(ClssDRLData clssDRLData) {

        return clssKernel.addDrl(drlFile, clssDRLData);
    }

    /**
     * Kept across transactions. setTermConfig fills the merchant and terminal fields, and each
     * contactless start sets the IFD serial number and POS entry value.
     */
    private ClssTermParam clssTermParam = new ClssTermParam();
    private ClssDRLData clssDRLData;
    /**
     * Copied into every contactless ClssTransParam built by startProcess; changing it affects only
     * transactions started afterwards.
     */
    private boolean seephonetryagain = false;

    public void setSeePhonetryagain(boolean seephonetryagain) {
        this.seephonetryagain = seephonetryagain;
        Log.d(TAG, "setSeePhonetryagain----" + seephonetryagain);
    }

    /**
     * Reads from the contactless kernel only.
     */
    public ClssProcessTypeInfo getProcessTypeInfo() {
        return clssKernel.getProcessTypeInfo();
    }

    public EmvApi getEmvApi() {
        return mEmvApi;
    }

    /**
     * 开始交易流程---app端调用
     * 异步
     *
     * @param emvStartProcessParam 开始交易所需的参数
     * @param asyncEmvCallback     异步接口回调
     */
    public void startProcess(EmvStartProcessParam emvStartProcessParam, AsyncEmvCallback asyncEmvCallback) {
        Log.d(TAG, "startProcess(EmvStartProcessParam processParam, AsyncEmvCallback slEmvCallback) 异步");

        byte isICC = Icc.getInstance().checkCardOn((byte) 0);
        byte isNFC = Icc.getInstance().checkCardOn((byte) 1);
        Log.d(TAG, "startProcess: isICC " + isICC);
        Log.d(TAG, "startProcess: isNFC " + isNFC);

        mAsyncEmvCallback = asyncEmvCallback;
        // The contact path is taken when a card sits in the contact slot (state 1 or 2) and either
        // the contactless slot reports 0x10 or the caller asked for channel 0. For example,
        // channel 0 with isICC 1 and isNFC 0x11 still goes to the contact kernel. If neither
        // branch matches, no result is reported.
        if ((isNFC == (byte) 0x10 || emvStartProcessParam.mChannelType == 0) && ((isICC == 0x01) || (isICC == 0x02))) { //插卡
            // The uninitialised case is reported through the callback; the method then returns
            // before touching the kernel.
            if (!init && asyncEmvCallback != null) {
                mAsyncEmvCallback.processResult(ERROR_UNINITIALIZED);
                return;
            }

            sdkType = 0;
            // Registering a fresh bridge makes every prompt the contact kernel raises go to the
            // callback just stored in mAsyncEmvCallback.
            mInserAsyncEmvCallback = new InserAsyncEmvCallback();
            getEmvApi().setCallback(mInserAsyncEmvCallback);

            // A previous thread means a contact transaction may still be inside the kernel.
            // restProcess resets the kernel before the next thread starts; the old thread is not
            // waited for.
            if (mProcessThread != null) {
                mEmvApi.restProcess();
                mProcessThread = null;
            }

            this.processParam = emvStartProcessParam;
            // Runs startProcess(SYNC_TYPE_ASYNC) so that the blocking kernel call and the prompt
            // wait loops stay off the caller's thread.
            mProcessThread = new ProcessThread();
            mProcessThread.start();

        } else if (isNFC == (byte) 0x11 && isICC == (byte) 0x00) {//非接
            sdkType = 1;

            // The contactless kernel is initialised on every transaction with the current config
            // files and the prompt callback.
            boolean isInitSuccess = clssKernel.init(aidFile, capkFile, crlFile, cardBlkFile, clssKernelCallback);
            if (!isInitSuccess) {
                mAsyncEmvCallback.processResult(ERROR_UNINITIALIZED);
                return;
            }
            clssKernel.setDrlFile(drlFile);

            ClssTransParam clssTransParam = new ClssTransParam();

            clssTransParam.setTag9cValue(emvStartProcessParam.mTag9CValue);
            clssTransParam.setMandatoryOnline(emvStartProcessParam.mIsQpbocForceOnline);
            // Marks this parameter set for the preProcess step that runs first on the worker
            // thread below.
            clssTransParam.setPreProcess(true);
            clssTransParam.setTransAmt(emvStartProcessParam.mTransAmt);
            clssTransParam.setTransCurrencyCode(emvStartProcessParam.mTransCurrCode);
            clssTransParam.setTransDate(emvStartProcessParam.mTransDate);
            clssTransParam.setTransOtherAmt(emvStartProcessParam.mCashbackAmt);
            clssTransParam.setSeephonetryagain(seephonetryagain);

            // Sixteen random bytes from the PIN device form the transaction random data; if that
            // call throws, null is passed on.
            byte[] randomData = null;
            try {
                randomData = Ped.getInstance().getRandom(16);
            } catch (SDKException e) {
                e.printStackTrace();
            }
            clssTransParam.setTransRandData(randomData);
            clssTransParam.setTransSequenceCounter(StringUtil.intToBytes2(emvStartProcessParam.mSeqNo));
            clssTransParam.setTransTime(emvStartProcessParam.mTransTime);


            // Per-transaction terminal fields added to the settings that setTermConfig copied
            // earlier; the POS entry value is fixed.
            clssTermParam.setIfdSerialNum(emvStartProcessParam.mIfdSerialNum);
            clssTermParam.setPosEntry((byte) 0x07);

            // Runs preProcess and then startFlow off the caller's thread. A preProcess failure
            // reports its error code rather than its return code.
            new Thread() {
                @Override
                public void run() {
                    ClssKernelResult preProcessResult = clssKernel.preProcess(clssTransParam);
                    Log.d(TAG, "startProcess: preProcessResult " + preProcessResult);

                    if (preProcessResult.getRetCode() == 0) {
                        ClssKernelResult startFlowResult = clssKernel.startFlow(clssTermParam, clssTransParam);
                        int retCode = startFlowResult.getRetCode();

                        Log.d(TAG, "startProcess: startFlowResult " + retCode);
                        // startFlow return codes 1, 2 and 3 are reported as 13, 14 and 15. Other
                        // codes pass through unchanged, except that the -90035 error code, marked
                        // as not enabled, is reported as -1334.
                        switch (retCode) {
                            case 1:
                                retCode = 13;
                                break;
                            case 2:
                                retCode = 14;
                                break;
                            case 3:
                                retCode = 15;
                                break;
                            default:
                                if (startFlowResult.getErrorCode() == -90035) {//未开通
                                    retCode = -1334;
                                }
                                break;

                        }
                        mAsyncEmvCallback.processResult(retCode);
                    } else {
                        mAsyncEmvCallback.processResult(preProcessResult.getErrorCode());
                    }
                }
            }.start();
        }

    }


    /**
     * 开始交易流程---app端调用
     * 同步
     *
     * @param processParam     开始交易所需的参数
     * @param syncEmvCallback  同步接口回调
     */
    public void startProcess(EmvStartProcessParam processParam, SyncEmvCallback syncEmvCallback) {
        Log.d(TAG, "startProcess(EmvStartProcessParam processParam, SyncEmvCallback syncEmvCallback) 同步");


        if (!init && syncEmvCallback != null) {
            syncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        byte isICC = Icc.getInstance().checkCardOn((byte) 0);
        byte isNFC = Icc.getInstance().checkCardOn((byte) 1);

        mSyncEmvCallback = syncEmvCallback;
        if (mSyncEmvCallback == null)
            throw new RuntimeException(" SLEmvCallback 回调不能为空");


        // Unlike the asynchronous variant, the contact branch here needs the contactless slot to
        // report exactly 0x10; the channel type is not consulted.
        if (isNFC == (byte) 0x10 && (isICC == 0x01 || isICC == 0x02)) {//插卡
            sdkType = 0;

            mInserSyncEmvCallback = new InserSyncEmvCallback();
            getEmvApi().setCallback(mInserSyncEmvCallback);

            if (this.mProcessThread != null) {
                mEmvApi.restProcess();
                mProcessThread = null;
            }

            this.processParam = processParam;
            // Calls the private worker directly, so this method returns only after the contact
            // transaction has finished.
            startProcess(SYNC_TYPE_SYNC);
        } else if (isNFC == (byte) 0x11 && isICC == (byte) 0x00) {//非接
            sdkType = 1;

            boolean isInitSuccess = clssKernel.init(aidFile, capkFile, crlFile, cardBlkFile, clssKernelCallback);
            if (!isInitSuccess) {
                mSyncEmvCallback.processResult(ERROR_UNINITIALIZED);
                return;
            }
            clssKernel.setDrlFile(drlFile);

            ClssTransParam clssTransParam = new ClssTransParam();

            clssTransParam.setTag9cValue(processParam.mTag9CValue);
            clssTransParam.setMandatoryOnline(processParam.mIsQpbocForceOnline);
            clssTransParam.setPreProcess(true);
            clssTransParam.setTransAmt(processParam.mTransAmt);
            clssTransParam.setTransCurrencyCode(processParam.mTransCurrCode);
            clssTransParam.setTransDate(processParam.mTransDate);
            clssTransParam.setTransOtherAmt(processParam.mCashbackAmt);
            clssTransParam.setSeephonetryagain(seephonetryagain);

            byte[] randomData = null;
            try {
                randomData = Ped.getInstance().getRandom(16);
            } catch (SDKException e) {
                e.printStackTrace();
            }
            clssTransParam.setTransRandData(randomData);
            clssTransParam.setTransSequenceCounter(StringUtil.intToBytes2(processParam.mSeqNo));
            clssTransParam.setTransTime(processParam.mTransTime);


            clssTermParam.setIfdSerialNum(processParam.mIfdSerialNum);
            clssTermParam.setPosEntry((byte) 0x07);

            // Runs on the caller's thread, so the app's contactless prompts through
            // clssKernelCallback must be answered from another thread.
            ClssKernelResult preProcessResult = clssKernel.preProcess(clssTransParam);
            if (preProcessResult.getRetCode() == 0) {
                ClssKernelResult startFlowResult = clssKernel.startFlow(clssTermParam, clssTransParam);
                int retCode = startFlowResult.getRetCode();

                Log.d(TAG, "startProcess: startFlowResult " + retCode);

                // Maps 1, 2 and 3 to 13, 14 and 15 as the asynchronous path does, but here the
                // return code 16 becomes -1334 and the error code is not examined.
                switch (retCode) {
                    case 1:
                        retCode = 13;
                        break;
                    case 2:
                        retCode = 14;
                        break;
                    case 3:
                        retCode = 15;
                        break;
                    case 16:
                        retCode = -1334;
                        break;
                }
                mSyncEmvCallback.processResult(retCode);
            } else {
                mSyncEmvCallback.processResult(preProcessResult.getErrorCode());
            }
        }
    }


    /**
     * Resets only the contact kernel; it is safe to call before init because it checks for a null
     * EmvApi.
     */
    public void resetProcess() {
        Log.d(TAG, "resetProcess");
        if (mEmvApi != null)
            mEmvApi.restProcess();
    }

    /**
     * 根据tag获取tlv
     *
     * @param tlv tlv数据，其中DF35的值为要获取的tag列表
     * @return
     */
    public byte[] getTLVData(byte[] tlv) {
        Log.d(TAG, "getTLVData(byte[] tlv)");
        if (tlv != null)
            Log.d(TAG, "tlv:" + StringUtil.byte2HexStr(tlv));
        if (!init)
            return null;

        Map<String, String> map = TlvUtil.tlvToMap(tlv);
        Log.d(TAG, "DF35:" + map.get("DF35"));
        return getTag(StringUtil.hexStr2Bytes(map.get("DF35")), 1);
    }

    /**
     * 根据tag获取值
     *
     * @param tag  tag列表
     * @param type 类型 0：从芯片读，  1:从SDK取
     * @return
     */

    public byte[] getTag(byte[] tag, int type) {
        Log.d(TAG, "getTag(byte[] tag, int type)");
        if (tag != null)
            Log.d(TAG, "tag:" + StringUtil.byte2HexStr(tag) + "  type:" + type);

        // A null tag list returns null before any kernel is touched.
        if (tag == null) {
            return null;
        }

        List<Integer> taglist = Tlv.getAllTag(tag);
        byte[] result = null;
        if (sdkType == 0) {
            if (!init)
                return null;

            if (type == 0) {
                for (int i = 0; i < taglist.size(); i++) {
                    byte[] value = mEmvApi.getDataFromIcc(taglist.get(i));
                    result = ByteUtil.append(result, value);
                }
            } else {
                if(mSecFlag) {

                    ByteArrayOutputStream byteBuf = new ByteArrayOutputStream();
                    int curTag[] = new int[1];
                    for (int i = 0; i < taglist.size(); i++) {
                        curTag[0] = taglist.get(i);
                        result = mEmvApi.getKernelData(curTag, 1024);

                        // Only tag 57 answers longer than 8 bytes are encrypted; shorter or
                        // missing answers are copied as they are.
                        if(curTag[0] == 0x57 && result != null && result.length > 8) {
                            Dukpt.EncryptDataResult eDataResult = null;

                            // Byte 1 is read as the single-byte TLV length and raised by the
                            // padding count so that it covers the F bytes appended below. For
                            // example, a 21-byte record has 21 % 8 = 5, so 3 is added to the
                            // length byte and "FFFFFF" is appended, giving 24 bytes for the
                            // cipher.
                            if(result.length % 8 != 0) {    // 补齐8的整数倍
                                result[1] += 8 - result.length % 8;
                            }
                            String encData = HexDump.toHexString(result, 0, result.length);

                            if(result.length % 8 != 0) {    // 补齐8的整数倍
                                String padData = "FFFFFFFFFFFFFFFFFFFF";
                                encData += padData.substring(0, (8 - result.length % 8) * 2);
                            }

                            Log.d(TAG, "getTag: encrypt data");
                            try {
                                eDataResult = Dukpt.getInstance().encryptData(mDukptId, mDukptEncryptType, mDUkptAlgorithmModel, encData, mCBCInitVec);
                            } catch (SDKException e) {
                                e.printStackTrace();
                            } catch (PINPADException e) {
                                e.printStackTrace();
                            }
                            // When encryption fails or yields no ciphertext, this tag is left out
                            // of the output entirely.
                            if(eDataResult == null || eDataResult.getCiphertext() == null) {
                                continue;
                            }
                            // The new length is half the hex ciphertext length. For example, 48
                            // hex characters give 24, which becomes "18", so the record starts
                            // "5718".
                            byte cLen = (byte)(eDataResult.getCiphertext().length() / 2);
                            encData = "57" + Integer.toHexString(cLen) + eDataResult.getCiphertext();
                            result = StringUtil.hexStr2Bytes(encData);

                        }
                        try {
                            if(result != null) {
                                byteBuf.write(result);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The output is the concatenation of every record written, in the order the
                    // tags were requested.
                    result = byteBuf.toByteArray();
                } else {
                    // Without encryption every tag is requested in one call with a 1024-byte
                    // limit.
                    int curTag[] = new int[taglist.size()];
                    for (int i = 0; i < taglist.size(); i++) {
                        curTag[i] = taglist.get(i);
                    }
                    result = mEmvApi.getKernelData(curTag, 1024);
                }
            }
        } else {
            // Contactless path: the same per-tag encryption of tag 57, using
            // clssKernel.getKernelData and with no size limit passed.
            if(mSecFlag) {
                ByteArrayOutputStream byteBuf = new ByteArrayOutputStream();
                int curTag[] = new int[1];
                for (int i = 0; i < taglist.size(); i++) {
                    curTag[0] = taglist.get(i);
                    result = clssKernel.getKernelData(curTag);

                    if(curTag[0] == 0x57 && result != null && result.length > 8) {
                        Dukpt.EncryptDataResult eDataResult = null;

                        if(result.length % 8 != 0) {    // 补齐8的整数倍
                            result[1] += 8 - result.length % 8;
                        }
                        String encData = HexDump.toHexString(result, 0, result.length);

                        if(result.length % 8 != 0) {    // 补齐8的整数倍
                            String padData = "FFFFFFFFFFFFFFFFFFFF";
                            encData += padData.substring(0, (8 - result.length % 8) * 2);
                        }

                        Log.d(TAG, "getTag: encrypt data");
                        try {
                            eDataResult = Dukpt.getInstance().encryptData(mDukptId, mDukptEncryptType, mDUkptAlgorithmModel, encData, mCBCInitVec);
                        } catch (SDKException e) {
                            e.printStackTrace();
                        } catch (PINPADException e) {
                            e.printStackTrace();
                        }
                        if(eDataResult == null || eDataResult.getCiphertext() == null) {
                            continue;
                        }
                        byte cLen = (byte)(eDataResult.getCiphertext().length() / 2);
                        encData = "57" + Integer.toHexString(cLen) + eDataResult.getCiphertext();
                        result = StringUtil.hexStr2Bytes(encData);
                    }
                    try {
                        if(result != null) {
                            byteBuf.write(result);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                result = byteBuf.toByteArray();
            } else {
                // The raw tag bytes go straight to the contactless kernel, without the split list.
                result = clssKernel.getKernelData(tag);
            }
        }

        return result;
    }

    /**
     * 获取终端AID列表
     *
     * @return
     */
    public List<byte[]> getAids() {
        Log.d(TAG, "getAids()");
        if (!init)
            return null;

        int num = mEmvApi.getAidsNum();
        if (num > 0) {
            List<byte[]> aids = new ArrayList<byte[]>();
            for (int i = 0; i < num; i++) {
                Log.i("", " i =" + i);
                EmvAid aid = mEmvApi.getAid(i);
                Log.i("", "aid =" + aid);
                if (aid != null) {
                    AidParamPacket packet = new AidParamPacket(aid);
                    byte[] tlvAid = packet.packet();
                    aids.add(tlvAid);
                }
            }
            return aids;
        }
        return null;
    }

    /**
     * 获取CAPK列表
     *
     * @return
     */
    public List<byte[]> getCapks() {
        Log.d(TAG, "getCapks()");
        if (!init)
            return null;

        int num = mEmvApi.getCapksNum();
        if (num > 0) {
            List<byte[]> capks = new ArrayList<byte[]>();
            for (int i = 0; i < num; i++) {
                EmvCapk capk = mEmvApi.getCapk(i);
                if (capk != null) {
                    CapkPacket packet = new CapkPacket(capk);
                    byte[] tlvCapk = packet.packet();
                    capks.add(tlvCapk);
                }
            }
            return capks;
        }
        return null;
    }

    /**
     * 设置TAG值
     *
     * @param tag   tag值
     * @param value 对应的值
     * @return
     */
    public int setTLV(int tag, byte[] value) {
        Log.d(TAG, "setTLV(int tag, byte[] value)");
        if (value != null)
            Log.d(TAG, "tag:" + tag + "  value:" + StringUtil.byte2HexStr(value));
        if (!init)
            return ERROR_UNINITIALIZED;

        int ret = mEmvApi.setKernelData(tag, value);
        return ret;
    }

    /**
     * 设置调试模式
     *
     * @param debugFlag 调试模式标志
     */
    public void setDebugFlag(byte debugFlag) {
        if (!init)
            return;

        mEmvApi.setDebugFlag(debugFlag);
    }

    /**
     * 获取终端相关配置参数
     *
     * @return
     */
    public EmvTermConfig getTermConfig() {
        Log.d(TAG, "getTermConfig()");
        if (!init)
            return null;

        return mEmvApi.getTermConfig();
    }

    /**
     * 设置终端相关配置参数
     *
     * @param config
     * @return
     */
    public void setTermConfig(EmvTermConfig config) {
        Log.d(TAG, "setTermConfig(EmvTermConfig config)");
        if (!init)
            return;
        mEmvApi.setTermConfig(config);
        clssTermParam.setMerCategoryCode(config.getMerchCateCode());
        clssTermParam.setMerchantId(config.getMerchId());
        clssTermParam.setMerchantName(config.getMerchName());
        clssTermParam.setTermAddCap(config.getExtCapability());
        clssTermParam.setTermCap(config.getCapability());
        clssTermParam.setTermCountryCode(config.getCountryCode());
        clssTermParam.setTerminalId(config.getTermId());
        clssTermParam.setType((byte) config.getTermType());

    }

    /**
     * 获取ICC中保存的交易记录条数
     *
     * @param type 记录类型
     * @return
     */
    public int getIccLogNumber(int type) {
        Log.d(TAG, "getIccLogNumber(int type)  type:" + type);

        byte isICC = Icc.getInstance().checkCardOn((byte) 0);
        byte isNFC = Icc.getInstance().checkCardOn((byte) 1);

        // Replaced before the card check, so earlier results are gone even when no card is found.
        logsList = new ArrayList<>();
        if (isNFC == (byte) 0x10 && (isICC == 0x01 || isICC == 0x02)) { //插卡
            // Setting sdkType here also switches later getTag calls to this slot's kernel.
            sdkType = 0;
            if (!init)
                return ERROR_UNINITIALIZED;

            int num = mEmvApi.startGetIccLog(type);
            byte[] tempLog = null;
            for (int i = 0; i < num; i++) {
                tempLog = mEmvApi.readIccLog(type, i);
                Log.e(TAG, "log:" + StringUtil.byte2HexStr(tempLog));
                if (tempLog == null || StringUtil.byte2HexStr(tempLog).equalsIgnoreCase("6A83"))
                    break;
                logsList.add(tempLog);
            }
        } else if (isNFC == (byte) 0x11 && isICC == (byte) 0x00) {//非接
            sdkType = 1;

            byte[][] logArray = clssKernel.getUnionOfflineLog(type);
            if (logArray != null) {
                for (byte[] tempLog : logArray) {
                    Log.e(TAG, "log:" + StringUtil.byte2HexStr(tempLog));
                    logsList.add(tempLog);
                }
            }

        }


        logType = type;
        return logsList.size();
    }

    /**
     * 根据指定索引值读取卡中交易记录
     *
     * @param type  记录类型
     * @param index 索引值
     * @return
     */
    public byte[] getIccLogWithIndex(int type, int index) {
        Log.d(TAG, "getIccLogWithIndex(int type, int index)  type:" + type + "  index:" + index);
        if (sdkType == 0 && !init)
            return null;
        if (logType != type)
            return null;
        if (index > logsList.size() - 1)
            return null;

        return logsList.get(index);
    }

    /**
     * Combines the index lookup with parsing of the TLV record into an ICCardLog.
     */
    public ICCardLog getICCardMedelWithIndex(int type, int index) {
        return parseBytesToICCardLog(getIccLogWithIndex(type, index));
    }

    /**
     * Turns the record into a tag map and copies the standard EMV fields: amount 9F02, other
     * amount 9F03, date 9A, time 9F21, country 9F1A, currency 5F2A, counter 9F36 and type 9C.
     * Absent tags come through as whatever the map returns for a missing key.
     */
    private ICCardLog parseBytesToICCardLog(byte[] bytes) {
        ICCardLog log = new ICCardLog();

        String logString = StringUtil.bytesToHexString(bytes);

        Map<String, String> map = new HashMap<String, String>();

        map = TlvUtil.tlvToMap(logString);
        log.setTransAmount(CommonUtil.unformatAmount(map.get("9F02")));
        log.setOtherAmount(CommonUtil.unformatAmount(map.get("9F03")));
        log.setTransDate(map.get("9A"));
        log.setTransTime(map.get("9F21"));
        log.setTermCountryCode(map.get("9F1A"));

        log.setTransCurrencyCode(map.get("5F2A"));
        log.setTransCount(map.get("9F36"));

        String transType = map.get("9C");
        byte[] transBytes = new byte[1];
        if (transType != null) {
            transBytes = StringUtil.hexStr2Bytes(transType);
            // Only the first byte of the 9C value is kept as the transaction type.
            log.setTransTypeInt(transBytes[0]);
        }

        String merChantName = map.get("9F4E");
        // "00" pairs are removed from the 9F4E hex before it is converted with HexUtil.toBCD and
        // decoded as GBK. A decoding exception leaves the merchant name unset rather than empty.
        merChantName = merChantName == null ? "" : merChantName.replace("00", "");
        if (!StringUtil.isEmpty(merChantName)) {
            try {

                log.setMerchantName(new String(HexUtil.toBCD(merChantName), "GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            log.setMerchantName("");
        }


        return log;
    }

    /**
     * 开始读取交易记录流程
     *
     * @param channelType    通道类型，0：接触式
     * @param transTpye
     * @param syncEmvCallback 同步接口回调
     */
    public void startGetIccLogProcess(int channelType, int transTpye, SyncEmvCallback syncEmvCallback) {
        Log.d(TAG, "startGetIccLogProcess(int channelType, int transTpye, SyncEmvCallback syncEmvCallback)");
        if (!init && syncEmvCallback != null) {
            syncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        EmvStartProcessParam param = new EmvStartProcessParam();
        param.mCashbackAmt = 0;
        param.mChannelType = channelType;
        param.mIsQpbocForceOnline = false;
        param.mIsSupportEC = false;
        // Proc type follows the channel: 0 for channel 0, 2 for any other value.
        param.mProcType = channelType == 0 ? 0 : 2;
        param.mTransAmt = 0;
        param.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
        param.mTransTime = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("HHmmss"));
        param.mTransType = transTpye;
        param.mSeqNo = 100;

        startProcess(param, syncEmvCallback);
    }

    /**
     * 开始读取交易记录流程
     *
     * @param channelType       通道类型，0：接触式
     * @param transTpye
     * @param asyncEmvCallback 异步接口回调
     * @return
     */
    public void startGetIccLogProcess(int channelType, int transTpye, AsyncEmvCallback asyncEmvCallback) {
        Log.d(TAG, "startGetIccLogProcess(int channelType, int transTpye, SyncEmvCallback syncEmvCallback)");
        if (!init && asyncEmvCallback != null) {
            asyncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        EmvStartProcessParam param = new EmvStartProcessParam();
        param.mCashbackAmt = 0;
        param.mChannelType = channelType;
        param.mIsQpbocForceOnline = false;
        param.mIsSupportEC = false;
        param.mProcType = channelType == 0 ? 0 : 2;
        param.mTransAmt = 0;
        param.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
        param.mTransTime = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("HHmmss"));
        param.mTransType = transTpye;
        param.mSeqNo = 100;

        startProcess(param, asyncEmvCallback);
    }

    /**
     * 获取电子现金余额数据
     *
     * @param second 是否多币种
     * @return
     */
    public long getECBalance(boolean second) {
        Log.d(TAG, "getECBalance(boolean second)  second:" + second);
        if (!init)
            return ERROR_UNINITIALIZED;

        return mEmvApi.getECBalance(second);
    }

    /**
     * 查询电子现金余额
     *
     * @param channelType         通道类型，0：接触式
     * @param syncEmvCallback 同步回调方式
     */
    public void startQueryECBalanceProcess(int channelType, SyncEmvCallback syncEmvCallback) {
        Log.d(TAG, "startQueryECBalanceProcess(int channelType, SyncEmvCallback syncEmvCallback)");
        if (!init && syncEmvCallback != null) {
            syncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        EmvStartProcessParam param = new EmvStartProcessParam();
        param.mCashbackAmt = 0;
        param.mChannelType = channelType;
        param.mIsQpbocForceOnline = false;
        param.mIsSupportEC = false;
        param.mProcType = channelType == 0 ? 0 : 2;
        param.mTransAmt = 0;
        param.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
        param.mTransTime = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("HHmmss"));
        param.mTransType = 1;
        param.mSeqNo = 100;
        startProcess(param, syncEmvCallback);
    }

    /**
     * 获取币种代码
     *
     * @param second 是否多币种
     * @return
     */
    public byte[] getCurrencyCode(boolean second) {
        Log.d(TAG, "getCurrencyCode(boolean second)  second:" + second);
        if (!init)
            return null;

        return mEmvApi.getCurrencyCode(second);
    }

    //==============================================================================================

    private void startProcess(int syncType) {//syncType 同步或异步标志
        //设置非接时需要电源等操作
        if (processParam.mChannelType == 1) {
            int ret = -1;
            try {
                // A null answer from init counts as failure (-2), and an exception leaves ret at
                // -1; both end the transaction with -7788.
                byte[] recv = Icc.getInstance().init((byte) 4);
                ret = recv != null ? 0 : -2;
            } catch (SDKException e) {
                e.printStackTrace();
            }
            if (ret != 0) {
                if (syncType == SYNC_TYPE_ASYNC) {
                    if (mAsyncEmvCallback != null)
                        mAsyncEmvCallback.processResult(-7788);
                } else if (syncType == SYNC_TYPE_SYNC) {
                    if (mSyncEmvCallback != null)
                        mSyncEmvCallback.processResult(-7788);
                }
                return;
            }
        }

        int ret = mEmvApi.startProcess(processParam);
        Log.i("", "startProcess ret =" + ret);
        if (syncType == SYNC_TYPE_ASYNC) {
            if (mAsyncEmvCallback != null)
                mAsyncEmvCallback.processResult(ret);
        } else if (syncType == SYNC_TYPE_SYNC) {
            if (mSyncEmvCallback != null) {
                if (ret == 3) {
                    // Asks the app for the host response on the current thread. The app's code is
                    // then translated into the kernel's online result codes.
                    EmvOnlineResult onlineResult = mSyncEmvCallback.onOnlineProc();
                    int resultCode = onlineResult.getResultCode();
                    Log.d(TAG, "mSyncEmvCallback--intput onlineResult.getResultCode():" + resultCode);
                    // Codes 0, -1, -2 and -3 become 1, 2, 0 and 3; any other code stays 2. For
                    // example, -2 from the app sends 0 to onlineProcess.
                    int retKenel = 2;//联机处理结果, 2：失败；1：同意；0：拒绝；3：冲正
                    if (resultCode == 0) {
                        retKenel = 1;
                    } else if (resultCode == -1) {
                        retKenel = 2;
                    } else if (resultCode == -2) {
                        retKenel = 0;
                    } else if (resultCode == -3) {
                        retKenel = 3;
                    }
                    // The kernel finishes with the host answer and field 55 data, and its result
                    // replaces 3 as the value reported to the app.
                    int recv = mEmvApi.onlineProcess(retKenel, onlineResult.getField55());
                    mSyncEmvCallback.processResult(recv);
                } else {
                    mSyncEmvCallback.processResult(ret);
                }
            }
        }
    }

    //==============================================================================================

    /**
     * EMV任务线程
     */
    private class ProcessThread extends Thread {
        public ProcessThread() {

        }

        @Override
        public void run() {
            super.run();
            startProcess(SYNC_TYPE_ASYNC);
        }
    }

    /**
     * Low-level card access for EmvApi: slot 0 is the contact reader and slot 4 the contactless
     * field. The power methods return 0 on success, -2 when Icc reports failure and -1 when an
     * SDKException is thrown.
     */
    private static class BaseEmvCallBack implements EmvDriverCallback {

        @Override
        public int ICCPowerDown() {
            int ret = -1;
            try {
                boolean isSuc = Icc.getInstance().close((byte) 0);
                ret = isSuc == true ? 0 : -2;
            } catch (SDKException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public int ICCPowerOn() {
            int ret = -1;
            try {
                byte[] recv = Icc.getInstance().init((byte) 0);
                ret = recv != null ? 0 : -2;
            } catch (SDKException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public int ICCApduExchange(byte[] cmd, byte[] rsp) {
            int ret = -1;
            if (rsp == null || cmd == null || cmd.length == 0 || rsp.length == 0)
                ret = -2;
            else {
                try {
                    byte[] recv = Icc.getInstance().IsoCommand((byte) 0, cmd);
                    if (recv == null)
                        ret = -3;
                    else {
                        int recvLen = recv.length;
                        int rspLen = rsp.length;
                        Log.e("IsoCommand", "recvLen:" + recvLen);
                        Log.e("IsoCommand", "rspLen:" + rspLen);
                        if (rspLen < recvLen)
                            ret = -4;
                        else {
                            System.arraycopy(recv, 0, rsp, 0, recvLen);
                            ret = recvLen;
                        }
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                    ret = -5;
                }
            }
            return ret;
        }

        @Override
        public int RFApduExchange(byte[] cmd, byte[] rsp) {
            int ret = -1;
            if (rsp == null || cmd == null || cmd.length == 0 || rsp.length == 0)
                ret = -2;
            else {
                try {
                    byte[] recv = Icc.getInstance().IsoCommand((byte) 4, cmd);
                    if (recv == null)
                        ret = -3;
                    else {
                        int recvLen = recv.length;
                        int rspLen = rsp.length;
                        if (rspLen < recvLen)
                            ret = -4;
                        else {
                            System.arraycopy(recv, 0, rsp, 0, recvLen);
                            ret = recvLen;
                        }
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                    ret = -5;
                }
            }
            return ret;
        }

        @Override
        public int RFPowerDown() {
            int ret = -1;
            return ret;
        }

        @Override
        public int RFPowerUp() {
            int ret = -1;
            try {
                byte[] recv = Icc.getInstance().init((byte) 4);
                ret = recv != null ? 0 : -2;
            } catch (SDKException e) {
                e.printStackTrace();
            }
            return ret;
        }

    }

    /**
     * Packs a hex digit string into bytes, two digits per byte. Input is upper-cased and trimmed,
     * and an odd length gets a trailing F. Any non-hex character makes the whole result null. For
     * example, "12a" becomes "12AF" and then 0x12 0xAF.
     */
    private static byte[] StringToBytes(String data) {
        String hexString = data.toUpperCase().trim();
        if (hexString.length() % 2 != 0) {
            hexString = hexString + "F";
        }
        byte[] retData = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i++) {
            int int_ch;  // 两位16进制数转化后的10进制数
            char hex_char1 = hexString.charAt(i); ////两位16进制数中的第一位(高位)
            int int_ch1;
            if (hex_char1 >= '0' && hex_char1 <= '9')
                int_ch1 = (hex_char1 - 48) * 16;   //// 0 的Ascll - 48
            else if (hex_char1 >= 'A' && hex_char1 <= 'F')
                int_ch1 = (hex_char1 - 55) * 16; //// A 的Ascll为65, 减55得10
            else
                return null;
            // Advances to the low digit. After this step i is odd, so i / 2 gives the output
            // index: i = 1 maps to byte 0 and i = 3 to byte 1.
            i++;
            char hex_char2 = hexString.charAt(i); ///两位16进制数中的第二位(低位)
            int int_ch2;
            if (hex_char2 >= '0' && hex_char2 <= '9')
                int_ch2 = (hex_char2 - 48); //// 0 的Ascll - 48
            else if (hex_char2 >= 'A' && hex_char2 <= 'F')
                int_ch2 = hex_char2 - 55; //// A 的Ascll为65, 减55得10
            else
                return null;
            int_ch = int_ch1 + int_ch2;
            retData[i / 2] = (byte) int_ch;//将转化后的数放入Byte里
        }
        return retData;


    }


    //==============================================================================================

    /**
     * 异步回调
     */
    private class InserAsyncEmvCallback implements EmvCallback {

        @Override
        public EmvCallbackGetPinResult getPin(int type, int retryTimes) {
            Log.d(TAG, "getPin type =" + type);

            stepGetPin = false;
            getPinTag = -1;
            getPinResult = null;

            if (mAsyncEmvCallback != null) {
                // Uses getInstance to reach getTag, which also resets mPackageName to the
                // context's own package name.
                byte[] pan = EmvL2.getInstance(mContext, mContext.getPackageName()).getTag(new byte[]{(byte) 0x5A}, 1);
                // Reads the length byte after tag 5A and copies that many bytes only if they fit.
                // For example, 5A 08 followed by eight bytes passes because 8 is at most 10 - 2.
                if(pan != null && pan.length > 2 && (pan[1] & 0xFF) <= pan.length - 2) {
                    int len = pan[1] & 0xFF;
                    byte[] data = new byte[len];
                    System.arraycopy(pan, 2, data, 0, len);
                    mPan = StringUtil.byte2HexStr(data);
                }

                mAsyncEmvCallback.getPin(type, retryTimes, new GetPinHandler() {
                    @Override
                    public void onGetPin(int ret, byte[] result) {
                        getPinTag = ret;
                        getPinResult = result;
                        stepGetPin = true;
                    }
                });
                while (!stepGetPin) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

            return new EmvCallbackGetPinResult(getPinTag, getPinResult);
        }

        @Override
        public int issuerReference(byte[] pan) {

            Log.d(TAG, "issuerReference");

            stepIssuerReference = false;
            issuerReferenceSelect = -1;

            if (mAsyncEmvCallback != null) {
                setTimeoutTask(issuerReferenceTime);
                final Timer promptTimer = timer;

                mAsyncEmvCallback.issuerReference(pan, new IssuerReferenceHandler() {
                    @Override
                    public void onIssuerReference(int select) {
                        if (timer != promptTimer) {
                            return;
                        }
                        issuerReferenceSelect = select;
                        timer.cancel();
                        timer = null;
                        stepIssuerReference = true;
                    }
                });
                while (!stepIssuerReference && !isTimeout) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return issuerReferenceSelect;
        }

        @Override
        public int accountTypeSelect() {
            Log.d(TAG, "accountTypeSelect");
            stepAccountType = false;
            accountTypeSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(accountTypeSelectTime);
                final Timer promptTimer = timer;
                mAsyncEmvCallback.accountTypeSelect(new AccountTypeSelectHandler() {
                    @Override
                    public void onAccountType(int select) {
                        if (timer != promptTimer) {
                            return;
                        }
                        accountTypeSelect = select;
                        timer.cancel();
                        timer = null;
                        stepAccountType = true;
                    }
                });
                while (!stepAccountType && !isTimeout) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
            return accountTypeSelect;
        }

        @Override
        public int certConfirm(int type, byte[] certNum) {
            Log.d(TAG, "certConfirm");
            stepCertConfirm = false;
            certConfirmSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(certConfirmTime);
                final Timer promptTimer = timer;
                mAsyncEmvCallback.certConfirm(type, certNum, new CertConfirmHandler() {
                    @Override
                    public void onCertConfirm(int select) {
                        if (timer != promptTimer) {
                            return;
                        }
                        certConfirmSelect = select;
                        timer.cancel();
                        timer = null;
                        stepCertConfirm = true;
                    }
                });
                while (!stepCertConfirm && !isTimeout) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return certConfirmSelect;
        }

        @Override
        public int aidSelect(EmvAidCandidate[] aids, int times) {
            Log.d(TAG, "aidSelect");

            aidSelect = -1;
            stepAidSelect = false;

            if (mAsyncEmvCallback != null) {
                setTimeoutTask(aidSelectTime);
                final Timer promptTimer = timer;
                mAsyncEmvCallback.aidSelect(aids, times, new AidSelectHandler() {
                    @Override
                    public void onAidSelect(int select) {
                        if (timer != promptTimer) {
                            return;
                        }
                        Log.d(TAG, "onAidSelect--select index:" + select);
                        timer.cancel();
                        timer = null;
                        aidSelect = select;
                        stepAidSelect = true;
                    }
                });

                while (!isTimeout && !stepAidSelect) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return aidSelect;
        }

        @Override
        public int lcdMsg(byte[] title, byte[] msg, boolean isYesNo, int timeout) {
            Log.d(TAG, "lcdMsg");

            lcdMsgSelect = -1;
            stepLcdMsg = false;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(lcdMsgTime);
                final Timer promptTimer = timer;
                mAsyncEmvCallback.lcdMsg(title, msg, isYesNo, timeout, new LcdMsgHandler() {
                    @Override
                    public void onLcdMsg(int select) {
                        if (timer != promptTimer) {
                            return;
                        }
                        lcdMsgSelect = select;
                        timer.cancel();
                        timer = null;
                        stepLcdMsg = true;
                    }
                });
                while (!isTimeout && !stepLcdMsg) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return lcdMsgSelect;
        }

        @Override
        public EmvRiskManageResult termRiskManage(byte[] pan, int panSn) {
            Log.d(TAG, "termRiskManage panSn =" + panSn);
            termRiskManagerAmount = 0;
            termRiskManagerInBlack = -1;
            stepTermRiskManager = false;

            if (mAsyncEmvCallback != null) {
                setTimeoutTask(termRiskManageTime);
                final Timer promptTimer = timer;
                Log.e(TAG, "test11 ");
                mAsyncEmvCallback.termRiskManager(pan, panSn, new TermRiskManageHandler() {
                    @Override
                    public void onTermRiskManager(long logAmount, int isInBlack) {
                        if (timer != promptTimer) {
                            return;
                        }
                        Log.e(TAG, "test6 ");
                        timer.cancel();
                        timer = null;
                        termRiskManagerAmount = logAmount;
                        termRiskManagerInBlack = isInBlack;
                        stepTermRiskManager = true;
                    }
                });
                Log.e(TAG, "test22 ");
                while (!isTimeout && !stepTermRiskManager) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return new EmvRiskManageResult(termRiskManagerAmount, termRiskManagerInBlack);
        }

        @Override
        public int panConfirm(byte[] pan) {
            Log.d(TAG, "panConfirm");

            stepPanConfirm = false;
            panConfirmSelect = -1;

            if (mAsyncEmvCallback != null) {
                setTimeoutTask(panConfirmTime);
                final Timer promptTimer = timer;
                mAsyncEmvCallback.panCofirm(pan, new PanConfirmHandler() {
                    @Override
                    public void onPanConfirm(int select) {
                        if (timer != promptTimer) {
                            return;
                        }
                        panConfirmSelect = select;
                        timer.cancel();
                        timer = null;
                        stepPanConfirm = true;
                    }
                });
                while (!isTimeout && !stepPanConfirm) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return panConfirmSelect;
        }

        @Override
        public int confirmEC() {
            Log.d(TAG, "confirmEC ");
            stepConfirmEC = false;
            confirmSelect = -1;

            if (mAsyncEmvCallback != null) {
                setTimeoutTask(confirmEcTime);
                final Timer promptTimer = timer;
                mAsyncEmvCallback.confirmEC(new ConfirmEcHandler() {
                    @Override
                    public void onConfirmEc(int select) {
                        if (timer != promptTimer) {
                            return;
                        }
                        confirmSelect = select;
                        timer.cancel();
                        timer = null;
                        stepConfirmEC = true;
                    }
                });
                while (!isTimeout && !stepConfirmEC) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return confirmSelect;
        }

        @Override
        public int deleteOfflineFailRec(byte[] matchdata) {
            return 0;
        }

        @Override
        public int ConfirmTransType(byte[] aid, int oldTransType) {
            Log.d(TAG, "ConfirmTransType ");
            stepConfirmTransType = false;
            confirmTransType = oldTransType;

            if (mAsyncEmvCallback != null) {
                setTimeoutTask(confirmTransTypeTime);
                final Timer promptTimer = timer;
                mAsyncEmvCallback.confirmTransType(aid, oldTransType, new ConfirmTransTypeHandler() {
                    @Override
                    public void onConfirmTransType(int rettranstype) {
                        if (timer != promptTimer) {
                            return;
                        }
                        confirmTransType = rettranstype;
                        timer.cancel();
                        timer = null;
                        stepConfirmTransType = true;
                    }
                });
                while (!isTimeout && !stepConfirmTransType) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return confirmTransType;
        }

        @Override
        public int VerifyOfflinePin(int type, EmvRsaPubkey pubkey, int retry_times) {
            Log.d(TAG, "VerifyOfflinePin: type=" + type + ", pubkey=" + StringUtil.byte2HexStr(pubkey.getPubkeyExp()) + ", " + StringUtil.byte2HexStr(pubkey.getPubkeyModulus()) + ", retry_times=" + retry_times);

            CmdEMVL2 cmdEMVL2 = null;
            byte[] retK21;
            int pinResult;

            if(mAsyncEmvCallback != null) {
                // Only the step flag is reset here, so getPinTag keeps its earlier value until the
                // handler overwrites it.
                stepGetPin = false;

                byte[] pan = EmvL2.getInstance(mContext, mContext.getPackageName()).getTag(new byte[]{(byte) 0x5A}, 1);
                if(pan != null && pan.length > 2 && (pan[1] & 0xFF) <= pan.length - 2) {
                    int len = pan[1] & 0xFF;
                    byte[] data = new byte[len];
                    System.arraycopy(pan, 2, data, 0, len);
                    mPan = StringUtil.byte2HexStr(data);
                }

                mAsyncEmvCallback.getPin((byte)(type/0x80 == 1 ?5 :6), retry_times, new GetPinHandler() {
                    @Override
                    public void onGetPin(int ret, byte[] result) {

                        getPinTag = ret;
                        getPinResult = result;

                        stepGetPin = true;
                    }
                });

                // Waits with no timer, until the app's handler runs.
                while(!stepGetPin) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "VerifyOfflinePin: onPin=" + getPinTag);
                if(getPinTag == 0) {
                    cmdEMVL2 = new CmdEMVL2();
                    try {
                        retK21 = cmdEMVL2.verifyOffLinePIN((byte)(type/0x80 == 1 ?0x01 :0x00), pubkey.getPubkeyExp(), pubkey.getPubkeyModulus());
                    } catch (SDKException e) {
                        // When the device call throws, two zero bytes stand in for the reply,
                        // which parses to 0 and leads to -4.
                        retK21 = new byte[2];
                        e.printStackTrace();
                    }
                    // The reply bytes are read as one hex number. For example, 90 00 gives "9000",
                    // which parses to 0x9000 (36864).
                    pinResult = Integer.parseInt(StringUtil.bytesToHexString(retK21), 16);
                    Log.i(TAG, "VerifyOfflinePin: result=" + pinResult);
                    if(pinResult != 0x9000) {
                        return -4;
                    } else {
                        return pinResult;
                    }
                } else {
                    return getPinTag;
                }
            }
            return -4;
        }
    }

    /**
     * 同步回调
     */
    private class InserSyncEmvCallback implements EmvCallback {

        @Override
        public EmvCallbackGetPinResult getPin(int type, int retryTimes) {
            return mSyncEmvCallback.getPin(type, retryTimes);
        }

        @Override
        public int issuerReference(byte[] pan) {
            return mSyncEmvCallback.issuerReference(pan);
        }

        @Override
        public int accountTypeSelect() {
            return mSyncEmvCallback.accountTypeSelect();
        }

        @Override
        public int certConfirm(int type, byte[] certNum) {
            return mSyncEmvCallback.certConfirm(type, certNum);
        }

        @Override
        public int aidSelect(EmvAidCandidate[] aids, int times) {
            return mSyncEmvCallback.aidSelect(aids, times);
        }

        @Override
        public int lcdMsg(byte[] title, byte[] msg, boolean isYesNo, int timeout) {
            return mSyncEmvCallback.lcdMsg(title, msg, isYesNo, timeout);
        }

        @Override
        public EmvRiskManageResult termRiskManage(byte[] pan, int panSn) {
            return mSyncEmvCallback.termRiskManager(pan, panSn);
        }

        @Override
        public int panConfirm(byte[] pan) {
            return mSyncEmvCallback.panCofirm(pan);
        }

        @Override
        public int confirmEC() {
            return mSyncEmvCallback.confirmEC();
        }

        @Override
        public int deleteOfflineFailRec(byte[] matchdata) {
            return 0;
        }

        @Override
        public int ConfirmTransType(byte[] aid, int oldTransType) {
            // Keeps the kernel's proposed type without consulting the app.
            return oldTransType;
        }

        @Override
        public int VerifyOfflinePin(int type, EmvRsaPubkey pubkey, int retry_times) {
            Log.d(TAG, "VerifyOfflinePin: type=" + type + ", pubkey=" + StringUtil.byte2HexStr(pubkey.getPubkeyExp()) + ", " + StringUtil.byte2HexStr(pubkey.getPubkeyModulus()) + ", retry_times=" + retry_times);

            CmdEMVL2 cmdEMVL2 = null;
            byte[] retK21;
            int pinResult;

            if(mSyncEmvCallback != null) {
                byte[] pan = EmvL2.getInstance(mContext, mContext.getPackageName()).getTag(new byte[]{(byte) 0x5A}, 1);
                if(pan != null && pan.length > 2 && (pan[1] & 0xFF) <= pan.length - 2) {
                    int len = pan[1] & 0xFF;
                    byte[] data = new byte[len];
                    System.arraycopy(pan, 2, data, 0, len);
                    mPan = StringUtil.byte2HexStr(data);
                }

                EmvCallbackGetPinResult syncPin = mSyncEmvCallback.getPin((byte)(type/0x80 == 1 ?5 :6), retry_times);
                getPinTag = syncPin == null ? -1 : syncPin.getErrorCode();
                Log.d(TAG, "VerifyOfflinePin: onPin=" + getPinTag);
                if(getPinTag == 0) {
                    cmdEMVL2 = new CmdEMVL2();
                    try {
                        retK21 = cmdEMVL2.verifyOffLinePIN((byte)(type/0x80 == 1 ?0x01 :0x00), pubkey.getPubkeyExp(), pubkey.getPubkeyModulus());
                    } catch (SDKException e) {
                        retK21 = new byte[2];
                        e.printStackTrace();
                    }
                    pinResult = Integer.parseInt(StringUtil.bytesToHexString(retK21), 16);
                    Log.e("EmvL2", "VerifyOfflinePin: result=" + pinResult);
                    if(pinResult != 0x9000) {
                        return -4;
                    } else {
                        return pinResult;
                    }
                } else {
                    return getPinTag;
                }
            }
            return -4;
        }
    }

    /**
     * Starts one prompt's countdown. It clears the shared flag, cancels the previous timer and
     * task, then schedules a single TimeoutTask after time seconds. For example, 60 gives 60000
     * ms. The new Timer object is the token that handlers compare against.
     */
    private void setTimeoutTask(int time) {
        isTimeout = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        timer = new Timer();
        timeoutTask = new TimeoutTask();
        // Java's Timer.schedule throws IllegalArgumentException for a negative delay, so a
        // negative time setting makes the prompt fail here; 0 fires almost at once.
        timer.schedule(timeoutTask, time * 1000);
    }

    /**
     * 交易计时器
     */
    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            isTimeout = true;
        }
    }


    /**
     * Once setDukptParam has run, getTag encrypts tag 57 in every later call; no method in this
     * class sets it back to false.
     */
    boolean mSecFlag = false;

    /**
     * Key slot, algorithm, mode and IV passed unchanged to Dukpt.encryptData for each tag 57
     * record.
     */
    byte mDukptId;
    byte mDukptEncryptType;
    byte mDUkptAlgorithmModel;
    byte[] mCBCInitVec;

    /**
     * 设置Dukpt参数
     * @param id 密钥ID
     * @param encryptType Dukpt加密算法
     * @param algorithmModel Dukpt加密算法模式
     * @param CBCInitVec Dukpt加密初始向量
     */
    public void setDukptParam(byte id, byte encryptType, byte algorithmModel, byte[] CBCInitVec) {
        mSecFlag = true;

        mDukptId = id;
        mDukptEncryptType = encryptType;
        mDUkptAlgorithmModel = algorithmModel;
        mCBCInitVec = CBCInitVec;
    }

    /**
     * 返回密钥键盘获取的pin的对应的卡号
     * @return 卡号String格式 字符型
     */
    public String getPanOfPinPad() {
        return mPan;
    }

    /**
     * 清除密码键盘获取的pin对应的卡号
     * 须手动调用清除卡号否则每次调用getPanOfPinPad得到的都是上次设置的值
     */
    public void clearPanOfPinPad() {
        mPan = null;
    }

    /**
     * 二次授权
     * @param respCode 二次授权结果码
     * @param tlv 二次授权响应报文55域数据
     * @return 二次授权对象 其中包含 交易状态 二次授权响应报文 交易结果
     *         交易状态 01为授权成功 02授权失败 FF二次授权错误
     * @throws Exception
     */
    public TwiceAuthorResult twiceAuthorization(String respCode, String tlv) throws Exception {
        Log.e(TAG, "twiceAuthorization(String respCode, String tlv)   respCode:" + respCode + "  tlv:" + tlv);

        byte isICC = Icc.getInstance().checkCardOn((byte) 0);
        byte isNFC = Icc.getInstance().checkCardOn((byte) 1);

        if (isNFC == (byte) 0x10 && (isICC == 0x01 || isICC == 0x02)) { //插卡
            if (!init)
                return null;
            // Contact mapping: "00" gives 1, "01" gives 3, "FFFF" gives 0 and anything else stays
            // 2. For example, respCode "05" sends 2 to onlineProcess.
            int onlineResult = 2;//联机处理结果, 2：失败；1：同意；0：拒绝；3：冲正
            if("00".equals(respCode)) {// 00:批准
                onlineResult = 1;
            } else if("01".equals(respCode)) {// 01：参考
                onlineResult = 3;
            } else if("FFFF".equals(respCode)) {// FFFF：拒绝
                onlineResult = 0;
            }
            byte[] field55Data = new byte[0];
            if(tlv != null) {
                field55Data = StringUtil.hexStr2Bytes(tlv);
            }
            int recv = getEmvApi().onlineProcess(onlineResult, field55Data);

            String result = "02";
            // Kernel results 1 or 13 become "01", 2 or 14 become "02", and everything else "FF".
            // Only the status is set in this branch.
            switch (recv) {
                case 1:
                case 13:
                    result = "01";
                    break;
                case 2:
                case 14:
                    result = "02";
                    break;
                default:
                    result = "FF";
                    break;
            }
            TwiceAuthorResult twiceAuthorResult = new TwiceAuthorResult();
            twiceAuthorResult.setStatus(result);
            twiceAuthorResult.setTlv("");

            return twiceAuthorResult;
        } else if (isNFC == (byte) 0x11 && isICC == (byte) 0x00) {//非接
            byte[] field55Data = new byte[0];
            if(tlv != null) {
                field55Data = StringUtil.hexStr2Bytes(tlv);
            }

            // The contactless kernel receives 0 for "00" and 1 for any other response code.
            int onlineResult = 1;
            if("00".equals(respCode)) {// 00:批准
                onlineResult = 0;
            }

            ClssKernelResult kernelResult = clssKernel.onlinePostProcessing(onlineResult, field55Data);

            String result;
            // Return code 1 gives "01", 2 gives "02" and anything else "FF"; the raw code is also
            // stored as the result.
            switch (kernelResult.getRetCode()) {
                case 1:
                    result = "01";
                    break;
                case 2:
                    result = "02";
                    break;
                default:
                    result = "FF";
                    break;
            }
            TwiceAuthorResult twiceAuthorResult = new TwiceAuthorResult();
            twiceAuthorResult.setStatus(result);
            twiceAuthorResult.setTlv("");
            twiceAuthorResult.setResult(kernelResult.getRetCode());

            return twiceAuthorResult;
        }
        return null;
    }

    /**
     * Seconds each asynchronous step waits for the app's answer before it times out.
     */
    private int issuerReferenceTime = 60;
    private int accountTypeSelectTime = 60;
    private int certConfirmTime = 60;
    private int aidSelectTime = 60;
    private int lcdMsgTime = 60;
    private int termRiskManageTime = 60;
    private int panConfirmTime = 60;
    private int confirmEcTime = 60;
    private int confirmTransTypeTime = 60;

    /**
     * Each setter changes the seconds used by the next prompt of its kind, because setTimeoutTask
     * reads the value only when a prompt starts. A prompt already waiting keeps its old timer.
     */
    public void setIssuerReferenceTime(int time) {
        issuerReferenceTime = time;
    }

    public void setAccountTypeSelectTime(int time) {
        accountTypeSelectTime = time;
    }

    public void setCertConfirmTime(int time) {
        certConfirmTime = time;
    }

    public void setAidSelectTime(int time) {
        aidSelectTime = time;
    }

    public void setLcdMsgTime(int time) {
        lcdMsgTime = time;
    }

    public void setTermRiskManageTime(int time) {
        termRiskManageTime = time;
    }

    public void setPanConfirmTime(int time) {
        panConfirmTime = time;
    }

    public void setConfirmEcTime(int time) {
        confirmEcTime = time;
    }

    public void setConfirmTransTypeTime(int time) {
        confirmTransTypeTime = time;
    }

    /**
     * Returns null until init has succeeded.
     */
    public String getKernelVersion() {
        if (init) {
            return mEmvApi.getKernelVersion();
        }
        return null;
    }

    /**
     * The blacklist calls do not check the init flag before using the kernel.
     */
    public int addCardBlk(EmvCardBlkData carBlkdData) {
        // Changes only the contact kernel's blacklist. The contactless kernel gets the cardBlk
        // file path in clssKernel.init, and these methods do not write to that file.
        return mEmvApi.addCardBlk(carBlkdData);
    }

    public int delCardBlk(EmvCardBlkData carBlkdData) {
        // Removes the entry from the contact kernel only, with the kernel's return code passed
        // through.
        return mEmvApi.delCardBlk(carBlkdData);
    }

    public EmvCardBlkData[] readCardBlk() {
        // Returns the contact kernel's current blacklist entries.
        return mEmvApi.readCardBlk();
    }
}
