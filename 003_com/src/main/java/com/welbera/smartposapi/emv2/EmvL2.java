/*
 * Wraps a native EMV level-2 kernel (EmvApi) in a process-wide singleton and drives one
 * transaction at a time, in either asynchronous or synchronous mode. In async mode the kernel runs
 * on a worker thread. Most kernel callbacks post a prompt to a main-looper Handler, then poll a
 * volatile step flag every 100 ms until the app answers through a handler interface or a 60-second
 * timer sets isTimeout. In sync mode the kernel runs on the caller's thread and callbacks go
 * straight to SyncEmvCallback. A result of 3 makes it ask the app for the online result and feed
 * that back to the kernel. The prompt result fields, step flags, timer and isTimeout are instance
 * fields shared by every prompt, so only one prompt is meant to be pending at a time.
 */
package com.welbera.smartposapi.emv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.StringUtil;
import com.welbera.middleware.emvl2lib.EmvApi;
import com.welbera.middleware.emvl2lib.EmvCallback;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;
import com.welbera.middleware.emvl2lib.EmvStartProcessParam;
import com.welbera.middleware.tlv.Tlv;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EmvL2 {
    /**
     * Status returned by setTLV, or passed to processResult by startProcess, when init is false.
     */
    private final int ERROR_UNINITIALIZED = -33;
    /**
     * Static and built once in getInstance, with a NativeEmvDriverCallback, so every caller shares
     * one kernel handle.
     */
    private static EmvApi mEmvApi = null;
    /**
     * Overwritten on every getInstance call, even after the singleton exists; only the first
     * context supplies the main looper.
     */
    private static Context mContext = null;
    /**
     * Bound to the main looper, so async prompts and the app's prompt callbacks run on the main
     * thread, while the kernel worker blocks in its poll loop.
     */
    private static Handler mHandler = null;

    /**
     * Non-null once an async start has happened; a later start resets the kernel before replacing
     * it.
     */
    private EmvProcessThread mProcessThread = null;
    private static boolean init = false;

    private static String mPackageName = null;

    /**
     * Only one of the sync and async callback pairs is used by a given start, chosen by which
     * startProcess overload was called.
     */
    private SyncEmvCallback mSyncEmvCallback = null;
    private AsyncEmvCallback mAsyncEmvCallback = null;
    private InserAsyncEmvCallback mInserAsyncEmvCallback = null;
    private InserSyncEmvCallback mInserSyncEmvCallback = null;

    private static EmvL2 self = null;

    private EmvL2() {
    }

    /**
     * Builds the singleton with double-checked locking on the class; only the first call creates
     * the Handler and the EmvApi and sets init to true.
     */
    public static EmvL2 getInstance(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
        if (self == null) {
            synchronized (EmvL2.class) {
                if (self == null) {
                    self = new EmvL2();
                    init = true;
                    Looper mainLooper = mContext.getMainLooper();
                    mHandler = new Handler(mainLooper);
                    mEmvApi = new EmvApi(new NativeEmvDriverCallback());
                }
            }
        }
        return self;
    }

    public EmvApi getEmvApi() {
        return mEmvApi;
    }

    public void startProcess(EmvStartProcessParam processParam, AsyncEmvCallback emvCallback) {
        Log.d("EmvL2", "startProcess(EmvStartProcessParam processParam, InserAsyncEmvCallback slEmvCallback) 异步");
        // A null callback does not return here even when uninitialized; it reaches the null check
        // below and throws.
        if (!init && emvCallback != null) {
            emvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        mAsyncEmvCallback = emvCallback;
        mInserAsyncEmvCallback = new InserAsyncEmvCallback();
        // Installs a new async wrapper as the kernel callback before the null check, so the
        // kernel's prompts go through InserAsyncEmvCallback.
        getEmvApi().setCallback(mInserAsyncEmvCallback);
        if (emvCallback == null) {
            throw new RuntimeException(" SLEmvCallback 回调不能为空");
        }
        // A previous run is stopped through restProcess and its thread reference is dropped; the
        // old thread is not joined.
        if (mProcessThread != null) {
            mEmvApi.restProcess();
            mProcessThread = null;
        }
        // Both values are read later: processParam by startProcess(int) and mIsSupportEC by the
        // confirmEC fallback.
        this.processParam = processParam;
        this.mIsSupportEC = processParam.mIsSupportEC;
        // The worker calls startProcess(SYNC_TYPE_ASYNC), so the kernel and its blocking callbacks
        // run off the caller's thread, and this method returns at once.
        mProcessThread = new EmvProcessThread();
        mProcessThread.start();
    }

    /**
     * Same setup as the async overload but with the pass-through sync wrapper; the kernel runs on
     * the calling thread, and this call returns only after processResult has been delivered.
     */
    public void startProcess(EmvStartProcessParam processParam, SyncEmvCallback emvCallback) {
        Log.d("EmvL2", "startProcess(EmvStartProcessParam processParam, InserSyncEmvCallback syncEmvCallback) 同步");
        if (!init && emvCallback != null) {
            emvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        mSyncEmvCallback = emvCallback;
        mInserSyncEmvCallback = new InserSyncEmvCallback();
        getEmvApi().setCallback(mInserSyncEmvCallback);
        if (emvCallback == null) {
            throw new RuntimeException(" SLEmvCallback 回调不能为空");
        }
        if (mProcessThread != null) {
            mEmvApi.restProcess();
            mProcessThread = null;
        }
        this.processParam = processParam;
        this.mIsSupportEC = processParam.mIsSupportEC;
        startProcess(SYNC_TYPE_SYNC);
    }

    private class EmvProcessThread extends Thread {
        public EmvProcessThread() {
            super();
        }

        public void run() {
            super.run();
            startProcess(SYNC_TYPE_ASYNC);
        }
    }

    /**
     * Asks the kernel to abandon the current transaction; it does nothing if getInstance was never
     * called.
     */
    public void resetProcess() {
        Log.d("EmvL2", "resetProcess");
        if (mEmvApi != null) {
            mEmvApi.restProcess();
        }
    }

    /**
     * Reads tags from the kernel's store, because type 1 selects getKernelData in getTag; returns
     * null when uninitialized.
     */
    public byte[] getTLVData(byte[] tlvList) {
        Log.d("EmvL2", "getTLVData(byte[] tlv)");
        if (tlvList != null) {
            Log.d("EmvL2", "tlv:" + StringUtil.byte2HexStr(tlvList));
        }
        if (!init) {
            return null;
        }
        return getTag(tlvList, 1);
    }

    /**
     * 获取指定的字段值，TLV格式
     *
     * @param tag  要读取的标签列表
     * @param type type=0，从卡片获取字段值<br>
     *             type=其他，从内核获取字段值
     * @return 拼接后的字段值
     */
    public byte[] getTag(byte[] tag, int type) {
        // Splits the tag bytes into a list with Tlv.getAllTag. For type 0 each tag is read from
        // the card on its own and the results are concatenated in list order. For any other type,
        // all tags go to the kernel in one getKernelData call. For example, a two-tag list with
        // type 0 makes two getDataFromIcc calls whose outputs are joined.
        Log.d("EmvL2", "getTag(byte[] tag, int type)");
        if (tag != null) {
            Log.d("EmvL2", "tag:" + StringUtil.byte2HexStr(tag) + "  type:" + type);
        }
        if (!init) {
            return null;
        }

        if (tag == null) {
            return null;
        }

        byte[] re = null;

        List<Integer> tagList = Tlv.getAllTag(tag);
        if (type == 0) {
            for (int i = 0; i < tagList.size(); i++) {
                // Results are appended in the same order as the tags in the input.
                re = ByteUtil.append(re, mEmvApi.getDataFromIcc(tagList.get(i)));
            }
        } else {
            int[] tagArr = new int[tagList.size()];
            for (int i = 0; i < tagList.size(); i++) {
                tagArr[i] = tagList.get(i);
            }
            // The int list is copied into an array for the kernel call, and 1024 is passed to it
            // unchanged.
            re = mEmvApi.getKernelData(tagArr, 1024);
        }

        return re;
    }

    /**
     * 设置TLV
     */
    public int setTLV(int tag, byte[] value) {
        // Returns the kernel's status for the write, or ERROR_UNINITIALIZED without touching the
        // kernel.
        Log.d("EmvL2", "setTLV(int tag, byte[] value)");
        if (value != null) {
            Log.d("EmvL2", "tag:" + tag + "  value:" + StringUtil.byte2HexStr(value));
        }
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        return mEmvApi.setKernelData(tag, value);
    }

    /**
     * enable log printing
     *
     * @param debugFlag = 0, turn off log printing, else turn on log printing
     */
    public void setDebugFlag(byte debugFlag) {
        // Silently ignored before initialization; the byte goes to the kernel unchanged.
        if (init) {
            mEmvApi.setDebugFlag(debugFlag);
        }
    }

    private List<byte[]> logsList = new ArrayList<byte[]>();
    private int logType = 0;

    /**
     * Copy of the start parameter, used only as confirmEC's answer when the app gives none.
     */
    private boolean mIsSupportEC;

    private EmvStartProcessParam processParam = null;

    /**
     * Mode tags for startProcess(int): they choose which callback receives processResult, and only
     * the sync mode handles the online-authorization result itself.
     */
    private final int SYNC_TYPE_SYNC = 1;
    private final int SYNC_TYPE_ASYNC = 2;

    /**
     * Synchronized on the instance, so a sync start and an async worker cannot run the kernel at
     * the same time. When the channel type is 1, the card slot is initialized first. If that
     * fails, -7788 goes to the active callback and the kernel is never started. Otherwise the
     * kernel runs, and its return value is reported to the callback for the mode.
     */
    private synchronized void startProcess(int type) {
        if (processParam.mChannelType == 1) {
            // Stays -1 if Icc init throws and becomes -2 if it returns null; either non-zero value
            // leads to the -7788 report.
            int cardInit = -1;
            try {
                if (Icc.getInstance().init((byte) 4) != null) {
                    cardInit = 0;
                } else {
                    cardInit = -2;
                }
            } catch (SDKException e) {
                e.printStackTrace();
            }
            if (cardInit != 0) {
                if (type == SYNC_TYPE_ASYNC) {
                    if (mAsyncEmvCallback != null) {
                        mAsyncEmvCallback.processResult(-7788);
                    }
                } else if (type == SYNC_TYPE_SYNC) {
                    if (mSyncEmvCallback != null) {
                        mSyncEmvCallback.processResult(-7788);
                    }
                }
                return;
            }
        }
        // Blocks until the transaction ends; the kernel calls the installed EmvCallback wrapper
        // while it runs.
        int ret = mEmvApi.startProcess(processParam);
        Log.i("", "startProcess ret =" + ret);
        if (type == SYNC_TYPE_ASYNC) {
            if (mAsyncEmvCallback != null) {
                mAsyncEmvCallback.processResult(ret);
            }
        } else if (type == SYNC_TYPE_SYNC) {
            if (mSyncEmvCallback != null) {
                // 3: the kernel requests online authorization
                if (ret == 3) {
                    // The app performs the online exchange and returns its result. A result code
                    // of 0 is sent to the kernel as the bytes of "00", and any other code, for
                    // example 5, as the bytes of "FF", together with the app's field 55 data.
                    EmvOnlineResult onlineResult = mSyncEmvCallback.onOnlineProc();
                    int r = onlineResult.getResultCode();
                    Log.d("EmvL2", "mSyncEmvCallback--intput onlineResult.getResultCode():" + r);
                    int onlineRet = getEmvApi().onlineProcess(r == 0 ? "00".getBytes() :
                                                                      "FF".getBytes(), onlineResult.getField55());
                    // The kernel's result after online processing replaces the original 3 in the
                    // report to the app.
                    mSyncEmvCallback.processResult(onlineRet);
                } else {
                    mSyncEmvCallback.processResult(ret);
                }
            }
        }
    }

    /**
     * The app calls back through these handlers to answer a prompt. Each async wrapper
     * implementation stores the answer, cancels its timer and sets its step flag.
     */
    public interface AidSelectHandler {
        void onAidSelect(int select);
    }

    public interface AccountTypeSelectHandler {
        void onAccountType(int accountType);
    }

    public interface LcdMsgHandler {
        void onLcdMsg(int select);
    }

    public interface ConfirmEcHandler {
        void onConfirmEc(int select);
    }

    public interface IssuerReferenceHandler {
        void onIssuerReference(int select);
    }

    public interface CertConfirmHandler {
        void onCertConfirm(int select);
    }

    public interface PanConfirmHandler {
        void onPanConfirm(int select);
    }

    public interface GetPinHandler {
        void onGetPin(int tag, byte[] pin);
    }

    public interface TermRiskManageHandler {
        void onTermRiskManager(long amount, int inBlackCard);
    }

    /**
     * A single timer and task are shared by all prompts; arming a new prompt cancels whatever was
     * pending.
     */
    private Timer timer = null;
    private EmvTimerTask timeoutTask = null;

    /**
     * Clears isTimeout, cancels any earlier timer and task, then schedules a new task on a fresh
     * Timer. A cancelled java.util.Timer cannot schedule again. For example, t = 60 fires after
     * 60000 ms.
     */
    private void setTimeoutTask(int t) {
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
        timeoutTask = new EmvTimerTask();
        timer.schedule(timeoutTask, t * 1000);
    }

    /**
     * Cancels the timer captured when a prompt was armed. The shared field is cleared only if it
     * still refers to that timer, so a late answer to an older prompt cannot clear a newer
     * prompt's timer.
     */
    private void cancelPromptTimer(Timer promptTimer) {
        promptTimer.cancel();
        if (timer == promptTimer) {
            timer = null;
        }
    }

    /**
     * Runs on the Timer's own thread and only raises isTimeout, which ends the current poll loop.
     */
    private class EmvTimerTask extends TimerTask {
        @Override
        public void run() {
            isTimeout = true;
        }
    }

    /**
     * The step flags are volatile because the main thread sets them in handler callbacks and the
     * kernel worker reads them in its poll loop. Each result field is written before its flag, so
     * once the flag reads true the result is visible.
     */
    private volatile boolean stepPanConfirm = false;
    private int panConfirmSelect = -1;

    private volatile boolean stepGetPin = false;
    private int getPinTag = -1;
    private byte[] getPinResult = null;

    private int aidSelect = -1;
    private volatile boolean stepAidSelect = false;

    private long termRiskManagerAmount = 0;
    private int termRiskManagerInBlack = -1;
    private volatile boolean stepTermRiskManager = false;

    private int issuerReferenceSelect = -1;
    private volatile boolean stepIssuerReference = false;

    private int accountTypeSelect = -1;
    private volatile boolean stepAccountType = false;

    private int certConfirmSelect = -1;
    private volatile boolean stepCertConfirm = false;

    private int lcdMsgSelect = -1;
    private volatile boolean stepLcdMsg = false;

    private int confirmSelect = -1;
    private volatile boolean stepConfirmEC = false;

    /**
     * Written by the Timer thread and reset by setTimeoutTask; one flag serves whichever prompt is
     * pending.
     */
    private volatile boolean isTimeout = false; //判断是否超时了

    /**
     * Kernel callback for async mode. Each prompt method resets its result to the not-answered
     * value, arms a 60-second timer (getPin excepted), posts the prompt to the main thread and
     * sleeps in 100 ms steps. It returns the stored result. With no async callback it returns the
     * reset defaults at once.
     */
    private class InserAsyncEmvCallback implements EmvCallback {

        @Override
        public int deleteOfflineFailRec(byte[] pan) {
            return 0;
        }

        @Override
        public EmvCallbackGetPinResult getPin(int type, int ptc) {
            Log.d("EmvL2", "getPin type =" + type);
            stepGetPin = false;
            getPinTag = -1;
            getPinResult = null;
            if (mAsyncEmvCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAsyncEmvCallback.getPin(type, ptc, new GetPinHandler() {
                            @Override
                            public void onGetPin(int errcode, byte[] pinblock) {
                                getPinTag = errcode;
                                getPinResult = pinblock;
                                stepGetPin = true;
                            }
                        });
                    }
                });
                // This loop checks only stepGetPin, so it has no time limit.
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
        public int panConfirm(byte[] pan) {
            Log.d("EmvL2", "panConfirm");
            stepPanConfirm = false;
            panConfirmSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(60);
                // The timer is captured now, so the answer callback cancels this prompt's timer
                // even if another prompt has armed a new one since.
                final Timer promptTimer = timer;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAsyncEmvCallback.panConfirm(pan, new PanConfirmHandler() {
                            @Override
                            public void onPanConfirm(int select) {
                                panConfirmSelect = select;
                                cancelPromptTimer(promptTimer);
                                stepPanConfirm = true;
                            }
                        });
                    }
                });
                // Exits when the app answers or the timer fires; an InterruptedException is only
                // printed and polling continues.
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
        public EmvRiskManageResult termRiskManage(byte[] pan, int pan_id) {
            Log.d("EmvL2", "termRiskManage panSn =" + pan_id);
            termRiskManagerAmount = 0;
            termRiskManagerInBlack = -1;
            stepTermRiskManager = false;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(60);
                final Timer promptTimer = timer;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAsyncEmvCallback.termRiskManager(pan, pan_id, new TermRiskManageHandler() {

                            @Override
                            public void onTermRiskManager(long amount, int inBlackCard) {
                                cancelPromptTimer(promptTimer);
                                termRiskManagerAmount = amount;
                                termRiskManagerInBlack = inBlackCard;
                                stepTermRiskManager = true;
                            }
                        });
                    }
                });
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
        public int aidSelect(final String[] aidLst) {
            Log.d("EmvL2", "aidSelect");
            aidSelect = -1;
            stepAidSelect = false;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(60);
                final Timer promptTimer = timer;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        mAsyncEmvCallback.aidSelect(aidLst,

                                new AidSelectHandler() {

                                    @Override
                                    public void onAidSelect(int select) {
                                        Log.d("EmvL2", "onAidSelect--select index:" + select);
                                        cancelPromptTimer(promptTimer);
                                        aidSelect = select;
                                        stepAidSelect = true;
                                    }
                                });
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
        public int lcdMsg(final byte[] line1, final byte[] line2, final boolean asterisks, final int timeout) {
            Log.d("EmvL2", "lcdMsg");
            lcdMsgSelect = -1;
            stepLcdMsg = false;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(60);
                final Timer promptTimer = timer;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAsyncEmvCallback.lcdMsg(line1, line2, asterisks, timeout, new LcdMsgHandler() {

                            @Override
                            public void onLcdMsg(int select) {
                                lcdMsgSelect = select;
                                cancelPromptTimer(promptTimer);
                                stepLcdMsg = true;
                            }
                        });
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
        public int confirmEC() {
            Log.d("EmvL2", "confirmEC ");
            stepConfirmEC = false;
            confirmSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(60);
                final Timer promptTimer = timer;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAsyncEmvCallback.confirmEC(new ConfirmEcHandler() {

                            @Override
                            public void onConfirmEc(int select) {
                                confirmSelect = select;
                                cancelPromptTimer(promptTimer);
                                stepConfirmEC = true;
                            }
                        });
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
            // The app's answer is returned; without one (no callback or timeout) the value
            // depends on mIsSupportEC from the start parameters.
            if (confirmSelect != -1) {
                return confirmSelect;
            }
            // For example, a timeout with mIsSupportEC true returns 0, and with it false returns
            // 1.
            if (mIsSupportEC) {
                // 支持ec
                return 0;
            }
            // 拒绝ec，走标准流程
            return 1;
        }

        @Override
        public int certConfirm(byte[] certType, byte[] cretfcation) {
            Log.d("EmvL2", "certConfirm");
            stepCertConfirm = false;
            certConfirmSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(60);
                final Timer promptTimer = timer;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAsyncEmvCallback.certConfirm(certType, cretfcation, new CertConfirmHandler() {

                            @Override
                            public void onCertConfirm(int select) {
                                certConfirmSelect = select;
                                cancelPromptTimer(promptTimer);
                                stepCertConfirm = true;
                            }
                        });
                    }
                });
                while (!isTimeout && !stepCertConfirm) {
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
        public int accountTypeSelect() {
            Log.d("EmvL2", "accountTypeSelect");
            stepAccountType = false;
            accountTypeSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(60);
                final Timer promptTimer = timer;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAsyncEmvCallback.accountTypeSelect(new AccountTypeSelectHandler() {

                            @Override
                            public void onAccountType(int accountType) {
                                accountTypeSelect = accountType;
                                cancelPromptTimer(promptTimer);
                                stepAccountType = true;
                            }
                        });
                    }
                });
                while (!isTimeout && !stepAccountType) {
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
        public int issuerReference(byte[] cardNo) {
            Log.d("EmvL2", "issuerReference");
            stepIssuerReference = false;
            issuerReferenceSelect = -1;
            if (mAsyncEmvCallback != null) {
                setTimeoutTask(60);
                final Timer promptTimer = timer;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAsyncEmvCallback.issuerReference(cardNo, new IssuerReferenceHandler() {

                            @Override
                            public void onIssuerReference(int select) {
                                issuerReferenceSelect = select;
                                cancelPromptTimer(promptTimer);
                                stepIssuerReference = true;
                            }
                        });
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
    }

    /**
     * Kernel callback for sync mode. Each method forwards directly to mSyncEmvCallback on the
     * thread running the kernel, with no Handler, timer or polling, so the app must return its
     * answer from the call itself.
     */
    private class InserSyncEmvCallback implements EmvCallback {


        @Override
        public int deleteOfflineFailRec(byte[] plainAccNo) {
            return 0;
        }

        @Override
        public int panConfirm(byte[] pan) {
            // Forwards to the app's panCofirm method, using that name as SyncEmvCallback declares
            // it.
            return mSyncEmvCallback.panCofirm(pan);
        }

        @Override
        public EmvRiskManageResult termRiskManage(byte[] pan, int pan_id) {
            return mSyncEmvCallback.termRiskManager(pan, pan_id);
        }

        @Override
        public EmvCallbackGetPinResult getPin(int type, int lastpin) {
            return mSyncEmvCallback.getPin(type, lastpin);
        }

        @Override
        public int issuerReference(byte[] cardNo) {
            return mSyncEmvCallback.issuerReference(cardNo);
        }

        @Override
        public int accountTypeSelect() {
            return mSyncEmvCallback.accountTypeSelect();
        }

        @Override
        public int confirmEC() {
            return mSyncEmvCallback.confirmEC();
        }

        @Override
        public int certConfirm(byte[] certType, byte[] cretfcation) {
            return mSyncEmvCallback.certConfirm(certType, cretfcation);
        }

        @Override
        public int aidSelect(String[] aidLst) {
            return mSyncEmvCallback.aidSelect(aidLst);
        }

        @Override
        public int lcdMsg(byte[] line1, byte[] line2, boolean asterisks, int timeout) {
            return mSyncEmvCallback.lcdMsg(line1, line2, asterisks, timeout);
        }
    }

    /**
     * 二次授权
     *
     * @return TwiceAuthorResult
     */
    public TwiceAuthorResult twiceAuthorization(String respCode, String tlv) {
        // Returns null when uninitialized. A null or empty respCode gives status "FF" without
        // calling the kernel. Otherwise the hex tlv string becomes field 55 bytes and the ASCII
        // bytes of respCode go to the kernel. For example, a kernel return of 0 gives status "00",
        // result 0 and an empty tlv.
        Log.d("EmvL2", "twiceAuthorization(String respCode, String tlv)   respCode:" + respCode + "  tlv:" + tlv);
        if (!init) {
            return null;
        }
        if (null == respCode || respCode.length() == 0) {
            return new TwiceAuthorResult("FF", "");
        }
        // A null tlv is sent to the kernel as an empty byte array, not as null.
        byte[] field55 = new byte[0];
        if (tlv != null) {
            field55 = StringUtil.hexStr2Bytes(tlv);
        }
        int ret = getEmvApi().onlineProcess(respCode.getBytes(), field55);
        String rspCode = "FF";
        // Only a kernel return of exactly 0 maps to "00"; every other value, negative or positive,
        // maps to "FF".
        if (ret == 0) {
            rspCode = "00";
        } else {
            rspCode = "FF";
        }
        TwiceAuthorResult tResult = new TwiceAuthorResult();
        tResult.setStatus(rspCode);
        // The returned tlv is always empty; the raw kernel return is kept in result.
        tResult.setTlv("");
        tResult.setResult(ret);
        return tResult;

    }

}
