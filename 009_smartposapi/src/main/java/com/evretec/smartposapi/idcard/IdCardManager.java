/*
 * Drives ID card reading: one process-wide instance holds the context, an in-process AidlRFCard
 * and the NFCReaderHelper, and reports every outcome through an IdCardListener. Calls must come in
 * the order init, authorization, identifyIdCard. init creates the card adapter, and authorization
 * checks a device-bound license before building the helper. identifyIdCard waits for a card, reads
 * it and hands the photo to HeadPortraitThread, which sends the final SUCCESS. Without
 * authorization the helper is null, and reading ends in ERROR_EXCEPTION.
 */
package com.evretec.smartposapi.idcard;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import cn.com.keshengxuanyi.mobilereader.NFCReaderHelper;
import cn.com.keshengxuanyi.mobilereader.UserInfo;

import com.evretec.mtdapos.aidl.card.rfcard.AidlCheckRfCardListener;
import com.evretec.mtdapos.aidl.card.rfcard.AidlRFCard;
import com.evretec.utils.EncryptUtil;
import com.evretec.utils.FileUtils;
import com.evretec.utils.StringUtil;

import java.io.File;

public class IdCardManager {
    /**
     * Fixed when the class loads: license.txt inside an sdkLicense folder at the root of external
     * storage.
     */
    private static final String LICENSE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "sdkLicense" + File.separator + "license.txt";
    /**授权校验密钥*/
    private final String MK = "YOUR_MASTER_KEY_HEX";
    /**日志标签*/
    private static final String TAG = "IdCard";
    /**
     * 服务名称
     */
    public final String ACTION = "evretec_mtdapos_service";
    /**
     * Created lazily by getIntance and cleared by destroy; the first call after destroy gives a
     * fresh instance that needs init and authorization again.
     */
    private static IdCardManager intance;
    /**
     * NFC对象接口
     */
    private NFCReaderHelper mNFCReaderHelper;
    /**
     * 返回结果回调接口
     */
    private IdCardListener listener;
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 读卡NFC服务对象
     */
    private AidlRFCard aidlRFCard;

