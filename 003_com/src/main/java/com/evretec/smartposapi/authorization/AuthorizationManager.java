/*
 * Checks and records whether this terminal holds a valid signed license for each authorization
 * type. It looks up a license file for the type in /oem, then the app data directory, then
 * external storage. It verifies the file's signature against the embedded certificate and compares
 * the file's elements with this device and the current time. On success it caches the license
 * period in preferences, and later checks use that cache instead of re-verifying. For QRCODE it
 * also hands the license to the barcode decoder and requires the decoder to report itself
 * activated. Results go back to callers as int codes, either returned or passed to listeners.
 */
package com.evretec.smartposapi.authorization;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.evretec.smartposapi.barcode.DecoderFactory;
import com.evretec.smartposapi.device.TerminalMessage;
import com.evretec.utils.DateUtil;
import com.evretec.utils.FileUtils;
import com.evretec.utils.HexDump;
import com.evretec.utils.Log;
import com.evretec.utils.SPUtiils;
import com.verifylicenselib.VerifyLicenseApi;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Manager of authorization
 */

public class AuthorizationManager {

    // Certificate used to verify the license signature
    private final static String CERTIFICATE_HEX = "308202DC308201C4A0030201020202584F300D06092A864886F70D01010B05003027310B3009060355040313024341310B3009060355040A13024341310B300906035504061302434E301E170D3138303631343137343530375A170D3139303431343137343530375A3027310B3009060355040313024341310B3009060355040A13024341310B300906035504061302434E30820122300D06092A864886F70D01010105000382010F003082010A02820101008F37BF8E9F5845168202B785D9B62A16F610FFED4965C9367BB296CD944F379A9F25D999550CC8A36B12813776CD4C90F9726F6B86A0B4179C7DCADF1B9F52684575827056EBAE1775CEF458CB47F62C13952B116DFBDDC28A5D96C43A1C6E77851A491AA57D76920F55F8AE21648548EF02F24E62B2C75E815415810845DBB876A2352ACDBD7A86767513AE6A197C8F00E0161E97456C740ACA8C4A3AD184FD5EDD2D56B148835E9257BEA3D497DAE945202AB90A2C4C5D58443BB4C0AAA9AFB202860BB9AB47CD7FCCC1B52227F0B295518CAD956E103AAB6230ED57EBDA48A9AC797EDD9832FEA01069B051D04DD0A44F4E00373B0BE081B8F361E4393B370203010001A3123010300E0603551D0F0101FF040403020104300D06092A864886F70D01010B05000382010100" +
            "6FAD9C0574335B42D31D66D662C8CDA92862A1857ACE5B950520BE438C11F05386C0DFE0BDBA5F4E9A4C1692CE0AE79829124375FE51D1DA51E23D6A6C73DC737118A404A83ACC68B33D31AD798050EE33C7EF2A744941B1930594594FA60844E747E431BEC234F7CA68E4F653C67E548540AFC891D96203201AF24BC38511EB8B98E7E0F22358C9885D6D4BE76F18E914C929C18A31FD02EEE767D2D962557B71A57382C4D9D2A2D442E4C8AFACEF5070ADA0C13361BF2A0D96C8BAFF8A2C46DFC8E40D620A7C8B8AFBF73630AD8E65690967BEFD5B14322FF70ECE85CD6A0D112D909DA3048D8CBA34748A7B3916B3A8B7A0926EFE7A10CF0A99643CDA5484";

    private static final String LOG_TAG = "AuthorizationManager";

    public static final String QRCODE_SGN_FILE_NAME = "QRCode_1.sgn";

    // Locations which the signature files are put in
    public static final String QRCODE_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SolralioSgn" + File.separator + "QRCode.sgn";
    /**
     * These fixed paths match what buildLicensePath produces for the external-storage and /oem
     * bases; the external ones are computed once, when the class loads.
     */
    public static final String ID_CARD_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SolralioSgn" + File.separator + "IdCard.sgn";
    public static final String FACE_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SolralioSgn" + File.separator + "Face.sgn";
    public static final String PLATE_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SolralioSgn" + File.separator + "Plate.sgn";
    public static final String TEXT_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SolralioSgn" + File.separator + "Text.sgn";

    public static final String QRCODE_OEM_PATH = File.separator + "oem" + File.separator + "SolralioSgn" + File.separator + "QRCode.sgn";
    public static final String ID_CARD_OEM_PATH = File.separator + "oem" + File.separator + "SolralioSgn" + File.separator + "IdCard.sgn";
    public static final String FACE_OEM_PATH = File.separator + "oem" + File.separator + "SolralioSgn" + File.separator + "Face.sgn";
    public static final String PLATE_OEM_PATH = File.separator + "oem" + File.separator + "SolralioSgn" + File.separator + "Plate.sgn";
    public static final String TEXT_OEM_PATH = File.separator + "oem" + File.separator + "SolralioSgn" + File.separator + "Text.sgn";

