/*
 * Coordinates an ID card read by combining an activation check, a card search through
 * RfCardAdapter and decoding through NFCReaderHelper. init2 must run first: it stores the context,
 * creates rfCard, and builds readerHelper only when activation passes. identifyIdCard checks
 * activation again, runs the remote download when it fails, and then starts the search.
 * startCheckCard turns search results into states and calls readCard for the accepted card type.
 * readCard parses the person data and decodes the photo on a separate thread. destroy powers off
 * slot 1 and drops the singleton, so the next getInstance builds a fresh manager that needs init2
 * again.
 */
package com.evretec.smartposapi.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import cn.com.keshengxuanyi.mobilereader.NFCReaderHelper;
import cn.com.keshengxuanyi.mobilereader.UserInfo;

import com.evretec.mtdapos.aidl.card.rfcard.AidlCheckRfCardListener;
import com.evretec.mtdapos.aidl.card.rfcard.AidlRFCard;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.authorization.AuthType;
import com.evretec.smartposapi.authorization.AuthorizationManager;
import com.evretec.smartposapi.remoteauth.RemoteAuthorization;
import com.evretec.smartposapi.remoteauth.RemoteDownloadCallback;
import com.evretec.utils.EncryptUtil;
import com.evretec.utils.HexDump;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.verifylicenselib.VerifyLicenseApi;

import java.io.File;

