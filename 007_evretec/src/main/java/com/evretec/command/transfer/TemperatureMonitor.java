/*
 * Sets the system property sys.discheck_battery_temp to "1" when the exact command 1B 50 passes
 * through, registers a receiver and schedules an exact wakeup alarm 10 seconds later. When the
 * alarm broadcast arrives, the receiver writes "0" back, cancels the alarm and unregisters itself.
 * The receiver, alarm manager and pending intent live in static fields, so repeated triggers reuse
 * them until that cleanup clears them.
 */
package com.evretec.command.transfer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.evretec.utils.StringUtil;
import com.evretec.utils.SysProp;

/**
 * 电池温度监控
 */
public class TemperatureMonitor {
    private static final String TAG= TemperatureMonitor.class.getSimpleName();
    private static final String ACTION_TIMER = "com.solralio.action.TemperatureMonitorTimertask";

    /**
     * 开启电池温度检测
     * @param context Android上下文
     * @param timeoutSec 超时时间
     */
    public static void startTimer(Context context, int timeoutSec) {
        Log.d(TAG,"startBroast timeout="+timeoutSec);
        registerReceiver(context);
        scheduleAlarm(context,timeoutSec);
    }

    private static PendingIntent pendingIntent = null;
    private static AlarmManager alarmManager = null;

    /**
     * 定时闹钟
     * @param context Android上下文
     * @param timeout 超时秒数
     */
    public static void scheduleAlarm(Context context,int timeout) {
        Log.d(TAG,"alarm timeout="+timeout);
        // Both are created only on the first schedule after a cancel. The PendingIntent always
        // uses request code 0 and the same action with FLAG_UPDATE_CURRENT. A later 1B 50
        // therefore replaces the pending alarm and moves the end of the window to 10 s after the
        // latest trigger.
        if (alarmManager == null && pendingIntent == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction(ACTION_TIMER);
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Below API 22 no alarm is set, so nothing here turns the property back to "0" or
        // unregisters the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // timeout is in seconds, so 10 becomes 10000 ms. It is added to the elapsed-realtime
            // clock, which keeps counting during sleep, and the alarm wakes the device.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeout * 1000, pendingIntent);
        }
    }

    /**
     * 取消定时闹钟
     */
    private static void cancelAlarm() {
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            alarmManager = null;
            pendingIntent = null;
        }
    }

    /**
     * 处理指令数据包，遇到1B50指令时开启温度检测
     * @param context Android上下文
     * @param cmd 指令
     */
    public static void onPacketReceived(Context context, byte[] cmd) {
        if (context == null) {
            return;
        }

        // Matches only when the whole command is exactly these two bytes, compared as hex text
        // ignoring case. A null context has already returned above.
        if ("1B50".equalsIgnoreCase(StringUtil.byte2HexStr(cmd))) {
            enableBatteryTempCheck();
            startTimer(context, 10);//10s
        }
    }

    /**
     * Receiver
     */
    private static TemperatureReceiver receiver = null;
    static final String PROP_BATTERY_TEMP_CHECK = "sys.discheck_battery_temp";

    static class TemperatureReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. cancelAlarm clears the static handles, so the next
            // trigger builds them again.
            if(ACTION_TIMER.equals(intent.getAction())){
                Log.d(TAG, "onReceive , com.solralio.action.TemperatureMonitorTimertask");
                disableBatteryTempCheck();
                cancelAlarm();
                unregisterReceiver(context);
            }
        }
    }

    /**
     * 注册
     * @param context Android上下文
     */
    private static void registerReceiver(Context context) {
        // Registers at most once until unregisterReceiver clears the field, so repeated triggers
        // add no extra receivers.
        if (receiver == null) {
            Log.d(TAG,"registerReveiver ");
            receiver = new TemperatureReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_TIMER);
            context.registerReceiver(receiver, filter);
        }

    }

    /**
     * 取消注册
     * @param context Android上下文
     */
    private static void unregisterReceiver(Context context) {
        if (receiver != null) {
            Log.d(TAG,"unRegisterReveiver ");
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 停止监控
     */
    public static void disableBatteryTempCheck() {
        SysProp.set(PROP_BATTERY_TEMP_CHECK, "0");
    }

    /**
     * 开启监控
     */
    public static void enableBatteryTempCheck() {
        SysProp.set(PROP_BATTERY_TEMP_CHECK, "1");
    }
}
