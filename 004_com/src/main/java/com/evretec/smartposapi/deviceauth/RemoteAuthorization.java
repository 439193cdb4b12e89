/*
 * Authorizes a recognition library license for the QRCODE, FACE, ID_CARD and PLATE auth types. It
 * checks the local license first and, when that fails, asks a server for a new license file, saves
 * it and verifies it again. Control passes from authorize to checkAndAuthorize to
 * downloadAndAuthorize, which builds a DeviceInfo2 request through buildRequest and
 * fillAuthFields. Two static flags are shared by every call: downloadEnabled decides whether the
 * local check runs, and lastResult keeps the latest local check result, which later requests
 * report as authfile_valid. Outcomes reach the listener as onSuccess or as onFailure with a code.
 */
package com.evretec.smartposapi.deviceauth;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.evretec.smartposapi.authorization.ActivateListener;
import com.evretec.smartposapi.authorization.AuthDeviceInfoListener;
import com.evretec.smartposapi.authorization.AuthType;
import com.evretec.smartposapi.authorization.AuthorizationManager;
import com.evretec.smartposapi.barcode.DecoderFactory;
import com.evretec.utils.FileUtils;
import com.evretec.utils.Log;
import com.evretec.utils.SHA256Util;
import com.evretec.utils.StringUtil;
import com.verifylicenselib.VerifyLicenseApi;

public class RemoteAuthorization {
    private static final String TAG = "RemoteAuthorization";
    private static boolean lastResult = false;// 上次本地校验的结果
    private static boolean downloadEnabled = true; // 为true时先本地校验，否则直接请求后台授权

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void authorize(final Context context, final AuthType authType, final AuthResultListener listener){
        // Only QRCODE, FACE, ID_CARD and PLATE are handled; any other type returns without calling
        // the listener.
        switch (authType){
            case QRCODE:
                // The decoder factory is initialized before its support flags are queried. A QR
                // request fails with code A5 unless at least one of the two decoders is supported.
                DecoderFactory.getInstance().init(context);
                if(DecoderFactory.getInstance().isSupportSynoData()
                        || DecoderFactory.getInstance().isSupportCortext()){
                    checkAndAuthorize(context, authType, listener);
                }else{
                    if(listener != null)
                        listener.onFailure("A5", "不支持商业二维码库");
                }

                break;
            case FACE:
            case ID_CARD:
            case PLATE:
                checkAndAuthorize(context, authType, listener);
                break;
            default:
                break;
        }
    }

    /**
     * @brief 先本地校验授权，校验成功直接回调监听。如果失败，则请求后台授权，然后本地重新校验
     */
    private static void checkAndAuthorize(final Context context, final AuthType authType, final AuthResultListener listener) {

        if(downloadEnabled) {
            // A checkActivation result of 0 means the local license is valid; the outcome is
            // stored in lastResult for later requests.
            lastResult = AuthorizationManager.getInstance().checkActivation(context, authType) == 0;
            Log.d("startDownload", "activityResult =" + lastResult);
            if (lastResult) {
                if (listener != null) listener.onSuccess();
            } else {
                boolean isExist = false;
                // For QR licenses, a file at any of the three known locations is first activated
                // locally, and only a failed activation falls back to the server.
                if (FileUtils.isFileExists(AuthorizationManager.QRCODE_OEM_PATH)
                        || FileUtils.isFileExists(AuthorizationManager.QRCODE_SDCARD_PATH)
                        || FileUtils.isFileExists(AuthorizationManager.getInstance().getQrCodeFilePath(context))) {
                    isExist = true;
                }

                if (authType == AuthType.QRCODE && isExist) {
                    AuthorizationManager.getInstance().activate(context, authType, new ActivateListener() {
                        @Override
                        public void onActivationResult(int result) {
                            Log.i(TAG, "Authorization Result:" + result);
                            if (result == 0) {
                                if (listener != null) listener.onSuccess();
                            }else{
                                downloadAndAuthorize(context, authType, listener);
                            }
                        }
                    });
                } else {
                    downloadAndAuthorize(context, authType, listener);
                }
            }
        }else{
            // With downloadEnabled false, the local check is skipped and lastResult keeps its
            // previous value, which buildRequest still reports.
            downloadAndAuthorize(context, authType, listener);
        }
    }

