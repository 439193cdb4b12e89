/*
 * Reads national ID cards over NFC through an IdCardService and an NFCReaderHelper, after checking
 * the device's authorization. init2 must run before readCard; it stores the context, creates the
 * service, and builds the NFC helper only when the ID card authorization is already stored.
 * readCard either starts a card search at once or first requests remote authorization. When the
 * service reports a card of type 36, processCard reads and parses it, and a worker thread decodes
 * the photo and reports success. Results reach the caller through IdCardListener, and progress
 * text from the NFC helper arrives through the handler as message 1000.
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

import com.evretec.service.aidl.reader.idcard.IdCardCallback;
import com.evretec.service.aidl.reader.idcard.IdCardService;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.auth.AuthFileStore;
import com.evretec.smartposapi.auth.AuthType;
import com.evretec.smartposapi.deviceauth.AuthResultListener;
import com.evretec.smartposapi.deviceauth.RemoteAuthorization;
import com.evretec.utils.EncryptUtil;
import com.evretec.utils.HexDump;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.verifylicenselib.VerifyLicenseApi;

import java.io.File;

/**
 * 身份证读卡器 *
 */
public class IdCardReader {

	private final static String TAG = "IdCard";
	/**
	 * Hex-encoded key that checkDeviceCode converts to bytes for its TDES step.
	 */
	private final String tdesKey = "YOUR_TDES_KEY_HEX";
	
	/**
	 * Passed with appSecret to every NFCReaderHelper built in this class.
	 */
	private String appKey = "YOUR_APP_KEY";
	private String appSecret = "YOUR_APP_SECRET";

	/**证书文件路径**/
	private final static String licensePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"sdkLicense"+File.separator+"license.txt";
	/**签名文件路径**/
	private final static String signaturePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +"SolralioSgn"+File.separator+"id.sgn";
	/**证书内容**/
	private final static String certificateHex = "308202F5308201DDA00302010202021B3F300D06092A864886F70D01010B05003027310B3009060355040313024341310B3009060355040A13024341310B300906035504061302434E301E170D3138303131373230323530355A170D3232303331373230323530355A3027310B3009060355040313024341310B3009060355040A13024341310B300906035504061302434E30820122300D06092A864886F70D01010105000382010F003082010A028201010085BB4C726808CC6A917F33409C38B94DE736CA88F5A493E4DD8EAA7468B2983D178CABE5F234704E6501646CFF33F3066E497673E4873AF23CAA3705CC8944FD28DFB68194F58E8D8C0B04074A78759DCB6A690F75C1FB2675602BFBE716E7FC8770E9E7CA75303246B704EAD7E76F9FA1A06A8F37A44C81CFDF0E8EFF524F388127017CC1E3AF0E3264D073F0C634C4DD68356D8BD621E786740E5C949ED726EAB47A521CC674AB9A39BEB457691321D4FE42EB07DF73A9035047D5697834C2F38F3E03F56099C565793FD26AC1C4C1F64E586CB14CAEC7001C37F52F3F8FC58E635BA9F63124FBAF8BB513A9082C085303DCCB67AD4795505ED120D52DE63F0203010001A32B302930160603551D250101FF040C300A06082B0601050507030A300F0603551D13040830060101FF02017F300D06092A864886F70D01010B05000382010100278EAA56496628D1EAD3005F4AC83CAF16B1D25A54DB1352F600CB286C4968553F128850026BF7A7FCF551FC8E7D640F6CA36F149CE393CE09C54DDAC9AFA8CA05B9ED991AFE125270EDC0BFCBBACDD5A24BAF75BF78A1FFB285CB324DC5F596CB973A38D362D096A09694303F3B308085C05F4835B7BFADD2CEF1BE48FB9D6DF68926951AF7F2A7F71BBFC473E717A3E0F8B58120B87AB63FB022EC0B8256C74B17773D648FB576844B8FA35D6F0CE3431863DB6686D64B475A89A46DF76B81E38D023D49DE21548A8680F5553DA60FF8DD9FEABA0C73BF53FB356C09517A9D5F32FCCF72462A39771A36396E1B5F5549826598364866990B32B9CB01101469";

