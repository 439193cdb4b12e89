/*
 * Wraps a native EMV level-2 kernel (EmvApi) in one shared instance that loads AIDs and CAPKs,
 * holds the terminal configuration, runs a transaction and reads or writes kernel tag data. A
 * transaction runs in one of two modes. In sync mode the kernel runs on the caller's thread and
 * each kernel callback goes straight to a SyncEmvCallback. In async mode an EmvProcessThread runs
 * the kernel, and each kernel callback posts a request to a main-looper Handler, then blocks on a
 * shared monitor until the application answers through a handler interface or TIME_OUT seconds
 * pass. enableVi218Mode installs another callback set that does PIN entry, AID choice and DES work
 * on the terminal itself, using a one-permit semaphore and settings read from text files on
 * external storage. getInstance must run first, because it creates the EmvApi and Handler that the
 * other methods use.
 */
package com.welbera.smartposapi.emv2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.WindowManager;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.emv2.EmvOnlineResult;
import com.evretec.smartposapi.gmalgorithm.Dukpt;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.HexDump;
import com.evretec.utils.StringUtil;
import com.welbera.keypos.Util.Util;
import com.welbera.middleware.emvl2lib.EmvAid;
import com.welbera.middleware.emvl2lib.EmvApi;
import com.welbera.middleware.emvl2lib.EmvCallback;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvCapk;
import com.welbera.middleware.emvl2lib.EmvRiskManageResult;
import com.welbera.middleware.emvl2lib.EmvRsaPubkey;
import com.welbera.middleware.emvl2lib.EmvTermConfig;
import com.welbera.middleware.emvl2lib.RupayServiceConfig;
import com.welbera.middleware.emvl2lib.Vi218ModeCallBack;
import com.welbera.middleware.emvl2lib.emvl2convert.AidParamConvert;
import com.welbera.middleware.emvl2lib.emvl2convert.CapkConvert;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.smartposapi.annotation.AidType;

import evretec.middleware.emvl2lib.EmvStartProcessParam;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * @类描述：EMV_L2功能
 */
public class EmvL2 {
    /**
     * Seconds that each async callback waits in lockObject, which multiplies it by 1000 (62 gives
     * 62000 ms). When no answer arrives in that time, the callback returns whatever its result
     * field still holds, which is the -1 written just before the request was posted.
     */
    private static final int TIME_OUT = 62;

    /**
     * Created once by the first getInstance call and null until then. Every wrapper method below
     * passes its work to this object.
     */
    private static EmvApi mEmvApi = null;
    /**
     * Replaced on every getInstance call, even after the instance exists. The most recent caller's
     * context is therefore the one used for PIN input and dialogs.
     */
    private static Context mContext = null;
    /**
     * Bound to the main looper of the context given to the first getInstance call. Async callbacks
     * post application requests through it, so those requests run on the UI thread.
     */
    private static Handler mHandler = null;
    /**
     * Worker for the async mode. When a previous worker reference exists, the async startProcess
     * resets the kernel before replacing it; it does not join the old thread.
     */
    private EmvProcessThread mProcessThread = null;
    /**
     * Set to true only at the same moment the instance is built. Methods that return
     * ERROR_UNINITIALIZED therefore fail only before the first getInstance call.
     */
    private static boolean init = false;
    private static String mPackageName = null;

    //同步回调
    private SyncEmvCallback mSyncEmvCallback = null;
    //异步回调
    private AsyncEmvCallback mAsyncEmvCallback = null;

    //内部异步回调
    private InserAsyncEmvCallback mInserAsyncEmvCallback = null;
    //内部同步回调
    private InserSyncEmvCallback mInserSyncEmvCallback = null;

    private static EmvL2 self = null;

    /**
     * Copied from the start parameters. confirmEC uses it to pick a default when the application
     * gives no answer: 0 when true, 1 when false.
     */
    private boolean mIsSupportEC;

    /**
     * Parameters of the current transaction. The private startProcess reads the channel type from
     * them and passes them to the kernel.
     */
    private EmvStartProcessParam processParam = null;

    /**
     * These two constants tell the private startProcess which stored callback receives the result,
     * and whether the online step is run here (sync only).
     */
    private final int SYNC_TYPE_SYNC = 1;
    private final int SYNC_TYPE_ASYNC = 2;

    /**
     * Result slots for the async callbacks. Each is reset to its default just before its request
     * is posted, and the matching handler overwrites it before waking the waiting kernel thread. A
     * slot still at its default after the wait means there was no answer.
     */
    private int panConfirmSelect = -1;
    private int getPinTag = -1;
    private byte[] getPinResult = null;
    private int aidSelect = -1;
    private long termRiskManagerAmount = 0;
    private int termRiskManagerInBlack = -1;
    private int issuerReferenceSelect = -1;
    private int accountTypeSelect = -1;
    private int certConfirmSelect = -1;
    private int lcdMsgSelect = -1;
    private int confirmSelect = -1;

    /**
     * Last PAN seen. panConfirm and issuerReference set it from kernel bytes, and startPinInput
     * builds it from tag 5A or 57.
     */
    private String mPan = null;

    /**
     * Becomes true in setDukptParam and is never cleared here. While it is true, getTag encrypts
     * tags 57 and 9F6B before returning them.
     */
    private boolean mSecFlag = false;
    private byte mDukptId;
    private byte mDukptEncryptType;
    private byte mDUkptAlgorithmModel;
    private byte[] mCBCInitVec;

    /**
     * PIN pad used by the DES callbacks of the Vi218 mode.
     */
    private Ped ped = Ped.getInstance();

    /**
     * Written by the PIN listener of the Vi218 getPin on another thread and read once that
     * listener has released the semaphore.
     */
    private byte[] pinblock;
    private int offlinePinResult;
    /**
     * Returned by the guarded methods when the instance has not been built; startProcess reports
     * it through the callback instead.
     */
    private static final int ERROR_UNINITIALIZED = -33;
    // 多AID 下 对话框中选中的AID序号
    private int checkedItem=0;

    /**
     * Single permit shared by the Vi218 getPin and aidSelect. Each takes the permit before it
     * starts the UI. The UI callback gives it back, a second acquire blocks until that happens,
     * and the final release leaves one permit for the next call.
     */
    private Semaphore semaphore = new Semaphore(1);


    /**
     * Private so that getInstance is the only way to create the instance.
     */
    private EmvL2() {
    }

    /**
     * @param context
     * @param packageName
     * @return
     */
    public static EmvL2 getInstance(Context context, String packageName) {

        // Context and package name are stored on every call. Only the first call, under the class
        // lock with a second null check, builds the instance, the main-looper Handler and the
        // EmvApi with its driver callback.
        mContext = context;
        mPackageName = packageName;
        if (self == null) {
            synchronized (EmvL2.class) {
                if (self == null) {
                    self = new EmvL2();
                    init = true;
                    Looper looper = mContext.getMainLooper();
                    mHandler = new Handler(looper);
                    mEmvApi = new EmvApi(new NativeEmvDriverCallback());

                }
            }
        }
        return self;
    }


    public void init() {
        // Calls the kernel's initFlash without testing the init flag, unlike the parameter methods
        // below.
        mEmvApi.initFlash();
    }

