package com.evretec.utils;

/**
 * SDK日志, 交给 android.util.Log 输出; 只给出信息时使用统一的TAG
 */
public class Log
{
    private static final String TAG = "SDK";

    public static void v(String msg)
    {
        android.util.Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg)
    {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg)
    {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg)
    {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg)
    {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg)
    {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg)
    {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg)
    {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