    private static AuthorizationManager instance;

    // Preference keys under which the verified license period is cached
    public static final String QRCODE_LICENSE_KEY = "KEY_LICENS_ACTIVITE_QRCODE";
    public static final String ID_CARD_LICENSE_KEY = "KEY_LICENS_ACTIVITE_IDCARD";
    public static final String FACE_LICENSE_KEY = "KEY_LICENS_ACTIVITE_FACE";
    public static final String PLATE_LICENSE_KEY = "KEY_LICENS_ACTIVITE_PLATE";
    public static final String TEXT_LICENSE_KEY = "KEY_LICENS_ACTIVITE_TEXT";

    /**
     * Lazily creates the single shared manager; the only per-instance state is this reference.
     */
    public static AuthorizationManager getInstance() {
        if (instance == null) {
            instance = new AuthorizationManager();
        }
        return instance;
    }

    /**
     * Get authorization device information
     *
     * @param authType         type of authorization code
     */
    public void queryAuthDeviceInfo(final Context context, AuthType authType, final AuthDeviceInfoListener listener) {
        // Only QRCODE asks the decoder for device information, after initializing it with the
        // context; the decoder then reports through the listener.
        if (authType == AuthType.QRCODE) {
            DecoderFactory.getInstance().init(context);
            DecoderFactory.getInstance().getAuthDeviceInfo(listener);
        } else if (authType == AuthType.ID_CARD) {
            // For ID_CARD and every other type, the listener is called at once with result 0 and
            // an empty string.
            listener.onAuthDeviceInfoResult(0, "");
        } else {
            listener.onAuthDeviceInfoResult(0, "");
        }

    }