    public void Vi218_init() {
        mEmvApi.Vi218_InitFlash();
    }

    /**
     * Returns the kernel's own result code unchanged; there is no init check.
     */
    public int resetAllParam() {
        return mEmvApi.resetAllParam();
    }

    /**
     * @param data
     * @return
     */
    public byte[] doCommand(byte[] data) {
        // Passes raw bytes to the kernel and returns its raw response.
        return mEmvApi.doCommand(data);
    }

    /**
     * @param p1
     */
    public void setStartTransFiled55P1(byte p1) {
        // Passes the value straight to the kernel; it is not checked or stored here.
        mEmvApi.setStartTransFiled55P1(p1);
    }


    public void enableVi218Mode() {
        // After this call the kernel uses the callbacks below for PIN entry, AID choice, DES work
        // and magnetic stripe reads, instead of the application callbacks.
        mEmvApi.set218ModeCallback(new Vi218ModeCallBack() {
            /**
             * 此方法用于录入密码
             *
             * @param type       密码类型
             * @param retryTimes 重试次数
             * @param pan        卡号
             * @return 密码结果
             */
            @Override
            public EmvCallbackGetPinResult getPin(int type, int retryTimes, byte[] pan) {
                // When the file exists, its first line is parsed as an integer that chooses the
                // online PIN mode, and its second line is kept as the random key string. Without
                // the file, pinAlg stays 0 and randomKey stays null.
                File pinInfo = new File("/mnt/sdcard/pinInfo.txt");
                int pinAlg = 0;
                String randomKey = null;
                if (pinInfo.exists()) {
                    try {
                        InputStream instream = new FileInputStream(pinInfo);
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = "";
                        //分行读取
                        int start = 1;
                        while ((line = buffreader.readLine()) != null) {
                            if (start == 1) {
                                pinAlg = Integer.parseInt(line);
                            }
                            if (start == 2) {
                                randomKey = line;
                            }
                            start++;
                        }
                        instream.close();

                    } catch (java.io.FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("EmvCallbackGetPinResult", "getpin:" + type);
                Bundle pinParam = new Bundle();
                // Types 1, 2 and 5 ask for offline PIN with a fixed mode. Types 3 and 4 ask for
                // online PIN, and use the file's random key only when its first line was 1. Any
                // other type leaves isOnline and pinAlgMode unset.
                if (type == 1 || type == 2 || type == 5) {//离线PIN
                    pinParam.putBoolean("isOnline", false);
                    pinParam.putInt("pinAlgMode", 8);
                } else if (type == 3 || type == 4) {//联机PIN
                    if (pinAlg == 1) {
                        pinParam.putBoolean("isOnline", true);
                        pinParam.putInt("pinAlgMode", -125);
                        pinParam.putByteArray("random", Util.StringToBytes(randomKey));
                    } else {
                        pinParam.putBoolean("isOnline", true);
                        pinParam.putInt("pinAlgMode", 3);
                    }
                }
                // The PAN arrives as character bytes. Converting to hex and back gives the same
                // characters: bytes 0x34 0x31 become "3431", then "41".
                pinParam.putString("pan", StringUtil.hexStr2Str(StringUtil.byte2HexStr(pan)));
                pinParam.putString("promptString", "Please input the password");
                // Accepted PIN lengths are 4 through 10 digits.
                pinParam.putIntArray("pinLimit", new int[]{4, 5, 6, 7, 8, 9, 10});
                pinParam.putInt("desType", 1);
                pinParam.putInt("keysType", 0);
                pinParam.putInt("timeout", 60);
                pinParam.putBoolean("randomKeyNum", false);
                try {
                    Log.d("EmvCallbackGetPinResult", "sema:" + semaphore.availablePermits());
                    Log.d("semaphoreLog", "semaphore1");
                    // Takes the only permit. One of the listener callbacks, or the catch blocks,
                    // gives it back once the entry ends.
                    semaphore.acquire();
                    Ped.getInstance().startPinInput(mContext.getApplicationContext(), 3, pinParam, new OperationPinListener() {
                        @Override
                        public void onInput(int length, int key) {

                        }

                        @Override
                        public void onConfirm(byte[] data, boolean isNonePin) {
                            // Confirmed entry: the data from the PIN pad is returned with result
                            // 0.
                            pinblock = null;
                            pinblock = data;
                            offlinePinResult = 0;
                            semaphore.release();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel returns two zero bytes with result -7.
                            byte[] data = {0, 0};
                            pinblock = null;
                            pinblock = data;
                            offlinePinResult = -7;
                            semaphore.release();
                        }

                        @Override
                        public void onError(int i) {
                            // Error keeps only the low 8 bits of the code in a one-byte block with
                            // result -4. For example, error 300 is stored as 44.
                            byte[] data = new byte[1];
                            data[0] = (byte) i;
                            pinblock = null;
                            pinblock = data;
                            offlinePinResult = -4;
                            semaphore.release();
                        }
                    });
                } catch (SDKException e) {
                    e.printStackTrace();
                    // If starting the entry fails, the permit is given back here so that the
                    // second acquire below does not block forever.
                    pinblock = new byte[]{0, 0};
                    offlinePinResult = -4;
                    semaphore.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    pinblock = new byte[]{0, 0};
                    offlinePinResult = -4;
                    semaphore.release();
                }
                try {
                    Log.d("semaphoreLog", "semaphore2");
                    // Blocks until a listener callback releases the permit. The release right
                    // after puts the permit back so the next getPin or aidSelect can take it.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                semaphore.release();
                return new EmvCallbackGetPinResult(offlinePinResult, pinblock);
            }

            /**
             * 此方法用于多AID下，选择AID
             *
             * @param aids 候选AID
             * @return aid选择结果
             */
            @Override
            public int aidSelect(String[] aids) {
                String TAG = "aidSelect";
                Log.d(TAG, "aidSelect");
                // Copies the names into a final array that the posted Runnable can capture.
                final String[] emvaids = new String[aids.length];
                for (int i = 0; i < aids.length; i++) {
                    emvaids[i] = aids[i];
                }
                try {
                    Log.d("semaphoreLog", "semaphore3");
                    // Takes the permit that the dialog's click or cancel listener gives back.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //在主线程中弹出选择框
                Handler handler = new Handler(Looper.getMainLooper());
                // The dialog must be built and shown on the main thread, while this method runs on
                // the kernel's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //创建dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext());
                        //设置Title
                        builder.setTitle("Please choose the AID：");
                        //设置单选框选项，
                        //参数1：选项内容
                        //参数2：初始选项
                        //参数3：选中事件监听
                        builder.setSingleChoiceItems(emvaids, checkedItem > 0 ? checkedItem - 1 : 0, new DialogInterface.OnClickListener() {
                            // checkedItem holds a one-based index, and the dialog's initial
                            // selection converts it back to zero-based. Choosing the second AID
                            // gives which = 1 and checkedItem = 2, and the next dialog preselects
                            // row 1.
                            public void onClick(DialogInterface dialogInterface, int which) {
                                //选择后，dialog消失，释放信号量让调用线程继续执行
                                checkedItem = which + 1;
                                dialogInterface.dismiss();
                                semaphore.release();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Cancel gives the permit back without touching checkedItem, so the
                            // previous choice, or 0 if none was ever made, is returned.
                            public void onCancel(DialogInterface dialogInterface) {
                                semaphore.release();
                            }
                        });
                        //创建dialog
                        AlertDialog dialog = builder.create();
                        // The builder uses the application context rather than an activity, so the
                        // window is given a system alert type so that it can be shown.
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        // 显示dialog
                        dialog.show();
                    }
                });

                try {
                    Log.d("semaphoreLog", "semaphore4");
                    // Blocks here until a click or cancel gives the permit back; the release after
                    // it restores the single permit.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                semaphore.release();
                // One-based index of the chosen AID, or 0 if no choice was ever made.
                return checkedItem;
            }

            @Override
            public byte[] Crypt_DESECB(byte[] type, byte[] data) {
                // The label is decoded with the platform charset. The four labels differ only in
                // the first and third arguments to desEncByWKey, and none of them passes an IV. An
                // unknown label, or an exception from the PIN pad, gives null.
                String typeS = new String(type);
                byte[] res = null;
                try {
                    if ("TRACK_E".equals(typeS)) {
                        res = ped.desEncByWKey((byte) 0x02, (byte) 0x01, (byte) 0x02, (byte) 0X01, data, null);
                    } else if ("TRACK_D".equals(typeS)) {
                        res = ped.desEncByWKey((byte) 0x02, (byte) 0x01, (byte) 0x04, (byte) 0X01, data, null);
                    } else if ("DATA_E".equals(typeS)) {
                        res = ped.desEncByWKey((byte) 0x04, (byte) 0x01, (byte) 0x02, (byte) 0X01, data, null);
                    } else if ("DATA_D".equals(typeS)) {
                        res = ped.desEncByWKey((byte) 0x04, (byte) 0x01, (byte) 0x04, (byte) 0X01, data, null);
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                } catch (PINPADException e) {
                    e.printStackTrace();
                }
                return res;
            }

            /**
             * type	磁道或数据标识
             * TRACK_E表示磁道明文加密
             * TRACK_D表示磁道密文解密
             * DATA_E表示数据明文加密
             * DATA_D表示数据密文解密
             *
             * @param type
             * @param data 待加解密的数据
             * @return 加解密结果
             */
            @Override
            public byte[] Crypt_DESCBC(byte[] type, byte[] data) {
                // CBC variant of the method above. It reads the second line of the matching
                // settings file as the random key and passes it as the last argument of
                // desEncByWKey.
                String typeS = new String(type);
                File tackInfo = null;
                String randomKey = null;
                // Track labels read trackInfo.txt and data labels read emvInfo.txt.
                // getEncryptionMode reads the first line of these same files.
                if ("TRACK_E".equals(typeS) || "TRACK_D".equals(typeS)) {
                    tackInfo = new File("/mnt/sdcard/trackInfo.txt");
                } else if ("DATA_E".equals(typeS) || "DATA_D".equals(typeS)) {
                    tackInfo = new File("/mnt/sdcard/emvInfo.txt");
                }
                if (tackInfo.exists()) {
                    try {
                        InputStream instream = new FileInputStream(tackInfo);
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = "";
                        //分行读取
                        int start = 1;
                        while ((line = buffreader.readLine()) != null) {
                            if (start == 2) {
                                randomKey = line;
                            }
                            start++;
                        }
                        instream.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                byte[] res = null;
                try {
                    if ("TRACK_E".equals(typeS)) {
                        res = ped.desEncByWKey((byte) 0x02, (byte) 0x01, (byte) 0x01, (byte) 0X01, data, Util.StringToBytes(randomKey));
                    } else if ("TRACK_D".equals(typeS)) {
                        res = ped.desEncByWKey((byte) 0x02, (byte) 0x01, (byte) 0x03, (byte) 0X01, data, Util.StringToBytes(randomKey));
                    } else if ("DATA_E".equals(typeS)) {
                        res = ped.desEncByWKey((byte) 0x04, (byte) 0x01, (byte) 0x01, (byte) 0X01, data, Util.StringToBytes(randomKey));
                    } else if ("DATA_D".equals(typeS)) {
                        res = ped.desEncByWKey((byte) 0x04, (byte) 0x01, (byte) 0x03, (byte) 0X01, data, Util.StringToBytes(randomKey));
                    }
                } catch (SDKException e) {
                    e.printStackTrace();
                } catch (PINPADException e) {
                    e.printStackTrace();
                }
                return res;
            }

            /**
             * 此方法用于读取磁条卡数据
             *
             * @return 磁道信息
             */
            @Override
            public CardInfo readMC() {
                // Returns the unencrypted track data, or null when the reader throws SDKException.
                CardInfo cardInfo = null;
                try {
                    cardInfo = Magcard.getInstance().readUnEncryptTrack();
                } catch (SDKException e) {
                    e.printStackTrace();
                }
                return cardInfo;
            }

            /**
             * 此方法用于读取磁道或数据的加密模式
             *
             * @param type 磁道或数据标识
             * @return 配置文件首行中的模式值，无配置时为0
             */
            @Override
            public int getEncryptionMode(byte[] type) {
                // Returns the integer on the file's first line. The result is 0 when the label is
                // neither TRACK nor DATA, when the file is missing, or when the file is empty.
                int mode = 0;
                String typeS = new String(type);
                File tackInfo = null;
                if ("TRACK".equals(typeS)) {
                    tackInfo = new File("/mnt/sdcard/trackInfo.txt");
                } else if ("DATA".equals(typeS)) {
                    tackInfo = new File("/mnt/sdcard/emvInfo.txt");
                }
                if (tackInfo != null && tackInfo.exists()) {
                    try {
                        InputStream instream = new FileInputStream(tackInfo);
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = "";
                        //只读取第一行
                        while ((line = buffreader.readLine()) != null) {
                            mode = Integer.parseInt(line);
                            break;
                        }
                        instream.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return mode;
            }
        });
    }


    /**
     * 删除AID参数
     *
     * @param aid 需要删除的AID参数
     * @return 0成功，其他值异常
     */
    public int deleteAid(byte[] aid) {
        // Returns the kernel's result, or ERROR_UNINITIALIZED before getInstance.
        Log.d("EmvL2", "deleteAid()");
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        return mEmvApi.deleteAid(aid);
    }

    /**
     * 清除所有EMV AID参数
     *
     * @return 0成功，其他值异常
     */
    public int clearAids() {
        // Removes every AID in the kernel; the return value comes from the kernel.
        Log.d("EmvL2", "clearAids()");
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        return mEmvApi.clearAids();
    }

    /**
     * 添加AID参数
     *
     * @return 0成功，其他值异常
     */
    public int addAids(String[] aids) {
        Log.d("EmvL2", "addAids(String[] aids)");
        // Only logs the input; the null and init checks come after this.
        if (aids != null) {
            Log.d("EmvL2", "aids.length:" + aids.length + "  aids:" + Arrays.toString(aids));
        }
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        // Stays -1 for an empty array, so an empty input reports failure. A null array gives -2.
        int ret = -1;
        if (aids == null) {
            return -2;
        }
        // Each string is converted by AidParamConvert and added in order. The loop stops at the
        // first non-zero kernel result and returns it, and AIDs added before that point stay in
        // the kernel.
        for (int i = 0; i < aids.length; i++) {
            Log.i("EmvL2", i + "");
            AidParamConvert aidParamConvert = new AidParamConvert(aids[i]);
            EmvAid emvAidDate = aidParamConvert.getData();
            // Logs tag 9F1D from the converted AID, or "null" when it is absent.
            Log.d("test", String.format("9F1D =========>%s", emvAidDate.getTermRiskManager() == null ? "null" : Util.BytesToString(emvAidDate.getTermRiskManager())));
            ret = getEmvApi().addAid(emvAidDate);
            if (ret != 0)
                break;
        }
        return ret;
    }

    /**
     * 按类型添加AID参数
     *
     * @return 0成功，其他值异常
     */
    public int addAids(String[] aids, @AidType.ChooseAidType int type) {
        // Same loop as the string overload, but each AID is added with the given type through
        // addAidByType.
        Log.d("EmvL2", "addAids(String[] aids, int type)");
        if (aids != null) {
            Log.d("EmvL2", "aids.length:" + aids.length + "  aids:" + Arrays.toString(aids));
        }
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        int ret = -1;
        if (aids == null) {
            return -2;
        }
        for (int i = 0; i < aids.length; i++) {
            Log.i("EmvL2", i + "");
            AidParamConvert aidParamConvert = new AidParamConvert(aids[i]);
            EmvAid emvAidDate = aidParamConvert.getData();
            ret = getEmvApi().addAidByType(emvAidDate, type);
            if (ret != 0)
                break;
        }
        return ret;
    }

    /**
     * 添加AID参数
     *
     * @return 0成功，其他值异常
     */
    public int addAids(EmvAid[] aids) {
        // Elements go to the kernel unchanged, stopping at the first non-zero result; an empty
        // array returns -1.
        Log.d("EmvL2", "addAids(EmvAid[] aids)");
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        int ret = -1;
        if (aids == null) {
            return -2;
        }
        for (int i = 0; i < aids.length; i++) {
            ret = getEmvApi().addAid(aids[i]);
            if (ret != 0)
                break;
        }
        return ret;
    }

    /**
     * 添加AID参数
     *
     * @return 0成功，其他值异常
     */
    public int addAid(EmvAid aid) {
        // A null AID gives -2 without calling the kernel.
        Log.d("EmvL2", "addAid(EmvAid aid)");
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        if (aid == null) {
            return -2;
        }
        int ret = getEmvApi().addAid(aid);
        return ret;

    }

    /**
     * 添加CAPK
     *
     * @return 0成功，其他值异常
     */
    public int addCapks(String[] capks) {
        // Only logs the input; the checks follow.
        Log.d("EmvL2", "addCapks(String[] capks)");
        if (capks != null) {
            Log.d("EmvL2", "capks.length:" + capks.length + "  aids:" + Arrays.toString(capks));
        }
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        int ret = -1;
        if (capks == null) {
            return -2;
        }
        // Each string is trimmed before conversion. When conversion gives null, ret keeps its
        // previous value. A null first entry therefore leaves -1 and stops the loop, while a null
        // entry after a success leaves 0 and the loop continues.
        for (int i = 0; i < capks.length; i++) {
            CapkConvert capkConvert = new CapkConvert(capks[i].trim());
            EmvCapk cpak = capkConvert.getCapk();
            if (cpak != null) {
                // The cast is used only so the exponent and modulus can be logged.
                EmvRsaPubkey ey = (EmvRsaPubkey) cpak.getPubkey();
                Log.d("EmvL2", "EmvCapk :" + "Rid:" + Util.BytesToString(cpak.getRid()) + " index:" + Integer.toHexString(cpak.getIndex() & 0xff) + " pubkey exp:" + Util.BytesToString(ey.getPubkeyExp()) + " pubkey modlus:" + Util.BytesToString(ey.getPubkeyModulus()));
                ret = getEmvApi().addCapk(cpak, cpak.getRsaKey());
            }
            if (ret != 0)
                break;
        }
        return ret;
    }

    /**
     * 添加CAPK
     *
     * @return 0成功，其他值异常
     */
    public int addCapks(EmvCapk[] capks) {
        // Each CAPK is added with its own RSA key, stopping at the first non-zero result; an empty
        // array returns -1.
        Log.d("EmvL2", "addCapks(EmvCapk[] capks)");
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        int ret = -1;
        if (capks == null) {
            return -2;
        }
        for (int i = 0; i < capks.length; i++) {
            ret = getEmvApi().addCapk(capks[i], capks[i].getRsaKey());
            if (ret != 0)
                break;
        }
        return ret;
    }

    /**
     * 添加CAPK
     *
     * @return 0成功，其他值异常
     */
    public int addCapk(EmvCapk capk) {
        // A null CAPK gives -2 without calling the kernel.
        Log.d("EmvL2", "addCapk(EmvCapk capk)");
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        if (capk == null) {
            return -2;
        }
        return getEmvApi().addCapk(capk, capk.getRsaKey());
    }

    /**
     * Gives callers the raw kernel, bypassing the init checks and logging done by the wrappers.
     */
    public EmvApi getEmvApi() {
        return mEmvApi;
    }

    /**
     * 清除所有的CAPK
     *
     * @return 0成功，其他值异常
     */
    public int clearCapks() {
        // Removes every CAPK in the kernel and returns the kernel's result.
        Log.d("EmvL2", "clearCapks()");
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        return mEmvApi.clearCapk();
    }

    /**
     * 设置rupay相关param
     *
     * @param rupayServiceConfig
     * @return
     */
    public int setRupayServiceConfig(RupayServiceConfig rupayServiceConfig) {
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        int ret = -1;
        if (rupayServiceConfig == null) {
            return -2;
        }
        // Reads the terminal config, sets its setRupayIsServiceBased flag to 1 and writes the
        // config back before passing the service config. When no config can be read, a newly
        // constructed EmvTermConfig is written instead.
        EmvTermConfig termConfig = getTermConfig();
        if (termConfig == null) {
            termConfig = new EmvTermConfig();
        }
        termConfig.setRupayIsServiceBased((byte) 1);
        setTermConfig(termConfig);
        Log.d("Emvl2", "rupayIsServiceBased set 1");
        ret = mEmvApi.setRupayServiceConfig(rupayServiceConfig, rupayServiceConfig.getPrMacqNonLegacies());
        return ret;
    }

    /**
     * 获取rupay相关param
     */
    public RupayServiceConfig getRupayServiceConfig() {
        //判断是否初始化
        if (!init) {
            return null;
        }
        // Returns null before getInstance; otherwise returns the kernel's current config.
        return mEmvApi.getRupayServiceConfig();
    }

    /**
     * 与同步方法对应的另一个接口
     *
     * @param processParam 开始交易的参数
     * @param l            EMV回调接口
     */
    public void startProcess(EmvStartProcessParam processParam, @NonNull AsyncEmvCallback l) {
        // Answers ERROR_UNINITIALIZED through the callback and returns at once, before anything
        // else is set up.
        Log.d("EmvL2", "startProcess async");
        if (!init){
            l.processResult(ERROR_UNINITIALIZED);
            return;
        }
        mAsyncEmvCallback = l;
        mInserAsyncEmvCallback = new InserAsyncEmvCallback(l);
        // The async adapter is installed before the worker starts, so every kernel callback of
        // this run goes through the Handler-and-wait path.
        getEmvApi().setCallback(mInserAsyncEmvCallback);
        // A stale worker reference means a previous run may still be active, so the kernel is
        // reset before a new run starts.
        if (mProcessThread != null) {
            mEmvApi.restProcess();
            Log.d("EmvL2", "reset process success 1");
            mProcessThread = null;
        }
        this.processParam = processParam;
        mIsSupportEC = processParam.mIsSupportEC;
        // The worker runs the kernel off the main thread. This is needed because the async
        // callbacks wait on lock while the main Handler delivers the requests to the application.
        mProcessThread = new EmvProcessThread();
        mProcessThread.start();
        Log.d("EmvL2", "start process thread 1");
    }

    /**
     * 与异步方法对应的同步执行交易接口
     *
     * @param processParam 开始交易的参数
     * @param l            EMV回调接口
     */
    public void startProcess(EmvStartProcessParam processParam, SyncEmvCallback l) {
        Log.d("EmvL2", "startProcess sync");
        //判断是否初始化
        if (!init && l != null){
            l.processResult(ERROR_UNINITIALIZED);
            return;
        }
        mSyncEmvCallback = l;
        mInserSyncEmvCallback = new InserSyncEmvCallback();
        getEmvApi().setCallback(mInserSyncEmvCallback);
        if (l == null) {
            throw new RuntimeException(" SLEmvCallback 回调不能为空");
        }
        if (mProcessThread != null) {
            mEmvApi.restProcess();
            Log.d("EmvL2", "reset process success 2");
            mProcessThread = null;
        }
        this.processParam = processParam;
        mIsSupportEC = processParam.mIsSupportEC;
        // Runs the whole transaction on the caller's thread and returns only after the callback
        // has received the final result.
        startProcess(SYNC_TYPE_SYNC);
        Log.d("EmvL2", "start process thread 2");
    }

    /**
     * 重置流程
     */
    public void resetProcess() {
        Log.d("EmvL2", "resetProcess");
        if (mEmvApi != null) {
            // Resets the kernel. Threads waiting in lockObject are woken only by close or by their
            // timeout.
            mEmvApi.restProcess();
        }
    }

    /**
     * 启动密码输入，参数中未带卡号时从内核数据(5A或57)中获取卡号
     *
     * @param listener
     * @return void
     */
    public void startPinInput(final Context mContext, int keyID, final Bundle pinParam, final OperationPinListener listener) throws SDKException {
        // Wraps the caller's listener so that confirmed PIN data is stored in the kernel with
        // setCoreData(1, ...) before the caller sees it.
        OperationPinListener listener1 = new OperationPinListener() {
            @Override
            public void onInput(int len, int key) {
                listener.onInput(len, key);
            }

            @Override
            public void onConfirm(byte[] data, boolean isNonePin) {
                mEmvApi.setCoreData(1, data);
                listener.onConfirm(data, isNonePin);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode) {
                listener.onError(errorCode);
            }
        };

        // When no PAN is given, tag 5A is read, and tag 57 is read if 5A is empty. Byte 1 of the
        // response is used as the value length, and the value starts at byte 2. The hex string is
        // cut at the first F for 5A, or the first D for 57. For example, 5A with value 12 34 56 78
        // 90 12 34 5F gives "123456789012345F", which is cut to "123456789012345".
        if (StringUtil.isEmpty(pinParam.getString("pan"))) {
            String pan5A = "F";
            byte[] pan_data = mEmvApi.getKernelData(new int[]{0x005A, 0}, 1024);
            if (pan_data == null || pan_data.length == 0) {
                // 如果没有5A 则获取57数据
                pan_data = mEmvApi.getKernelData(new int[]{0x0057, 0}, 1024);
                pan5A = "D";
            }
            byte[] panBvte = new byte[pan_data[1]];
            System.arraycopy(pan_data, 2, panBvte, 0, pan_data[1]);
            mPan = StringUtil.byte2HexStr(panBvte);
            if (mPan.contains("D") | mPan.contains("F"))
                mPan = mPan.substring(0, mPan.indexOf(pan5A));
            pinParam.putString("pan", mPan);
        }
        // keyID and the possibly completed Bundle go to the PIN pad; the wrapped listener reports
        // the outcome.
        Ped.getInstance().startPinInput(mContext, keyID, pinParam, listener1);
    }

    /**
     * 获取多标签的TLV数据
     *
     * @param tlv 需要获取的TLV标签数据,非连续类型
     * @return 返回的TLV数据
     */
    public byte[] getTLVData(byte[] tlv) {
        // Always reads from the kernel (type 1), so the DUKPT encryption in getTag applies here
        // too.
        Log.d("EmvL2", "getTLVData(byte[] tlv)");
        if (tlv != null) {
            Log.d("EmvL2", "tlv:" + StringUtil.byte2HexStr(tlv));
        }
        //判断是否初始化
        if (!init) {
            return null;
        }
        return getTag(tlv, 1);
    }

    /**
     * Reads 9F6B in the clear even when DUKPT is set. A null kernel response becomes the single
     * byte 0xFF.
     */
    public byte[] getClear9F6B(){
        byte[] respData = null;
        int[] tag2 = new int[2];
        tag2[0] = 0x9F6B;
        respData = mEmvApi.getKernelData(tag2, 1024);
        if (respData == null) {
            byte []error = {(byte) 0xff};
            respData = error;
        }
        return respData;
    }

    /**
     * 获取多标签的TLV数据
     *
     * @param tlv  需要获取的TLV标签数据,非连续类型
     * @param type 0从IC卡获取，其他值从内核获取
     * @return 返回的TLV数据
     */
    public byte[] getTag(byte[] tlv, int type) {
        if (tlv != null) {
            Log.d("EmvL2", "tag:" + StringUtil.byte2HexStr(tlv) + "  type:" + type);
        }
        //判断是否初始化
        if (!init) {
            return null;
        }
        if (tlv == null) {
            return null;
        }
        // Splits the request bytes into a list of tags; with type 0, each tag is read from the
        // card and the results are joined in order.
        List<Integer> tag = Tlv.getAllTag(tlv);
        byte[] respData = null;
        if (type == 0) {
            for (int i = 0; i < tag.size(); i++) {
                byte[] data = mEmvApi.getDataFromIcc(tag.get(i));
                respData = ByteUtil.append(respData, data);
            }
        } else {
            // With DUKPT set, tags are read one at a time: 40811 is 0x9F6B and 87 is 0x57. Those
            // two are encrypted, and any other tag is copied as returned.
            if (mSecFlag) {
                ByteArrayOutputStream tlvBuff = new ByteArrayOutputStream();
                Dukpt.EncryptDataResult encryptDataResult;
                int[] tag2 = new int[2];
                for (int i = 0; i < tag.size(); i++) {
                    tag2[0] = tag.get(i);
                    if (tag2[0] == 40811) {
                        respData = mEmvApi.getKernelData(tag2, 1024);//只对9F6B数据加密传输
                        // Responses of 8 bytes or fewer are written unencrypted. The whole TLV,
                        // tag included, is padded to a multiple of 8 bytes. A 2-byte tag puts the
                        // length at index 2, and a 1-byte tag such as 57 puts it at index 1.
                        if((respData != null) && (respData.length > 8)) {
                            // Raising the length byte leaves the array length unchanged, so the
                            // second length test below still matches. A 19-byte response gets 5
                            // added to its length byte and five FF bytes appended, giving 24
                            // bytes.
                            if(respData.length % 8 != 0) {
                                respData[2] += 8 - respData.length % 8;
                            }
                            String respString = HexDump.toHexString(respData, 0, respData.length);
                            if(respData.length % 8 != 0) {
                                respString += "FFFFFFFFFFFFFFFFFFFF".substring(0, (8 - respData.length % 8) * 2);
                            }
                            encryptDataResult = null;
                            try {
                                encryptDataResult = Dukpt.getInstance().encryptData(mDukptId, mDukptEncryptType, mDUkptAlgorithmModel, respString, mCBCInitVec);
                            } catch (SDKException e) {
                                e.printStackTrace();
                            } catch (PINPADException e) {
                                e.printStackTrace();
                            }
                            // A failed encryption skips the write, so that tag is left out of the
                            // output entirely.
                            if (encryptDataResult == null) {
                                continue;
                            }
                            if(encryptDataResult.getCiphertext() == null) {
                                continue;
                            }
                            // The ciphertext is re-wrapped under the same tag with a hex length
                            // byte. For example, 48 hex characters give a length of 24, written as
                            // "18".
                            byte tlvLen = (byte)(encryptDataResult.getCiphertext().length() / 2);
                            respString = "9F6B" + Integer.toHexString(tlvLen) + encryptDataResult.getCiphertext();
                            respData = StringUtil.hexStr2Bytes(respString);
                        }
                    } else if (tag2[0] == 87) {
                        respData = mEmvApi.getKernelData(tag2, 1024);//只对57数据加密传输
                        if((respData != null) && (respData.length > 8)) {
                            if(respData.length % 8 != 0) {
                                respData[1] += 8 - respData.length % 8;
                            }
                            String respString = HexDump.toHexString(respData, 0, respData.length);
                            if(respData.length % 8 != 0) {
                                respString += "FFFFFFFFFFFFFFFFFFFF".substring(0, (8 - respData.length % 8) * 2);
                            }
                            encryptDataResult = null;
                            try {
                                encryptDataResult = Dukpt.getInstance().encryptData(mDukptId, mDukptEncryptType, mDUkptAlgorithmModel, respString, mCBCInitVec);
                            } catch (SDKException e) {
                                e.printStackTrace();
                            } catch (PINPADException e) {
                                e.printStackTrace();
                            }
                            if (encryptDataResult == null) {
                                continue;
                            }
                            if(encryptDataResult.getCiphertext() == null) {
                                continue;
                            }
                            byte tlvLen = (byte)(encryptDataResult.getCiphertext().length() / 2);
                            respString = "57" + Integer.toHexString(tlvLen) + encryptDataResult.getCiphertext();
                            respData = StringUtil.hexStr2Bytes(respString);
                        }
                    }
                    else{
                        respData = mEmvApi.getKernelData(tag2, 1024);
                    }
                    try {
                        // A null read adds nothing, so a missing tag is left out of the output.
                        if (respData != null) tlvBuff.write(respData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                respData = tlvBuff.toByteArray();
            } else {
                // Without DUKPT, every tag is requested from the kernel in one call.
                int[] arr = new int[tag.size()];
                for (int i = 0; i < tag.size(); i++) {
                    arr[i] = tag.get(i);
                }
                respData = mEmvApi.getKernelData(arr, 1024);
            }
        }
        return respData;
    }

    /**
     * 设置一组TLV数据到内核
     *
     * @param tag   需要设置的TAG
     * @param value 需要设置的值
     * @return
     */
    public int setTLV(int tag, byte[] value) {
        // Logs the value, then writes it to the kernel and returns the kernel's result.
        Log.d("EmvL2", "setTLV(int tag, byte[] value)");
        if (value != null) {
            Log.d("EmvL2", "tag:" + tag + "  value:" + StringUtil.byte2HexStr(value));
        }
        //判断是否初始化
        if (!init) {
            return ERROR_UNINITIALIZED;
        }
        int ret = mEmvApi.setKernelData(tag, value);
        return ret;
    }

    /**
     * 设置EMV日志是否打开
     *
     * @param debugFlag 1表示打印log；0不打印
     */
    public void setDebugFlag(byte debugFlag) {
        //判断是否初始化
        if (!init) {
            return;
        }
        // Per the doc above, 1 turns kernel logging on and 0 turns it off; nothing happens before
        // getInstance.
        mEmvApi.setDebugFlag(debugFlag);
    }

    /**
     * 获取终端的配置
     *
     * @return 配置实体类
     */
    public EmvTermConfig getTermConfig() {
        Log.d("EmvL2", "getTermConfig()");
        //判断是否初始化
        if (!init) {
            return null;
        }
        // Returns null before getInstance.
        return mEmvApi.getTermConfig();
    }

    /**
     * 设置终端的配置
     *
     * @param config
     */
    public void setTermConfig(EmvTermConfig config) {
        Log.d("EmvL2", "setTermConfig");
        //判断是否初始化
        if (!init) {
            return;
        }
        // Ignored before getInstance.
        mEmvApi.setTermConfig(config);
    }

    /**
     * 恢复终端配置到默认值
     *
     * @return
     */
    public int resetTermConfig() {
        // Calls the kernel without testing the init flag.
        return mEmvApi.resetTermConfig();
    }

    /**
     * 启动EMV 进行交易
     *
     * @param syncType 同步or 异步
     */
    private synchronized void startProcess(final int syncType) {
        // Synchronized, so only one thread at a time can run a kernel transaction. For channel
        // type 1 the card slot is powered up first. A null ATR or an SDKException reports -7788 to
        // the current callback and returns without starting the kernel.
        if (this.processParam.mChannelType == 1) {
            Icc iccReader = null;
            int retIcc = -1;
            try {
                iccReader = Icc.getInstance();
                byte[] atr = iccReader.init((byte) 0x04);
                if (atr != null)
                    retIcc = 0;
                else
                    retIcc = -2;
            } catch (SDKException e) {
                e.printStackTrace();
            }
            if (retIcc != 0) {
                if (syncType == SYNC_TYPE_ASYNC) {
                    if (mAsyncEmvCallback != null) {
                        mAsyncEmvCallback.processResult(-7788);
                    }
                } else if (syncType == SYNC_TYPE_SYNC) {
                    if (mSyncEmvCallback != null) {
                        mSyncEmvCallback.processResult(-7788);
                    }
                }
                return;
            }
        }

        // The kernel runs to completion here and calls the installed EmvCallback along the way.
        int ret = mEmvApi.startProcess(this.processParam);
        Log.i("", "startProcess ret =" + ret);
        if (syncType == SYNC_TYPE_ASYNC) {
            if (mAsyncEmvCallback != null) {
                mAsyncEmvCallback.processResult(ret);
            }
        } else if (syncType == SYNC_TYPE_SYNC) {
            if (mSyncEmvCallback != null) {
                // Only the sync mode runs the online step here. Result 3 asks the caller for the
                // host outcome, which is sent as the ASCII bytes "00" for code 0 and "FF" for
                // anything else, together with field 55. Async callers receive ret unchanged and
                // continue with twiceAuthorization.
                if (ret == 3) {
                    //请求联机,调用联机回调
                    EmvOnlineResult onlineResult = mSyncEmvCallback.onOnlineProc();
                    int resultCode = onlineResult.getResultCode();
                    Log.d("EmvL2", "mSyncEmvCallback--intput onlineResult.getResultCode():" + resultCode);
                    byte[] t = null;
                    if (resultCode == 0) {
                        t = "00".getBytes();
                    } else {
                        t = "FF".getBytes();
                    }

                    //联机请求完成后调用联机处理接口
                    int proRet = getEmvApi().onlineProcess(t, onlineResult.getField55());

                    mSyncEmvCallback.processResult(proRet);

                } else {
                    mSyncEmvCallback.processResult(ret);
                }
            }
        }

    }

    /**
     * 二次认证
     * both sync and async
     *
     * @param hostRespCode host响应码
     * @param field55      二次认证tlv数据(16进制)
     * @return 联机授权处理后的状态及返回码
     */
    public TwiceAuthorResult twiceAuthorization(String hostRespCode, String field55)
            throws Exception {
        // Returns null before getInstance. An empty or null host code gives status "FF" without
        // calling the kernel, and a null field 55 is sent as an empty array.
        Log.d("EmvL2", "twiceAuthorization(String respCode, String tlv)   respCode:" + hostRespCode + "  tlv:" + field55);
        //判断是否初始化
        if (!init) {
            return null;
        }
        if (hostRespCode == null || hostRespCode.length() == 0) {
            return new TwiceAuthorResult("FF", "");
        }
        byte[] field55Bytes = new byte[0];
        if (field55 != null) {
            field55Bytes = StringUtil.hexStr2Bytes(field55);
        }
        // The host code goes to the kernel as character bytes. A kernel result of 0 maps to "00"
        // and any other value to "FF". The returned TLV is always empty, and the raw result is
        // kept in it too.
        int iRet = getEmvApi().onlineProcess(hostRespCode.getBytes(), field55Bytes);
        String respCode;
        switch (iRet) {
            case 0:     //    APPROVE
                respCode = "00";
                break;
            default:    //   REJECT
                respCode = "FF";
                break;
        }
        TwiceAuthorResult twiceAuthorResult = new TwiceAuthorResult();
        twiceAuthorResult.setStatus(respCode);
        twiceAuthorResult.setTlv("");
        twiceAuthorResult.setResult(iRet);
        return twiceAuthorResult;
    }

    /**
     * Turns on the 57 and 9F6B encryption in getTag for the rest of this instance's life. The IV
     * array is stored by reference.
     */
    public void setDukptParam(byte id, byte encryptType, byte AlgorithmModel, byte[] CBCInitVec) {
        mSecFlag = true;
        mDukptId = id;
        mDukptEncryptType = encryptType;
        mDUkptAlgorithmModel = AlgorithmModel;
        mCBCInitVec = CBCInitVec;
    }

    /**
     * 密码输入结果回调
     */
    public interface GetPinHandler {
        /**
         * The application calls this once the PIN step ends. The async getPin stores both values,
         * then wakes the waiting kernel thread.
         */
        void onGetPin(int ret, byte[] pinBlock);
    }

    /**
     * Each handler interface below returns one answer from the application. The async adapter's
     * implementation stores the answer in its result field and calls notifyObject.
     */
    public interface IssuerReferenceHandler{
        void onIssuerReference(int select);
    }

    public interface AccountTypeSelectHandler{
        void onAccountType(int select);
    }

    public interface CertConfirmHandler{
        void onCertConfirm(int select);
    }

    public interface AidSelectHandler{
        void onAidSelect(int select);
    }

    /**
     * amt becomes termRiskManagerAmount and select becomes termRiskManagerInBlack in the returned
     * result.
     */
    public interface TermRiskManageHandler {
        void onTermRiskManager(long amt, int select);
    }

    public interface PanConfirmHandler {
        void onPanConfirm(int select);
    }

    public interface LcdMsgHandler{
        void onLcdMsg(int select);
    }

    public interface ConfirmEcHandler{
        void onConfirmEc(int select);
    }

    /**
     * Forwards each kernel callback to the sync callback on the kernel thread, with no waiting or
     * timeout.
     */
    private class InserSyncEmvCallback implements EmvCallback {
        @Override
        public EmvCallbackGetPinResult getPin(int type, int retryTimes) {

            EmvCallbackGetPinResult emvCallbackGetPinResult = mSyncEmvCallback.getPin(type, retryTimes);

            return emvCallbackGetPinResult;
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
        public int certConfirm(byte[] type, byte[] cert) {
            return mSyncEmvCallback.certConfirm(type, cert);
        }

        @Override
        public int aidSelect(String[] aids) {
            return mSyncEmvCallback.aidSelect(aids);
        }

        @Override
        public int lcdMsg(byte[] title, byte[] msg, boolean MsgFlag, int flag) {
            return mSyncEmvCallback.lcdMsg(title, msg, MsgFlag, flag);
        }

        @Override
        public EmvRiskManageResult termRiskManage(byte[] data, int pan_serial) {
            return mSyncEmvCallback.termRiskManager(data, pan_serial);
        }

        /**
         * 确认主账号
         *
         * @return
         */
        @Override
        public int panConfirm(byte[] pan) {
            // Records the PAN with the platform charset before asking the application.
            mPan = new String(pan);
            return mSyncEmvCallback.panCofirm(pan);
        }

        @Override
        public int confirmEC() {
            return mSyncEmvCallback.confirmEC();
        }

        @Override
        public int deleteOfflineFailRec(byte[] misc) {
            // Answers the kernel directly with 0 and never reaches the application.
            return 0;
        }
    }

    /**
     * Each method resets its result slot and posts the request to the main thread. It then waits
     * up to TIME_OUT seconds on lock and returns whatever the handler stored, or the reset value
     * when no answer came.
     */
    private class InserAsyncEmvCallback implements EmvCallback {
        private final AsyncEmvCallback mAsyncEmvCallback;

        private InserAsyncEmvCallback(@NonNull AsyncEmvCallback asyncEmvCallback) {
            this.mAsyncEmvCallback = asyncEmvCallback;
        }

        @Override
        public EmvCallbackGetPinResult getPin(final int type, final int retryTimes) {
            Log.d("EmvL2", "getPin type =" + type);
            getPinTag = -1;
            getPinResult = null;
            // Holding lock across the post means that a notifyObject called on the main thread
            // cannot run until wait releases the monitor, so an immediate answer still reaches
            // this wait.
            synchronized (lock) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.getPin(type, retryTimes, new GetPinHandler() {
                        @Override
                        public void onGetPin(int ret, byte[] result) {
                            getPinTag = ret;
                            getPinResult = result;
                            notifyObject();
                        }
                    });
                }
            });
            lockObject(TIME_OUT);
            }
            // After a timeout the result is -1 with a null block.
            return new EmvCallbackGetPinResult(getPinTag, getPinResult);
        }

        @Override
        public int issuerReference(final byte[] msg) {
            Log.d("EmvL2", "issuerReference");
            issuerReferenceSelect = -1;
            // Records the PAN from the kernel bytes before asking the application.
            mPan = new String(msg);
            // The 100 ms delay gives this thread time to reach wait in lockObject before the
            // request runs on the main thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.issuerReference(msg, new IssuerReferenceHandler() {
                        @Override
                        public void onIssuerReference(int select) {
                            issuerReferenceSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);
            return issuerReferenceSelect;
        }

        @Override
        public int accountTypeSelect() {
            Log.d("EmvL2", "accountTypeSelect");
            accountTypeSelect = -1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.accountTypeSelect(new AccountTypeSelectHandler() {
                        @Override
                        public void onAccountType(int select) {
                            accountTypeSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);
            return accountTypeSelect;
        }

        @Override
        public int certConfirm(final byte[] type, final byte[] cert) {
            Log.d("EmvL2", "certConfirm");
            certConfirmSelect = -1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.certConfirm(type, cert, new CertConfirmHandler() {
                        @Override
                        public void onCertConfirm(int select) {
                            certConfirmSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);
            return certConfirmSelect;
        }

        @Override
        public int aidSelect(final String[]  aidNames) {
            Log.d("EmvL2", "aidSelect");
            aidSelect = -1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.aidSelect(aidNames, new AidSelectHandler() {
                        @Override
                        public void onAidSelect(int select) {
                            Log.d("EmvL2", "onAidSelect--select index:" + select);
                            aidSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);
            return aidSelect;
        }

        /**
         * 弹窗
         */
        @Override
        public int lcdMsg(final byte[] heading, final byte[] msg, final boolean showButton, final int methodId) {
            Log.d("EmvL2", "lcdMsg");
            lcdMsgSelect = -1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.lcdMsg(heading, msg, showButton, methodId, new LcdMsgHandler() {
                        @Override
                        public void onLcdMsg(int select) {
                            lcdMsgSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);
            return lcdMsgSelect;
        }

        @Override
        public EmvRiskManageResult termRiskManage(final byte[] pan, final int panSn) {
            Log.d("EmvL2", "termRiskManage panSn =" + panSn);
            EmvRiskManageResult result;
            termRiskManagerAmount = 0;
            termRiskManagerInBlack = -1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.termRiskManager(pan, panSn, new TermRiskManageHandler() {
                        @Override
                        public void onTermRiskManager(long amt, int select) {
                            termRiskManagerAmount = amt;
                            termRiskManagerInBlack = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);
            // After a timeout the amount is 0 and the flag is -1.
            result = new EmvRiskManageResult(termRiskManagerAmount, termRiskManagerInBlack);
            return result;
        }

        /**
         * 确认主账号，卡号取自57数据
         *
         * @param pan
         * @return
         */
        @Override
        public int panConfirm(final byte[] pan) {
            Log.d("EmvL2", "panConfirm");
            panConfirmSelect = -1;
            byte[] pan_data = mEmvApi.getKernelData(new int[] {0x0057, 0}, 1024);
            byte[] confirmPan = pan;
            // The PAN shown for confirmation is taken from tag 57, cut at the D separator. It
            // falls back to the kernel's own bytes when 57 is missing, too short, or has no D
            // after the first digit.
            if (pan_data != null && pan_data.length >= 2 && pan_data[1] > 0 && pan_data.length >= 2 + pan_data[1]) {
                byte[] panBvte = new byte[pan_data[1]];
                System.arraycopy(pan_data, 2, panBvte, 0, pan_data[1]);
                String pan57 = StringUtil.byte2HexStr(panBvte);
                int sep = pan57.indexOf("D");
                if (sep > 0) {
                    pan57 = pan57.substring(0, sep);
                    // The shown PAN becomes the character bytes of the hex digits: "4512" is sent
                    // as bytes 0x34 0x35 0x31 0x32.
                    confirmPan = pan57.getBytes();
                }
            }
            final byte[] finalPan = confirmPan;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.panConfirm(finalPan, new PanConfirmHandler() {
                        @Override
                        public void onPanConfirm(int select) {
                            panConfirmSelect = select;
                            Log.d("EmvL2", "onPanConfirm: " + select);
                            notifyObject();
                        }
                    });
                }
            }, 200);
            lockObject(TIME_OUT);
            return panConfirmSelect;
        }

        @Override
        public int confirmEC() {
            Log.d("EmvL2", "confirmEC ");
            confirmSelect = -1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyncEmvCallback.confirmEC(new ConfirmEcHandler() {
                        @Override
                        public void onConfirmEc(int select) {
                            confirmSelect = select;
                            notifyObject();
                        }
                    });
                }
            }, 100);
            lockObject(TIME_OUT);
            // When the application gives no answer, the result follows mIsSupportEC: 0 when it is
            // true, 1 when it is false.
            return confirmSelect != -1 ? confirmSelect : (mIsSupportEC ? 0 : 1);
        }


        @Override
        public int deleteOfflineFailRec(byte[] misc) {
            // Answers the kernel directly with 0 and never reaches the application.
            return 0;
        }
    }

    /**
     * Runs the kernel in async mode, so the results go to the stored AsyncEmvCallback.
     */
    private class EmvProcessThread extends Thread {
        @Override
        public void run() {
            super.run();
            Log.d("EmvL2", "run in emv process thread");
            startProcess(SYNC_TYPE_ASYNC);
        }
    }

    /**
     * @param type
     * @return
     */
    public int getAidsNum(int type) {
        // Passes the type straight to the kernel; there is no init check.
        return mEmvApi.getAidsNum(type);
    }

    public int getCapksNum() {
        // Returns the kernel's CAPK count; there is no init check.
        return mEmvApi.getCapksNum();
    }

    public void close() {
        // Wakes every thread waiting in lockObject. Pending async callbacks then return their
        // reset values.
        notifyObjectAll();
    }

    /**
     * Monitor shared by all async callbacks. notifyObject wakes only one of the waiting threads.
     */
    private final Object lock = new Object();

    private void lockObject(int timeoutInSeconds) {
        synchronized (lock) {
            try {
                // Returns on a notify, a timeout or an interrupt, and the caller cannot tell
                // which; the result field alone shows whether an answer came.
                lock.wait(timeoutInSeconds * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyObject() {
        synchronized (lock) {
            lock.notify();
        }
    }

    private void notifyObjectAll() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * emv二次tap卡流程
     */
    public int secondTapCard() {
        // Returns the kernel's result for the second card tap unchanged; there is no init check.
        return mEmvApi.I80_EMV_SecondTap();
    }
}
