/*
 * Obtains and activates a recognition licence for one AuthType. downLoad checks decoder support
 * for QRCODE. startDownload then either reports success at once, tries a licence file already on
 * the device, or falls through to downloadAuthFile. downloadAuthFile gathers device info, then on
 * a new thread builds a request, posts it through InterfaceAuthClient, saves the returned licence
 * and activates it. Static activation flags set in startDownload are read later when the request
 * is built. Outcomes reach the callback as loadSuccessful, or as loadFailed with a local A code or
 * the server's own code.
 */
package com.evretec.smartposapi.remoteauth;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.evretec.smartposapi.authorization.ActivateListener;
import com.evretec.smartposapi.authorization.AuthDeviceInfoListener;
import com.evretec.smartposapi.authorization.AuthType;
import com.evretec.smartposapi.authorization.AuthorizationManager;
import com.evretec.smartposapi.authorization.Authorization;
import com.evretec.smartposapi.barcode.DecoderFactory;
import com.evretec.utils.FileUtils;
import com.evretec.utils.Log;
import com.evretec.utils.SHA256Util;
import com.evretec.utils.StringUtil;
import com.verifylicenselib.VerifyLicenseApi;

/**
 * Description:远程自动授权
 */
public class RemoteAuthorization {

    private static final String TAG = "RemoteAuthorization";

    /**
     * Written only by startDownload and read by getInterfaceAuthRequest on the worker thread. When
     * activation checking is off, they keep the values from the last check, or false if no check
     * has run.
     */
    private static boolean activityResult = false;
    private static boolean licenseActivated = false;

    /**
     * Defaults to true. setCheckActivited(false) makes later calls skip the local checks and
     * download straight away.
     */
    private static boolean checkActivited = true; // 是否检测激活状态