    /**
     * Authorization to the terminal
     *
     * @param authType         type of authorization
     * @param activateListener  listener for activation
     */
    public void activate(Context context, AuthType authType, final ActivateListener activateListener) {

        // A new verifier is created per call, and the same file path is used for verification and
        // for reading elements.
        VerifyLicenseApi sign = new VerifyLicenseApi();
        String filePath = resolveLicensePath(context, authType);
        if (verifyLicense(context, authType, filePath, sign)) {
            if (authType == AuthType.QRCODE) {
                // The QRCODE branch reads the element under tag 0xFF900F as the authorization
                // code, and the one under tag 0xFF902C as a decimal count for the decoder.
                byte[] authorizationCode = sign.getAuthorizationTlvFileElement(filePath, 0xFF900F);
                byte[] decodeCountBytes = sign.getAuthorizationTlvFileElement(filePath, 0xFF902C);
                // The count defaults to 1; bytes "3" give 3, while absent or non-numeric bytes
                // leave it at 1 because the parse exception is caught.
                int needDecodeCount = 1;
                try {
                    if (decodeCountBytes != null) {
                        needDecodeCount = Integer.valueOf(new String(decodeCountBytes));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DecoderFactory.getInstance().init(context);
                // The decoder reports the final activation result through the listener, so the
                // listener is not called here for QRCODE.
                DecoderFactory.getInstance().locateActivated(needDecodeCount, filePath, authorizationCode, activateListener);
            } else {
                // Types other than QRCODE count as activated as soon as the license verifies.
                activateListener.onActivationResult(0);
            }
        } else {
            // Any verification failure, whether signature, missing element, device mismatch or
            // period, is reported as -9.
            activateListener.onActivationResult(-9);
        }

    }

    /**
     * check whether the terminal has been activated
     *
     * @param authType type of authorization
     */
    public int checkActivation(Context context, AuthType authType) {
        long start = System.currentTimeMillis();
        String defaultTimes = "";
        VerifyLicenseApi sign = new VerifyLicenseApi();
        String filePath = resolveLicensePath(context, authType);
        // For QRCODE, decoder activation is checked first, so a non-activated decoder returns -3
        // even when a valid license is cached.
        if (authType == AuthType.QRCODE) {
            int needDecodeCount = 1;
            byte[] decodeCountBytes = sign.getAuthorizationTlvFileElement(filePath, 0xFF902C);
            try {
                if (decodeCountBytes != null) {
                    needDecodeCount = Integer.valueOf(new String(decodeCountBytes));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DecoderFactory.getInstance().init(context);
            if (!DecoderFactory.getInstance().isActivated(needDecodeCount)) {
                return -3;
            }
        }
        // A cached period short-circuits verification: only the stored dates are checked, giving 0
        // inside the period or -2 outside it, without reading the file.
        defaultTimes = (String) SPUtiils.getParam(context, getLicenseKey(authType), "");
        if (!TextUtils.isEmpty(defaultTimes)) {
            // The cached value is written as start + "," + end, so the split yields the start and
            // end strings at indexes 0 and 1.
            String[] temp = defaultTimes.split(",");
            if (isWithinPeriod(temp[0], temp[1])) {
                return 0;
            } else {
                return -2;
            }
        }
        // With no cached period, the file is fully verified; on success verifyLicense also fills
        // the cache for later calls.
        Boolean isVerifySuccess = verifyLicense(context, authType, filePath, sign);
        long end = System.currentTimeMillis();
        // The elapsed time is logged only on this path; the early returns above skip it.
        Log.d(AuthorizationManager.class.getSimpleName(), "time = " + (end - start));
        if (isVerifySuccess) {
            return 0;
        } else {
            return -9;
        }
    }

    /**
     * Maps the type to its preference key; a type matching no case yields "".
     */
    private String getLicenseKey(AuthType authType) {
        String key = "";
        switch (authType) {
            case QRCODE:
                key = QRCODE_LICENSE_KEY;
                break;
            case ID_CARD:
                key = ID_CARD_LICENSE_KEY;
                break;
            case FACE:
                key = FACE_LICENSE_KEY;
                break;
            case PLATE:
                key = PLATE_LICENSE_KEY;
                break;
            case TEXT:
                key = TEXT_LICENSE_KEY;
                break;
        }
        return key;
    }

    private boolean verifyLicense(Context context, AuthType authType, String filePath, VerifyLicenseApi sign) {
        String licStartTimes;
        String licEndTimes;

        // The certificate is decoded from hex on every call and passed to the verifier with the
        // file path.
        byte[] signCertificate = HexDump.hexStringToByteArray(CERTIFICATE_HEX);
        int verifySignatureResult = sign.VerifyInterfaceAuthorizationDataEx(filePath, signCertificate);
        // A non-zero verifier result stops the check before any element is read.
        if (verifySignatureResult != 0) {
            //The signature verification failed
            return false;
        }

        byte[] authTypeBytes = sign.getAuthorizationTlvFileElement(filePath, 0xFF9020);
        byte[] authDeviceName = sign.getAuthorizationTlvFileElement(filePath, 0xFF9021);
        byte[] authDeviceCodeBytes = sign.getAuthorizationTlvFileElement(filePath, 0xFF9002);
        byte[] authDeviceIDBytes = sign.getAuthorizationTlvFileElement(filePath, 0xFF9008);
        byte[] licStartTimesBytes = sign.getAuthorizationTlvFileElement(filePath, 0xFF9024);
        byte[] licEndTimesBytes = sign.getAuthorizationTlvFileElement(filePath, 0xFF9025);

        // Every one of the six elements must be present, or the license is rejected.
        if (authTypeBytes == null || authDeviceName == null || authDeviceCodeBytes == null || authDeviceIDBytes == null
                || licStartTimesBytes == null || licEndTimesBytes == null) {
            Log.i(LOG_TAG, "License file params has empty");
            return false;
        }

        // The values to compare come from the device: the IMEI, the build display string and the
        // model number.
        String authDeviceCode = TerminalMessage.getInstance().getImei(context);
        String authDeviceName_fw = Build.DISPLAY;
        String authDeviceID = TerminalMessage.getInstance().getModel_num();
        licStartTimes = new String(licStartTimesBytes);
        licEndTimes = new String(licEndTimesBytes);
        // All five conditions must hold. The type string must equal the file's type element. The
        // ROM element only has to appear somewhere inside Build.DISPLAY, for example "X1" inside
        // "X1_V2". The model number must equal tag 0xFF9002, the IMEI must equal tag 0xFF9008, and
        // the current time must fall within the period.
        boolean verifyStatus = authType.getType().equals(new String(authTypeBytes)) &&
                authDeviceName_fw.indexOf(new String(authDeviceName)) >= 0 &&
                authDeviceID.equals(new String(authDeviceCodeBytes)) &&
                authDeviceCode.equals(new String(authDeviceIDBytes)) &&
                isWithinPeriod(licStartTimes, licEndTimes);
        if (verifyStatus) {
            // Caching the period here lets checkActivation skip signature and device checks on
            // later calls for this type.
            SPUtiils.setParam(context, getLicenseKey(authType), licStartTimes + "," + licEndTimes);
            Log.i(LOG_TAG, "License file params verify Success");
            return true;
        } else {
            // Logs each expected value next to the actual one so a mismatch can be traced.
            Log.i(LOG_TAG, "License file params verify Failed type:" + authType.getType() + "/" + new String(authTypeBytes) + " romId:" + new String(authDeviceName) + "/" + authDeviceName_fw + " sn:" + new String(authDeviceCodeBytes) + "/" + authDeviceID + " imei:" + new String(authDeviceIDBytes) + "/" + authDeviceCode + " startTime:" + licStartTimes + " endTime:" + licEndTimes + " nowTime" + DateUtil.now() + " exprite:" + isWithinPeriod(licStartTimes, licEndTimes));
            return false;
        }
    }

    private boolean isWithinPeriod(String start, String end) {
        // Both strings are parsed with DateUtil.str2Date, and DateUtil.between tests the current
        // time against them.
        return DateUtil.between(DateUtil.str2Date(start), DateUtil.str2Date(end), DateUtil.now());
    }

    public String getQrCodeFilePath(Context context) {
        // Gives the same path that buildLicensePath builds for QRCODE under the app data
        // directory.
        return "/data/data/" + context.getPackageName() + File.separator + "SolralioSgn" + File.separator
                + "QRCode.sgn";
    }

    /**
     * The Base64 text is decoded again for each attempt. The locations are tried in the same order
     * resolveLicensePath reads them: /oem, then app data, then external storage. The method
     * returns whether any write succeeded.
     */
    public boolean saveLicenseFile(Context context, AuthType type, String sgn) {
        boolean loadSuccess = false;
        String path = "";
        path = buildLicensePath(type, File.separator + "oem");
        loadSuccess = FileUtils.writeFileFromIS(new File(path), new ByteArrayInputStream(Base64.decode(sgn, Base64.DEFAULT)), false);
        Log.d(AuthorizationManager.class.getSimpleName(), "loadSuccess  " + "oem" + " =" + loadSuccess);

        // The app data directory is tried only when the /oem write failed.
        if (!loadSuccess) {
            path = buildLicensePath(type, "/data/data/" + context.getPackageName());
            loadSuccess = FileUtils.writeFileFromIS(new File(path), new ByteArrayInputStream(
                    Base64.decode(sgn, Base64.DEFAULT)), false);
            Log.d(AuthorizationManager.class.getSimpleName(), "loadSuccess  " + "packageName"
                    + " =" + loadSuccess);
        }
        // External storage is the last fallback, used only if both earlier writes failed.
        if (!loadSuccess) {
            path = buildLicensePath(type, Environment.getExternalStorageDirectory().getAbsolutePath());
            loadSuccess = FileUtils.writeFileFromIS(new File(path), new ByteArrayInputStream(
                    Base64.decode(sgn, Base64.DEFAULT)), false);
            Log.d(AuthorizationManager.class.getSimpleName(), "loadSuccess  " + "sdcard" + "=" + loadSuccess);
        }
        return loadSuccess;
    }

    /**
     * Appends "/SolralioSgn/<name>.sgn" to the given base, choosing the name by type; for example,
     * a base of "/oem" and QRCODE gives "/oem/SolralioSgn/QRCode.sgn". A type matching no branch
     * returns "".
     */
    private String buildLicensePath(AuthType type, String appendPath) {
        String path = "";
        if (type == AuthType.QRCODE) {
            path = appendPath + File.separator + "SolralioSgn" + File.separator
                    + "QRCode.sgn";
        } else if (type == AuthType.ID_CARD) {
            path = appendPath + File.separator + "SolralioSgn" + File.separator
                    + "IdCard.sgn";
        } else if (type == AuthType.FACE) {
            path = appendPath + File.separator + "SolralioSgn" + File.separator
                    + "Face.sgn";
        } else if (type == AuthType.PLATE) {
            path = appendPath + File.separator + "SolralioSgn" + File.separator
                    + "Plate.sgn";
        } else if (type == AuthType.TEXT) {
            path = appendPath + File.separator + "SolralioSgn" + File.separator
                    + "Text.sgn";
        }
        return path;
    }

    public String resolveLicensePath(Context context, AuthType type) {
        String filePath = "";
        String filePath1 = "/data/data/" + context.getPackageName();
        String filePath2 = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Prefer /oem, then the app data directory, else fall back to external storage
        filePath = buildLicensePath(type, filePath2);
        if (FileUtils.isFileExists(buildLicensePath(type, File.separator + "oem"))) {
            filePath = buildLicensePath(type, File.separator + "oem");
        } else if (FileUtils.isFileExists(buildLicensePath(type, filePath1))) {
            filePath = buildLicensePath(type, filePath1);
        }
        return filePath;
    }
}
