package com.evretec.smartposapi.authorization;

import android.content.Context;

/**
 * Static entry points that delegate to the AuthorizationManager singleton; each AuthType is
 * licensed and checked separately.
 */
public class Authorization {

    /**
     * Get authorization device information
     *
     * @param authType         type of authorization code
     * @param authDeviceInfoListener callback receiving the device information
     */
    public static void getAuthDeviceInfo(Context context, AuthType authType, AuthDeviceInfoListener authDeviceInfoListener) {
        AuthorizationManager.getInstance().queryAuthDeviceInfo(context, authType, authDeviceInfoListener);
    }

    /**
     * terminal authorization
     *
     * @param authType         type of authorization
     * @param activateListener callback to notify an activated result
     */
    public static void authorization(Context context, AuthType authType, ActivateListener activateListener) {
        // For QRCODE the result arrives from the barcode decoder; other types are answered before
        // this call returns.
        AuthorizationManager.getInstance().activate(context, authType, activateListener);
    }

    /**
     * check whether the terminal has been activated
     *
     * @param authType type of authorization
     * @return 0 activated, <br>-2 expired time, <br>-3 barcode decoder not activated, <br>-9 verification failed
     */
    public static int isActivited(Context context, AuthType authType) {
        // Once a license has verified, later checks use the cached period and skip signature
        // verification.
        return AuthorizationManager.getInstance().checkActivation(context, authType);
    }
}
