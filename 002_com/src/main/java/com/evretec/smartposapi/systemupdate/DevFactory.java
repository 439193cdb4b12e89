/*
 * Hands out one shared IBaseSysDev: the first call creates a BaseSysDevImpl and later calls return
 * that object, while every call stores its context statically.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.Context;
import android.os.Build;

/**
 * 单例模式，
 * 返回IBaseSysDev的实现
 */
public class DevFactory {

    private static IBaseSysDev bseSysDev = null;
    private static Context mcontext = null;

    private DevFactory() {
    }

    public static IBaseSysDev getIBaseSysDev(Context context) {
        mcontext = context;

        String model = Build.MODEL;

        if (bseSysDev == null) {
            bseSysDev = new BaseSysDevImpl();
        }


        return bseSysDev;
    }
}
