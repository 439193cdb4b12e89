/*
 * Gives static entry points for the card reader: each of the four methods forwards its arguments
 * unchanged to the shared ReaderManager instance.
 */
package com.evretec.smartposapi.reader;

import android.content.Context;

public class ReaderFacade {
    /**
     * 初始化
     */
    public static boolean initialize(Context context) {
        return ReaderManager.getInstance().initialize(context);
    }

    /**
     * 开始读卡
     */
    public static void startReading(int mode, ReadCallback callback) {
        ReaderManager.getInstance().startReading(mode, callback);
    }

    /**
     * 停止读卡
     */
    public static void stop() {
        ReaderManager.getInstance().stop();
    }

    /**
     * 重置读卡器
     */
    public static void reset() {
        ReaderManager.getInstance().reset();
    }
}
