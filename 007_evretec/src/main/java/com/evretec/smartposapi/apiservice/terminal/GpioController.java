/*
 * Sets the level of one GPIO line, the one that enables the fingerprint module, through the remote
 * IGpio service. getInstance lazily creates one shared controller. setFingerGpio gets a fresh
 * service proxy, writes the given level to the line, and wraps any failure in an SDKException.
 */
package com.evretec.smartposapi.apiservice.terminal;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.aidl.ApiServiceFactory;

public class GpioController {
    private static IGpio mService;
    private static final int GOIP_FINGER = 89;

    /**
     * Looks the binder up again on every call, so mService only holds the last proxy obtained.
     */
    private static IGpio getService() throws Exception {
        mService = IGpio.Stub.asInterface(ApiServiceFactory.getInstance().getSmartPosApi(6).getGpio());
        return mService;
    }

    private static GpioController INSTANCE = null;


    public static GpioController getInstance() {
        if (INSTANCE == null) {
            synchronized (GpioController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GpioController();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 指纹模组使能，高电平使能
     * @param bool 1或0
     */
    public int setFingerGpio(int bool) throws SDKException {
        try {
            return getService().setGpioValue(GOIP_FINGER, bool);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SDKException(e.getMessage());
        }
    }
}