    private static void downloadAndAuthorize(final Context context, final AuthType authType, final AuthResultListener listener){

        //请求后台授权
        AuthorizationManager.getInstance().queryAuthDeviceInfo(context, authType, new AuthDeviceInfoListener() {
            @Override
            public void onAuthDeviceInfoResult(int progress, final String msg) {
                // The request is built and sent on a new thread started from the device info
                // callback; the progress value is ignored.
                new Thread() {
                    @Override
                    public void run() {
                        String deviceInfo = msg;
                        // A null device info becomes "" so buildRequest can call getBytes on it.
                        if (deviceInfo == null) {
                            deviceInfo = "";
                        }
                        DeviceInfo2 info = buildRequest(deviceInfo, context, authType);
                        AuthClient.getInstance().requestAuthorization(info, new AuthClient.ResponseListener() {
                            @Override
                            public void onResponse(AuthResponse authResponse) {
                                // Only code "00" leads to saving the license; any other code and
                                // its message go to onFailure unchanged.
                                if ("00".equals(authResponse.getCode())) {
                                    // authFile is null when the server JSON lacked the authfile
                                    // key, which is reported as A4.
                                    if (authResponse.getAuthFile() != null) {
                                        // A saved file is activated again and must return 0 for
                                        // success; any other result is reported as A2 with the
                                        // number appended, and a failed save is reported as A3.
                                        if (AuthorizationManager.getInstance().saveLicenseFile(context, authType, authResponse.getAuthFile())) {
                                            //重新校验
                                            AuthorizationManager.getInstance().activate(context, authType, new ActivateListener() {
                                                @Override
                                                public void onActivationResult(int result) {
                                                    if (result == 0) {
                                                        if (listener != null) {
                                                            listener.onSuccess();
                                                        }
                                                    } else {
                                                        if (listener != null) {
                                                            listener.onFailure("A2", "授权文件校验失败:" + result);
                                                        }
                                                    }
                                                }
                                            });

                                        } else {
                                            if (listener != null) {
                                                listener.onFailure("A3", "授权文件写入失败");
                                            }
                                        }
                                    } else if (listener != null) {
                                        listener.onFailure("A4", "授权文件为空");
                                    }

                                } else if (listener != null) {
                                    listener.onFailure(authResponse.getCode(), authResponse.getMsg());
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }

    private static DeviceInfo2 buildRequest(String info, Context context, AuthType authType) {
        DeviceInfo2 interfaceAuthRequest = DeviceInfo2.create(context);
        // The third-party device info is Base64 encoded with the DEFAULT flag, which inserts line
        // breaks into longer output.
        interfaceAuthRequest.setDeviceInfo3rd(StringUtil.byteToStr(Base64.encode(info.getBytes(), Base64.DEFAULT)));

        // Library type codes are QRCODE 1, ID_CARD 2, FACE 3 and PLATE 4. Only QRCODE also reports
        // the license file's hash, supplier and local validity, sending "0" when the last local
        // check passed and "1" otherwise.
        if(authType == AuthType.QRCODE){
            interfaceAuthRequest.setLibtype("1");
            String path = AuthorizationManager.getInstance().resolveLicensePath(context, authType);

            fillAuthFields(interfaceAuthRequest, path);

            interfaceAuthRequest.setAuthfileValid(lastResult ? "0" : "1");

        }else if(authType == AuthType.ID_CARD){
            interfaceAuthRequest.setLibtype("2");
        }else if(authType == AuthType.FACE){
            interfaceAuthRequest.setLibtype("3");
        }else if(authType == AuthType.PLATE){
            interfaceAuthRequest.setLibtype("4");
        }

        // Capacity adds 1 for one decoder and 2 for the other, then appends fixed fields, so both
        // decoders give "3,1,1,1" and neither gives "0,1,1,1".
        int capacity = 0;
        if(DecoderFactory.getInstance().isSupportCortext())
            capacity += 1;
        if(DecoderFactory.getInstance().isSupportSynoData())
            capacity += 2;
        interfaceAuthRequest.setCapacity(capacity + ",1,1,1");

        return interfaceAuthRequest;
    }

    private static void fillAuthFields(DeviceInfo2 interfaceAuthRequest, String path){
        VerifyLicenseApi api = new VerifyLicenseApi();
        // Reads one tagged element from the license file and sends its SHA-256 string from
        // SHA256Util, or "" when the element is absent.
        byte[] hashBytes = api.getAuthorizationTlvFileElement(path, 0xFF900F);

        String hash = "";
        if(hashBytes != null)
            hash = SHA256Util.getSHA256StrJava(hashBytes);

        interfaceAuthRequest.setAuthfileHash(hash);

        byte[] supplierBytes = api.getAuthorizationTlvFileElement(path, 0xFF902C);
        // The supplier element is parsed as decimal text and defaults to 1 when absent; text that
        // is not an integer throws NumberFormatException, which nothing here catches.
        int supplier = 1;
        if(supplierBytes != null)
            supplier = Integer.valueOf(new String(supplierBytes));
        interfaceAuthRequest.setAuthfileSupplier(supplier + "");
    }

    /**
     * Affects every later authorize call in the process, because the flag is static.
     */
    public static void setDownloadEnabled(boolean downloadEnabled) {
        RemoteAuthorization.downloadEnabled = downloadEnabled;
    }
}