public class IdCardManager {
    private final static String TAG = "IdCard";
    private final String tdesKey = "YOUR_TDES_KEY_HEX";
    private String readerAppId = "YOUR_READER_APP_ID";
    private String readerAppKey = "YOUR_READER_APP_KEY";
    private final static String licenseFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator+"sdkLicense"+ File.separator+ "license.txt";
    /**
     * Signed authorization file that verifyLicense checks against certificateHex.
     */
    private final static String signFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator+"SolralioSgn"+ File.separator+ "id.sgn";
    /**
     * DER certificate as hex text; verifyLicense turns it into bytes with HexDump before
     * verifying.
     */
    private final static String certificateHex = "308202F5308201DDA00302010202021B3F300D06092A864886F70D01010B05003027310B3009060355040313024341310B3009060355040A13024341310B300906035504061302434E301E170D3138303131373230323530355A170D3232303331373230323530355A3027310B3009060355040313024341310B3009060355040A13024341310B300906035504061302434E30820122300D06092A864886F70D01010105000382010F003082010A028201010085BB4C726808CC6A917F33409C38B94DE736CA88F5A493E4DD8EAA7468B2983D178CABE5F234704E6501646CFF33F3066E497673E4873AF23CAA3705CC8944FD28DFB68194F58E8D8C0B04074A78759DCB6A690F75C1FB2675602BFBE716E7FC8770E9E7CA75303246B704EAD7E76F9FA1A06A8F37A44C81CFDF0E8EFF524F388127017CC1E3AF0E3264D073F0C634C4DD68356D8BD621E786740E5C949ED726EAB47A521CC674AB9A39BEB457691321D4FE42EB07DF73A9035047D5697834C2F38F3E03F56099C565793FD26AC1C4C1F64E586CB14CAEC7001C37F52F3F8FC58E635BA9F63124FBAF8BB513A9082C085303DCCB67AD4795505ED120D52DE63F0203010001A32B302930160603551D250101FF040C300A06082B0601050507030A300F0603551D13040830060101FF02017F300D06092A864886F70D01010B05000382010100278EAA56496628D1EAD3005F4AC83CAF16B1D25A54DB1352F600CB286C4968553F128850026BF7A7FCF551FC8E7D640F6CA36F149CE393CE09C54DDAC9AFA8CA05B9ED991AFE125270EDC0BFCBBACDD5A24BAF75BF78A1FFB285CB324DC5F596CB973A38D362D096A09694303F3B308085C05F4835B7BFADD2CEF1BE48FB9D6DF68926951AF7F2A7F71BBFC473E717A3E0F8B58120B87AB63FB022EC0B8256C74B17773D648FB576844B8FA35D6F0CE3431863DB6686D64B475A89A46DF76B81E38D023D49DE21548A8680F5553DA60FF8DD9FEABA0C73BF53FB356C09517A9D5F32FCCF72462A39771A36396E1B5F5549826598364866990B32B9CB01101469";
    /**
     * Exists only after a successful activation in init2 or a successful remote download; readCard
     * depends on it.
     */
    private NFCReaderHelper readerHelper;
    private AidlRFCard rfCard;
    private static IdCardManager instance = null;
    /**
     * The latest listener from identifyIdCard, which the handler also uses for progress messages.
     */
    private IdCardListener listener;
    private Context context;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance, and that thread must have one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                // Message 1000 carries progress text in obj; any other message code is ignored.
                case 1000:
                    if(listener!=null){
                        listener.idCardReadProgress((String)msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Lazily created. The check is not synchronized, and destroy resets it so the next call
     * creates a new manager.
     */
    public static IdCardManager getInstance() {
        if(instance == null){
            instance = new IdCardManager();
        }
        return instance;
    }

    private boolean authorized = false;
    public boolean init2(Context context){
        this.context = context;
        DeviceMaster.getInstance().init(context);
        rfCard = new RfCardAdapter();

        // A checkActivation result of 0 means activated, and any other value leaves authorized
        // false.
        if(AuthorizationManager.getInstance().checkActivation(context, AuthType.ID_CARD) == 0){
            authorized = true;
        }else{
            authorized = false;
        }
        if(authorized){
            readerHelper = new NFCReaderHelper(this.context, handler, readerAppId, readerAppKey);
        }
        return authorized;
    }

    /**
     *@Description: 用证书校验签名授权文件
     */
    public boolean verifyLicense(){
        VerifyLicenseApi verify = new VerifyLicenseApi();
        int iRes = -1;
        iRes = verify.VerifyInterfaceAuthorizationDataEx(signFilePath,HexDump.hexStringToByteArray(certificateHex));
        Log.i(TAG, "authorization Res::" + iRes);
        // Only a verifier result of 0 counts as a valid license, and every other code returns
        // false.
        if(iRes == 0)
            return true;
        return false;
    }

    public void stopCheckCard(){
        if(rfCard!=null){
            try {
                rfCard.stopCheckCard();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void identifyIdCard(final int searchMode, final IdCardListener listener){
        this.listener = listener;
        // The listener is stored before the null check, so a null argument also silences later
        // progress callbacks.
        if(listener==null)return;
        // When activation is missing, the search waits until the remote download finishes. On
        // success readerHelper is rebuilt, because init2 skipped it.
        if(AuthorizationManager.getInstance().checkActivation(context,AuthType.ID_CARD)!=0){
            RemoteAuthorization.downLoad(context, AuthType.ID_CARD, new RemoteDownloadCallback() {
                @Override
                public void loadSuccessful() {
                    readerHelper = new NFCReaderHelper(context, handler, readerAppId, readerAppKey);
                    startCheckCard(searchMode, listener);
                }

                @Override
                public void loadFailed(String s, String s1) {
                    // The two download failure strings, joined by a colon, are passed in the uuid
                    // slot.
                    listener.idCardReadResult(IdCardState.NOT_ACTIVITED,null,s+":"+s1,null);
                }
            });
        }else{
            startCheckCard(searchMode, listener);
        }
    }

    private void startCheckCard(int searchMode, final IdCardListener listener){
        if(rfCard!=null){
            try {
                rfCard.checkCard(searchMode, new AidlCheckRfCardListener.Stub() {
                    @Override
                    public void onFindRFCard(int ret, int cardType, byte[] uuid,
                                             byte[] atr,
                                             byte[] atqA) throws RemoteException {
                        Log.d(TAG, "onFindRFCard ret =" + ret + ",cardType=" + cardType +",serialNumber="+ StringUtil.byte2HexStr(uuid) +
                                ",atqa=" + StringUtil.byte2HexStr(atr) + ",info=" +StringUtil.byte2HexStr(atqA));
                        // A ret of 0 means a card was found, 1 a timeout and -1 an error; any
                        // other value produces no callback.
                        if (ret == 0) {
                            // Only type 36 is read, and RfCardAdapter reports the driver's type 17
                            // as 36.
                            if (cardType == 36) {
                                listener.idCardReadResult(IdCardState.READING,null,null,null);
                                // readCard runs synchronously on the search callback's thread,
                                // blocking it until the card text has been read.
                                readCard();
                            }else{
                                listener.idCardReadResult(IdCardState.INVALID,null,null,null);
                            }
                        }else if(ret == 1){
                            listener.idCardReadResult(IdCardState.TIME_OUT,null,null,null);
                        }else if(ret == -1){
                            listener.idCardReadResult(IdCardState.ERROR,null,null,null);
                        }
                    }
                });
            } catch (Exception e) {
                listener.idCardReadResult(IdCardState.ERROR_EXCEPTION,null,null,null);
                e.printStackTrace();
            }
        }else{
            // rfCard is null when init2 has not run, which gives ERROR_SERVICE.
            listener.idCardReadResult(IdCardState.ERROR_SERVICE,null,null,null);
        }
    }
    public void destroy(){
        if(rfCard!=null){
            try {
                rfCard.powerOff(1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Clearing the singleton here discards rfCard, readerHelper and the authorization state
        // together.
        instance = null;
    }
    private void readCard(){
        try {
            final String cardInfo = readerHelper.readCardWithIntent(rfCard);
            final String cardUuid =  readerHelper.readCardUUId(rfCard);

            // Card text of 1600 characters or fewer, or null, is treated as bad data; a
            // 1500-character result, for example, gives ERROR_DATA.
            if(null!=cardInfo&&cardInfo.length()>1600){
                final UserInfo userInfo = readerHelper.parsePersonInfo(cardInfo);
                // Photo decoding runs on a new thread, so the SUCCESS callback arrives on that
                // thread rather than the caller's.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmpDefaultPic = readerHelper.decodeImagexxx(cardInfo);
                        listener.idCardReadResult(IdCardState.SUCCESS,userInfo,cardUuid, bmpDefaultPic);
                    }
                }).start();
            }else{
                listener.idCardReadResult(IdCardState.ERROR_DATA,null,null,null);
            }
        }catch (Exception e){
            listener.idCardReadResult(IdCardState.ERROR_EXCEPTION,null,null,null);
            e.printStackTrace();
        }
    }

    /**
     * Derives the expected code by encrypting the device id with TDES_DOUBLE and taking the last 4
     * result bytes as hex. That gives 8 hex digits, compared without regard to case. An empty code
     * gives false, and any exception during the derivation also gives false.
     */
    public boolean checkActivationCode(String activationCode){
        try{
            if(StringUtil.isEmpty(activationCode))return false;
            String deviceId = getDeviceId2(context);
            byte[] deviceIdBytes = deviceId.getBytes();
            byte[] tdesKeyBytes = StringUtil.hexStr2Bytes(tdesKey);
            byte[] inBytes = StringUtil.hexStr2Bytes("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
            // At most 16 id bytes overwrite the start of the all-F block, so a 15-byte id leaves
            // only the final byte as 0xFF padding, and a longer id is cut to 16 bytes.
            System.arraycopy(deviceIdBytes, 0, inBytes, 0, deviceIdBytes.length>16?16:deviceIdBytes.length);
            byte[] res = EncryptUtil.TDES_DOUBLE(inBytes, tdesKeyBytes);
            byte[] res2 = new byte[4];
            System.arraycopy(res, res.length-4, res2,0,res2.length);
            String localCode = StringUtil.bytesToHexString(res2);
            return activationCode.equalsIgnoreCase(localCode);
        } catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public String getDeviceId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the phone-state permission; a failure here makes checkActivationCode return false
        // through its catch.
        return tm.getDeviceId();
    }

}