    /**
     * @param context  上下文
     * @param authType 授权类型
     * @param callback 授权回调
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void downLoad(final Context context, final AuthType authType,
                                final RemoteDownloadCallback callback) {
        // QRCODE needs at least one of the two decoder capabilities, otherwise A5 is reported and
        // nothing is downloaded. An AuthType not named in this switch gets no callback at all.
        switch (authType) {
            case QRCODE:
                //SDK初始化
                DecoderFactory.getInstance().init(context);
                if (!DecoderFactory.getInstance().isSupportSynoData() && !DecoderFactory.getInstance().isSupportCortext()) {
                    if (callback != null) {
                        callback.loadFailed("A5", "不支持商业二维码库");
                    }
                } else {
                    startDownload(context, authType, callback);
                }
                break;
            case ID_CARD:
            case PLATE:
            case TEXT:
            case FACE:
                startDownload(context, authType, callback);
                break;
        }
    }

    private static void startDownload(final Context context, final AuthType authType,
                                      final RemoteDownloadCallback callback) {
        if (checkActivited) {
            int res = Authorization.isActivited(context, authType);
            // A result of 0 means already activated and ends in success. licenseActivated is true
            // for any result except -3: for example, -1 gives activityResult false and
            // licenseActivated true.
            activityResult = (res == 0);
            licenseActivated = (res != -3);
            Log.d("startDownload", "activityResult =" + activityResult);
            if (activityResult) {
                if (callback != null) {
                    callback.loadSuccessful();
                }
            } else {
                // Checks the fixed sdcard path, the OEM path and the per-context path. Only QRCODE
                // uses an existing file; the other types always download.
                boolean isExist = FileUtils.isFileExists(AuthorizationManager.QRCODE_SDCARD_PATH)
                        || FileUtils.isFileExists(AuthorizationManager.QRCODE_OEM_PATH)
                        || FileUtils.isFileExists(AuthorizationManager.getInstance().getQrCodeFilePath(context));
                if (authType == AuthType.QRCODE && isExist) {
                    Authorization.authorization(context, authType,
                            new ActivateListener() {
                                @Override
                                public void onActivationResult(int errCode) {
                                    Log.i(TAG, "Authorization Result:"
                                            + errCode);
                                    if (errCode == 0) {
                                        if (callback != null) {
                                            callback.loadSuccessful();
                                        }
                                    } else {
                                        // Local activation failed, so a fresh licence is
                                        // requested. No failure is reported for the local attempt.
                                        downloadAuthFile(context, authType, callback);
                                    }
                                }
                            });
                } else {
                    downloadAuthFile(context, authType, callback);
                }
            }
        } else {
            downloadAuthFile(context, authType, callback);
        }
    }

    private static void downloadAuthFile(final Context context, final AuthType authType,
                                         final RemoteDownloadCallback callback) {
        // sendRequest blocks on the network, so the work after device info arrives runs on a newly
        // started thread. Callbacks from that point on are made on that thread.
        Authorization.getAuthDeviceInfo(context, authType, new AuthDeviceInfoListener() {
            @Override
            public void onAuthDeviceInfoResult(int resultCode, final String deviceInfo) {
                new Thread() {
                    @Override
                    public void run() {
                        // A null device info is sent as an empty string instead of aborting.
                        final String info = deviceInfo == null ? "" : deviceInfo;
                        final InterfaceAuthRequest request = getInterfaceAuthRequest(info, context, authType);

                        InterfaceAuthClient.getInstance().sendRequest(request, new InterfaceAuthClient.ResponseCallback() {
                            @Override
                            public void onResponse(InterfaceAuthResponse response) {
                                // "00" is the only success code. Any other reply, including local
                                // A0/A1 network failures, goes to loadFailed with the reply's own
                                // code and message.
                                if ("00".equals(response.getCode())) {
                                    if (response.getAuthFile() != null) {
                                        // Saving comes first. A failed write ends in A3 without
                                        // attempting activation.
                                        boolean isWriteOk = AuthorizationManager.getInstance()
                                                .saveLicenseFile(context, authType, response.getAuthFile());
                                        if (isWriteOk) {
                                            Authorization.authorization(context, authType,
                                                    new ActivateListener() {
                                                        @Override
                                                        public void onActivationResult(int errCode) {
                                                            if (errCode == 0) {
                                                                if (callback != null) {
                                                                    callback.loadSuccessful();
                                                                }
                                                            } else {
                                                                if (callback != null) {
                                                                    callback.loadFailed("A2", "授权文件校验失败:" + errCode);
                                                                }
                                                            }
                                                        }
                                                    });
                                        } else {
                                            if (callback != null) {
                                                callback.loadFailed("A3", "授权文件写入失败");
                                            }
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.loadFailed("A4", "授权文件为空");
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.loadFailed(response.getCode(), response.getMsg());
                                    }
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }

    /**
     * deviceInfo is Base64-encoded with DEFAULT flags, which insert line breaks, before it is
     * stored. Library codes are QRCODE 1, ID_CARD 2, FACE 3, PLATE 4 and TEXT 5. Only QRCODE adds
     * licence hash, supplier and validity fields.
     */
    private static InterfaceAuthRequest getInterfaceAuthRequest(String deviceInfo, Context context,
                                                                AuthType authType) {
        InterfaceAuthRequest request = InterfaceAuthRequest.createRequest(context);
        request.setDeviceInfo3rd(StringUtil.byteToStr(Base64.encode(deviceInfo.getBytes(), Base64.DEFAULT)));
        if (authType == AuthType.QRCODE) {
            //设置库型号
            request.setLibType("1");
            String licensePath = AuthorizationManager.getInstance()
                    .resolveLicensePath(context, authType);
            setRequestHashAndVaild(request, licensePath);
            // "0" means the last check found the licence active and "1" means it did not. Both
            // values come from the static flags set in startDownload.
            request.setAuthfileValid(activityResult ? "0" : "1");
            request.setAuthfileThirdValid(licenseActivated ? "0" : "1");
        } else if (authType == AuthType.ID_CARD) {
            request.setLibType("2");
        } else if (authType == AuthType.FACE) {
            request.setLibType("3");
        } else if (authType == AuthType.PLATE) {
            request.setLibType("4");
        } else if (authType == AuthType.TEXT) {
            request.setLibType("5");
        }

        // Capacity adds 1 for Cortext support and 2 for SynoData support, then appends four fixed
        // 1 values. Both supported gives "3,1,1,1,1"; neither gives "0,1,1,1,1".
        int capacity = 0;
        if (DecoderFactory.getInstance().isSupportCortext()) {
            capacity += 1;
        }
        if (DecoderFactory.getInstance().isSupportSynoData()) {
            capacity += 2;
        }
        request.setCapacity(capacity + ",1,1,1,1");
        return request;
    }

    /**
     * Reads two elements of the licence file. The first is hashed to a SHA-256 string, or "" when
     * absent. The bytes of the second are parsed as a decimal integer, or 1 when absent. Bytes
     * that do not form a decimal number make Integer.valueOf throw NumberFormatException, which is
     * not caught on this path.
     */
    private static void setRequestHashAndVaild(InterfaceAuthRequest request, String licensePath) {
        VerifyLicenseApi api = new VerifyLicenseApi();
        byte[] hashBytes = api.getAuthorizationTlvFileElement(licensePath, 0xFF900F);

        String hash = "";
        if (hashBytes != null) {
            hash = SHA256Util.getSHA256StrJava(hashBytes);
        }
        request.setAuthfileHash(hash);

        byte[] verBytes = api.getAuthorizationTlvFileElement(licensePath, 0xFF902C);
        int ver = 1;
        if (verBytes != null) {
            ver = Integer.valueOf(new String(verBytes));
        }
        request.setAuthfileSupplier(ver + "");
    }

    /**
     * Affects only later calls; a download that has already passed startDownload is unchanged.
     */
    public static void setCheckActivited(boolean checkActivited) {
        RemoteAuthorization.checkActivited = checkActivited;
    }
}