	/** NFC读取卡片读取接口 */
	private NFCReaderHelper nfcReader;
	// 身份证读卡器Service
	private IdCardService cardService;
	private static IdCardReader instance;

	/**
	 * Creates the reader on first use; after close clears it, the next call builds a new one that
	 * needs init2 again.
	 */
	public static IdCardReader getInstance() {
		if (instance == null) {
			instance = new IdCardReader();
		}
		return instance;
	}

	private IdCardListener	listener;
	private Context context;
	/**
	 * Built with the no-argument constructor, the Handler delivers on the Looper of the thread
	 * that creates this reader. Only message 1000 is handled, and its String obj goes to the
	 * current listener.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 1000:
				
				if(listener!=null){
					listener.onMessage((String) msg.obj);
				}
				
				break;

			default:
				break;
			}

		}
	};
	
	
	/**
	 * Holds the result of the last init2 check and is not updated when readCard later authorizes
	 * remotely.
	 */
	private boolean initialized = false;
	/**
	 * 初始化
	 */
	public boolean init2(Context context){
		this.context=context;
		
		// init SDK 
		// 设置DeviceMaster
		DeviceMaster.getInstance().init(context);
						 
		cardService = new IdCardServiceImpl();
		
		//加载授权信息
		initialized = AuthFileStore.getInstance().isAuthorized(context, AuthType.ID_CARD);
		// Without stored authorization, nfcReader stays null until readCard's remote authorization
		// succeeds, and processCard relies on one of these two paths having built it.
		if(initialized){
			nfcReader = new NFCReaderHelper(this.context, handler, appKey, appSecret);
		}
		return initialized;
	}

