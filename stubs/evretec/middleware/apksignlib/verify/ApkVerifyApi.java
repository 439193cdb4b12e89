package evretec.middleware.apksignlib.verify;

/**
 * Stand-in for the terminal's APK signature library (not on Maven Central). The real check runs
 * against the terminal's root certificate in its secure environment; here no signature ever
 * verifies, so OEM "service" and "sysapp" entries are refused as unsigned.
 */
public class ApkVerifyApi {

    /**
     * @param apkname             the APK to check
     * @param caString            the root certificate, in clear
     * @param keyNo               the public key to check with, 0 or 1
     * @param enforceSafeWorldVer whether the secure environment enforces the APK version
     * @return always false here
     */
    public boolean ApkVerifyWithCapkString(String apkname, String caString, int keyNo, boolean enforceSafeWorldVer) {
        return false;
    }
}
