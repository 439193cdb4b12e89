package com.evretec.smartposapi.authorization;

/**
 * authorization device information callback interface
 */
public interface AuthDeviceInfoListener {
    /**
     * get authorization device information result
     *
     * @param result          0 success
     * @param deviceInfoResult device information  value
     */
    void onAuthDeviceInfoResult(int result, String deviceInfoResult);
}