	/**
	 * 判断该设备是否为LICENSE激活过的设备
	 */
	public boolean verifyAuthorization(){
		VerifyLicenseApi api = new VerifyLicenseApi();
		
		// Checks the signature file on external storage against the embedded certificate bytes;
		// the library returns 0 on success, and any other value is logged and treated as
		// unauthorized.
		int result2 = api.VerifyInterfaceAuthorizationDataEx(signaturePath, HexDump.hexStringToByteArray(certificateHex));
		Log.i(TAG, "authorization Res::"+result2);
		if(result2==0){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 释放service关联
	 */
	public void release(){
		// cardService is not cleared after release, so later calls still reach the same service
		// object.
		if(cardService != null){
			try {
				cardService.releaseService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 读卡操作,包含读卡授权功能
	 * @param timeout 读卡超时时间
	 * @param callback 读卡结果回调
	 */
	public void readCard(final int timeout, final IdCardListener callback) {
		// The listener is stored before the null check, so a null callback also clears the
		// previous listener and nothing is read.
		this.listener = callback;
		if(callback == null){
			return;
		}
		//检查授权
		if(AuthFileStore.getInstance().isAuthorized(context, AuthType.ID_CARD)){
			//开启读卡流程
			startReading(timeout, callback);
		} else {  //授权
			
			// On success the NFC helper is built here because init2 skipped it. On failure the
			// caller gets NOT_ACTIVITED, with the error message in the third argument.
			RemoteAuthorization.authorize(context, AuthType.ID_CARD, new AuthResultListener() {
				
				@Override
				public void onSuccess() {
					nfcReader = new NFCReaderHelper(context, handler, appKey, appSecret);
					//开启读卡流程
					startReading(timeout, callback);
				}
				
				@Override
				public void onFailure(String errMsg, String detail) {
					callback.onReadResult(ReadStatus.NOT_ACTIVITED, null, errMsg, null);
				}
			});
		}
		
	}
	
	/**
	 * 检查授权后开启读卡进程
	 */
	private void startReading(int timeout,  final IdCardListener callback){
		if(cardService !=null){
			try {
				cardService.searchCard(timeout, new IdCardCallback.Stub() {

					@Override
					public void onSearchResult(int status, int cardType, byte[] workingKey,
							byte[] picBytes, byte[] adpuBytes)
							throws RemoteException {

						// Status 0 with card type 36 sends READING and then reads the card, while
						// any other card type gives INVALID. Status 1 means timeout and -1 an
						// error, and any other status produces no callback.
						if (status == 0) {
							if (cardType == 36) {
								callback.onReadResult(ReadStatus.READING, null, null, null);
								processCard();
							} else {
								callback.onReadResult(ReadStatus.INVALID, null, null, null);
							}
						} else if (status == 1) {
							callback.onReadResult(ReadStatus.TIME_OUT, null, null, null);
						} else if (status == -1) {
							callback.onReadResult(ReadStatus.ERROR, null, null, null);
						}
					}
				});
			} catch (Exception e) {
				// Exceptions raised while starting the search, including remote failures, are
				// reported as ERROR_EXCEPTION.
				callback.onReadResult(ReadStatus.ERROR_EXCEPTION, null, null, null);
				e.printStackTrace();
			}
		} else {
			callback.onReadResult(ReadStatus.ERROR_SERVICE, null, null, null);
		}
	}

	/**
	 * 关闭身份证读卡器的service
	 */
	public void close() {
		if (cardService != null) {
			try {
				cardService.closeReader(0x01);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// Dropping the singleton makes the next getInstance return a fresh reader with no context
		// or service.
		instance = null;
	}

	/**
	 * 处理卡片业务数据
	 */
	private void processCard() {

		try {
			// Both reads go through cardService, and results go to the listener field, which
			// readCard set to the same callback.
			final String cardData = nfcReader.readCardWithIntent(cardService);
			final String uuid = nfcReader.readCardUUId(cardService);

			// Card data of 1600 characters or fewer is reported as ERROR_DATA.
			if (null != cardData && cardData.length() > 1600) {

				final UserInfo userInfo = nfcReader.parsePersonInfo(cardData);

				// Photo decoding runs on a new thread, so SUCCESS is delivered off the calling
				// thread, with the UUID in the third argument and the photo bitmap last.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap picture = nfcReader.decodeImagexxx(cardData);
						
						listener.onReadResult(ReadStatus.SUCCESS, userInfo, uuid,
								picture);
					}
				}).start();

			} else {
				listener.onReadResult(ReadStatus.ERROR_DATA, null, null, null);
			}

		} catch (Exception e) {
			listener.onReadResult(ReadStatus.ERROR_EXCEPTION, null, null, null);
			e.printStackTrace();
		}

	}
	
	/**
	 * 检查授权激活码
	 */
	public boolean checkDeviceCode(String code){
		try {
			// An empty code is rejected at once.
			if (StringUtil.isEmpty(code)) {
				return false;
			}

			// A null device ID makes getBytes throw, and the catch below turns that into false.
			byte[] deviceByte = getDeviceId2(context).getBytes();
			// The device ID bytes fill a 16-byte block preset to 0xFF and are cut at 16 bytes; a
			// 15-character ID, for example, leaves only the last byte as 0xFF.
			byte[] my = StringUtil.hexStr2Bytes("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
			System.arraycopy(deviceByte, 0, my, 0, deviceByte.length > 16 ? 16
					: deviceByte.length);
			byte[] enc = EncryptUtil.TDES_DOUBLE(my,
					StringUtil.hexStr2Bytes(tdesKey));
			byte[] finalEnc = new byte[4];
			// The last 4 bytes of the TDES_DOUBLE output, written as 8 hex digits, must equal
			// code, ignoring case.
			System.arraycopy(enc, enc.length - 4, finalEnc, 0, finalEnc.length);
			String finalInput = StringUtil.bytesToHexString(finalEnc);

			return code.equalsIgnoreCase(finalInput);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 获取手机的IMEI号
	 */
	public String getDeviceId2(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// getDeviceId requires the phone-state permission and can return null, for example on
		// devices without telephony.
		String deviceId = telephonyManager.getDeviceId();

		return deviceId;
	}

}
