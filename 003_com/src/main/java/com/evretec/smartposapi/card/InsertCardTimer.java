/*
 * Runs a one-shot timeout for a card slot, with all state held in static fields that every caller
 * shares. start registers a broadcast receiver for a private action, then sets an exact
 * elapsed-realtime wakeup alarm that broadcasts that action after the given number of seconds.
 * When the broadcast arrives, the receiver calls Icc close with byte 0x00, then cancels the alarm
 * and unregisters itself even if close threw. stop does the same cleanup without the close call.
 */
package com.evretec.smartposapi.card;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.Log;

public class InsertCardTimer {
    private static final String TAG = InsertCardTimer.class.getSimpleName();

    /**
     * Values are seconds, because alarm multiplies by 1000; TIME_30_SECOND schedules the broadcast
     * 30000 ms after the call.
     */
    public static int TIME_3_MINUTES = 3 * 60;
    public static int TIME_30_SECOND = 30;

    /**
     * The PendingIntent and the receiver's filter both use this action, so the broadcast reaches
     * only this class's receiver.
     */
    private static final String taskAction = "com.solralio.action.InsertCardTimerTask";

    public static void start(int timeout) {
        startBroast(DeviceMaster.getInstance().getContext(), timeout);
    }


    /**
     * The receiver is registered before the alarm is set. A repeated call does not register a
     * second receiver, because registerReveiver checks mReceiver first.
     */
    public static void startBroast(Context context, int timeout) {
        Log.d(TAG, "startBroast timeout=" + timeout);
        registerReveiver(context);
        alarm(context, timeout);
    }

    /**
     * A non-null alarmManager is what isStart reports as running; cancelAlarmBroadcast clears both
     * fields together.
     */
    private static PendingIntent pendingIntent = null;
    private static AlarmManager alarmManager = null;

    public static void alarm(Context context, int timeout) {
        Log.d(TAG, "alarm timeout=" + timeout);
        // Both references are built once and then reused, and AlarmManager replaces an earlier
        // alarm for the same PendingIntent, so calling start again restarts the countdown.
        if (alarmManager == null) {
            if (pendingIntent == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent taskIntent = new Intent();
                taskIntent.setAction(taskAction);
                pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, taskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        // setExact is called only when SDK_INT is at least LOLLIPOP_MR1.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device;
            // with timeout 180 the trigger is now + 180000 ms.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeout * 1000, pendingIntent);
        }
    }

    private static void cancelAlarmBroadcast() {
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            alarmManager = null;
            pendingIntent = null;
        }
    }

    /**
     * Stays true until stop runs or the broadcast has been handled.
     */
    public static boolean isStart() {
        if (alarmManager != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void stop() {
        Log.d(TAG, "stop");
        cancelAlarmBroadcast();
        // Unregisters through the DeviceMaster context rather than a context from the caller.
        unRegisterReveiver(DeviceMaster.getInstance().getContext());
    }

    private static InsertCardTimerReceiver mReceiver = null;

    static class InsertCardTimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (taskAction.equals(action)) {
                Log.d(TAG, "onReceive , " + taskAction);
                try {
                    Icc.getInstance().close((byte) 0x00);
                } catch (SDKException e) {
                    e.printStackTrace();
                } finally {
                    cancelAlarmBroadcast();
                    unRegisterReveiver(context);
                }
            }
        }
    }

    private static void registerReveiver(Context context) {
        try {
            if (mReceiver == null) {
                Log.d(TAG, "registerReveiver ");
                mReceiver = new InsertCardTimerReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(taskAction);
                context.registerReceiver(mReceiver, intentFilter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void unRegisterReveiver(Context context) {
        try {
            // The null check makes a repeated unregister do nothing.
            if (mReceiver != null) {
                Log.d(TAG, "unRegisterReveiver ");
                context.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