    /**获取单例对象
     * @return
     */
    public static IdCardManager getIntance(){
        if(intance == null){
            intance = new IdCardManager();
        }
        return intance;
    }
    /**
     * 初始化，用于sdk使用前初始化使用，必须。
     * @param context
     */
    public void init(Context context){
        this.mContext = context;
        // Without this, aidlRFCard stays null and identifyIdCard reports ERROR_SERVICE.
        aidlRFCard = new IdCardHanlder();
    }
    /**
     * sdk 授权，sdk中所有接口的调用都必须在调用该接口获取授权后进行调用，否则调用无效。
     * @param appId     应用 ID
     * @param appKey    私钥
     * @return      授权结果，true-成功 false-失败
     */
    public boolean authorization(Handler handler, String appId, String appKey) {
        // 读取授权文件
        if (!performAuthorization(FileUtils.readFile2String(LICENSE_PATH, "UTF-8"))) {
            // A missing, empty or mismatching license stops here and leaves mNFCReaderHelper
            // unset.
            return false;
        }
        this.mNFCReaderHelper = new NFCReaderHelper(mContext, handler, appId, appKey);
        return true;
    }
    /**
     * 身份证识别
     * @param idCardListener    回调接口
     */
    public void identifyIdCard(final IdCardListener idCardListener) {
        //初始化回调接口
        this.listener = idCardListener;
        if (aidlRFCard != null) {
            //读卡服务对象不为空进行调用
            try {
                // Passes 60 as the search timeout. A result code other than 0, 1 or -1 produces no
                // callback at all.
                aidlRFCard.checkCard(30 * 2, new AidlCheckRfCardListener.Stub() {
                    @Override
                    public void onCheckResult(int code, int cardType, byte[] atr, byte[] cardnocw, byte[] uuid) throws RemoteException {
                        //识别结果，成功
                        if (code == 0) {
                            // Only card type 36 is read as an ID card; any other type that is
                            // found reports INVALID.
                            if (cardType == 36) {
                                //身份证
                                idCardListener.idCardReadResult(IdCardState.READING, null, null, null);
                                //读取身份证数据
                                readIdCard();
                            } else {
                                //非身份证卡片
                                idCardListener.idCardReadResult(IdCardState.INVALID, null, null, null);
                            }
                        }
                        //识别结果超时
                        else if (code == 1) {
                            idCardListener.idCardReadResult(IdCardState.TIME_OUT, null, null, null);
                        }
                        //识别失败
                        else if (code == -1) {
                            idCardListener.idCardReadResult(IdCardState.ERROR, null, null, null);
                        }
                    }
                });
            } catch (Exception e) {
                idCardListener.idCardReadResult(IdCardState.ERROR_EXCEPTION, null, null, null);
                e.printStackTrace();
            }
        } else {
            idCardListener.idCardReadResult(IdCardState.ERROR_SERVICE, null, null, null);
        }
    }
    /**
     * 摧毁sdk对象
     */
    public void destroy(){
        // Only the static reference is dropped; this method does nothing else.
        intance = null;
    }
    /**读取身份证数据
     */
    private void readIdCard() {
        try {
            String idcardInfo = mNFCReaderHelper.readCardWithIntent(aidlRFCard);
            String uuid = mNFCReaderHelper.readCardUUId(aidlRFCard);
            // Data of 1600 characters or fewer counts as incomplete and gives ERROR_DATA.
            if (null != idcardInfo && idcardInfo.length() > 1600) {
                //回显基本数据
                UserInfo userInfo = mNFCReaderHelper.parsePersonInfo(idcardInfo);
                HeadPortraitThread thread = new HeadPortraitThread();
                thread.img = mNFCReaderHelper.decodeImageByte(idcardInfo);
                thread.listener = this.listener;
                thread.userInfo = userInfo;
                thread.uuid = uuid;
                // SUCCESS comes later from the thread, once the photo is decoded; this method
                // returns right after start.
                thread.start();
            } else {
                //读取的身份证数据不全，或者数据传输有错误
                listener.idCardReadResult(IdCardState.ERROR_DATA, null, null, null);
            }
        } catch (Exception e) {
            listener.idCardReadResult(IdCardState.ERROR_EXCEPTION, null, null, null);
            e.printStackTrace();
        }
    }
    /**
     * 验证授权文件是否有效
     *
     * @param Instr 授权信息文件
     * @return true:验证成功,false:验证失败
     */
    public boolean performAuthorization(String Instr) {
        try {
            if (StringUtil.isEmpty(Instr)) {
                return false;
            }
            // A null device id throws here, and the catch returns false, as it does for any other
            // failure below.
            byte[] ucIMEI = getIMEI(mContext).getBytes();
            byte[] ucRand = StringUtil.hexStr2Bytes("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
            // The IMEI fills a 16-byte block that starts as all 0xFF and is cut off at 16 bytes; a
            // 15-digit IMEI leaves only the last byte as 0xFF.
            System.arraycopy(ucIMEI, 0, ucRand, 0, (ucIMEI.length > 16 ? 16 : ucIMEI.length));
            byte[] ucTmpBuf = EncryptUtil.TDES_DOUBLE(ucRand, StringUtil.hexStr2Bytes(MK));
            byte[] ucChkValueNeg = new byte[4];
            // The last 4 bytes of the encrypted block, written as 8 hex characters, are the
            // expected value; the whole license text must equal them, ignoring case.
            System.arraycopy(ucTmpBuf, ucTmpBuf.length - 4, ucChkValueNeg, 0, ucChkValueNeg.length);
            if (Instr.equalsIgnoreCase(StringUtil.bytesToHexString(ucChkValueNeg))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 获取手持终端IMEI号
     *
     * @param context
     * @return IMEI号
     */
    public String getIMEI(Context context) {
        String deviceId;
        TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = phoneManager.getDeviceId();
        return deviceId;
    }
}
