/*
 * Closes the RF card (CardType.RF_CARD_AB) when an exact wake-up alarm fires after a given number
 * of seconds; CardReader2's search thread arms it after each detected card. start registers a
 * receiver for a fixed action and sets the alarm. The receiver, or stop, clears the static alarm
 * objects and unregisters the receiver, so isStart reports whether alarm state is held.
 */
package com.evretec.smartposapi.card;

import com.evretec.smartposapi.card.CardReader2.CardType;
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

	private final static String TAG = NonContactCardTimer.class.getSimpleName();
	/**
	 * Seconds, 180 and 30, turned into milliseconds when the alarm is set.
	 */
	public static int TIME_3_MINUTES = 180;
	public static int TIME_30_SECOND = 30;

	private static final String taskAction = "com.solralio.action.NonContactCardTimerTask";

	public static void start(int timeout) {
		startBroast(DeviceMaster.getInstance().getContext(), timeout);
	}

	public static void startBroast(Context context, int timeout) {
		Log.d(TAG, "startBroast timeout=" + timeout);
		registerReveiver(context);

		alarm(context, timeout);
	}

	private static PendingIntent pendingIntent = null;
	private static AlarmManager alarmManager = null;

	public static void alarm(Context context, int timeout) {
		Log.d(TAG, "alarm timeout=" + timeout);

		// Built once and reused, so each later start replaces the pending alarm. For example,
		// CardReader2 setting 180 and then 30 leaves only the 30-second alarm.
		if (alarmManager == null && pendingIntent == null) {
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent taskIntent = new Intent();
			taskIntent.setAction(taskAction);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				pendingIntent = PendingIntent.getBroadcast(context
						.getApplicationContext(), 0, taskIntent,
						PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getBroadcast(context
						.getApplicationContext(), 0, taskIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}
		// Timeout 30 fires 30000 ms of elapsed realtime after this call, waking the device if it
		// is asleep. The alarm is only set on API 22 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + timeout * 1000,
					pendingIntent);
		}
	}

	private static void cancelAlarmBroadcast() {
		if (alarmManager != null && pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
			alarmManager = null;
			pendingIntent = null;
		}
	}

	public static boolean isStart() {
		return null != alarmManager;
	}

	public static void stop() {
		Log.d(TAG, "stop");
		cancelAlarmBroadcast();
		unRegisterReveiver(DeviceMaster.getInstance().getContext());
	}

	static class NonContactCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (taskAction.equals(intent.getAction())) {
				Log.d(TAG,
						"onReceive , com.solralio.action.NonContactCardTimerTask");

				// Cleanup in finally runs whether or not close throws, so the timer can be started
				// again.
				try {
					Icc.getInstance().close(CardType.RF_CARD_AB);
				} catch (SDKException e) {
					e.printStackTrace();
				} finally {
					cancelAlarmBroadcast();
					unRegisterReveiver(context);
				}
			}
		}
	}

	private static NonContactCardReceiver mReceiver = null;

	private static void registerReveiver(Context context) {
		try {
			// At most one receiver is registered at a time; registration errors are printed and
			// ignored.
			if (null == mReceiver) {
				Log.d(TAG, "registerReveiver ");
				mReceiver = new NonContactCardReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(taskAction);
				context.registerReceiver(mReceiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void unRegisterReveiver(Context context) {
		try {
			if (null != mReceiver) {
				Log.d(TAG, "unRegisterReveiver ");
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
