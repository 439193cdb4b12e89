/*
 * Runs a one-shot timeout for the non-contact card, with all state in static fields shared by
 * every caller. start registers a receiver for a private action and sets an exact wakeup alarm
 * that broadcasts that action after the given number of seconds. On that broadcast the receiver
 * calls Icc close with byte 0x04, then cancels the alarm and unregisters itself whatever close
 * did. stop does the same cleanup without closing.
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

public class NonContactCardTimer {
    private static final String TAG = NonContactCardTimer.class.getSimpleName();

    /**
     * Both values are in seconds; alarm multiplies by 1000, so TIME_3_MINUTES fires 180000 ms
     * after the call.
     */
    public static int TIME_3_MINUTES = 3 * 60;
    public static int TIME_30_SECOND = 30;

    /**
     * This action is shared by the PendingIntent and the receiver's filter; it differs from the
     * contact-card timer's action, so the two timers do not trigger each other.
     */
    private static final String taskAction = "com.solralio.action.NonContactCardTimerTask";

    public static void start(int timeout) {
        startBroast(DeviceMaster.getInstance().getContext(), timeout);
    }


    /**
     * Registering first means the receiver is in place before the alarm can fire. A second call
     * keeps the existing receiver.
     */
    public static void startBroast(Context context, int timeout) {
        Log.d(TAG, "startBroast timeout=" + timeout);
        registerReveiver(context);
        alarm(context, timeout);
    }

    /**
     * The alarm counts as armed while alarmManager is non-null; both fields are reset together on
     * cancel.
     */
    private static PendingIntent pendingIntent = null;
    private static AlarmManager alarmManager = null;

    public static void alarm(Context context, int timeout) {
        Log.d(TAG, "alarm timeout=" + timeout);
        // The PendingIntent is created once, with request code 0, and reused. Setting an alarm
        // again for the same PendingIntent replaces the pending one.
        if (alarmManager == null) {
            if (pendingIntent == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent taskIntent = new Intent();
                taskIntent.setAction(taskAction);
                pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, taskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        // The alarm is scheduled only on SDK_INT at or above LOLLIPOP_MR1.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Counts elapsed time since boot and wakes the device; timeout 30 gives now + 30000
            // ms.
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
     * Reports the held reference; it is cleared by stop or after the broadcast is handled.
     */
    public static boolean isStart() {
        if (alarmManager != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels and unregisters but does not close the card.
     */
    public static void stop() {
        Log.d(TAG, "stop");
        cancelAlarmBroadcast();
        unRegisterReveiver(DeviceMaster.getInstance().getContext());
    }

    private static NonContactCardTimerReceiver mReceiver = null;

    static class NonContactCardTimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (taskAction.equals(action)) {
                Log.d(TAG, "onReceive , " + taskAction);
                try {
                    Icc.getInstance().close((byte) 0x04);
                } catch (SDKException e) {
                    e.printStackTrace();
                } finally {
                    // These run in finally, so an SDKException from close still leaves the timer
                    // stopped and the receiver unregistered.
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
                mReceiver = new NonContactCardTimerReceiver();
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
            // Without a registered receiver this does nothing, so stop can be called repeatedly.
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
