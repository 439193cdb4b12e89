/*
 * Plays a run of tones on one background thread while raising the notification stream volume, then
 * puts the earlier level back. Each startBeep clamps its timing, records the volume to restore,
 * sets a new level and submits a BeepTask. Calls and tasks share mBeepSeq and mSavedVolume, so
 * only the newest task or an interrupted one restores the volume. stopBeep interrupts playback by
 * shutting the executor down and swapping in a fresh one.
 */
package com.evretec.smartposapi.device.beeper;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Beeper {

	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private static Beeper beeper = null;

	public static Beeper getInstance() {
		if (beeper == null) {
			beeper = new Beeper();
		}
		return beeper;
	}

	private Beeper() {

	}

	public void startBeep(Context context, int fre, int count, long duration,
						  long interval) {

		// Duration floors at 100 ms and interval at 0, so each beep step sleeps at least 100 ms.
		if (duration < 100) {
			duration = 100;
		}
		if (interval < 0) {
			interval = 0;
		}
		// 默认时长为800ms
		float multiple = duration * 1f / 800;

		// multiple is handed to AudioTrackManager.start; for example, duration 400 gives 0.5, and
		// the 100 ms floor gives 0.125.
		Log.i("", "multiple:" + multiple);

		// The notification volume from before the first of any overlapping sequences is kept so
		// BeepTask can restore it when the last sequence ends.
		final int oldvolume = mSavedVolume >= 0 ? mSavedVolume : getVolume(context);
		mSavedVolume = oldvolume;
		// This overload always uses level 3; the six-argument overload takes the level from the
		// caller.
		setVolume(context, 3);

		// cancel(false) drops a task still queued but lets a running one finish its loop, after
		// which the single-thread executor runs the new task.
		if (future != null) {
			future.cancel(false);
			future = null;
		}

		future = mExecutor.submit(new BeepTask(context, count, oldvolume,
				duration, interval, fre, multiple));

	}

	public void startBeep(Context context, int fre, int count, long duration,
						  long interval, int volume) {
		if (duration < 100) {
			duration = 100;
		}
		if (interval < 0) {
			interval = 0;
		}
		// 默认时长为800ms
		float multiple = duration * 1f / 800;

		Log.i("", "multiple:" + multiple);

		final int oldvolume = mSavedVolume >= 0 ? mSavedVolume : getVolume(context);
		mSavedVolume = oldvolume;
		setVolume(context, volume);

		if (future != null) {
			future.cancel(false);
			future = null;
		}

		future = mExecutor.submit(new BeepTask(context, count, oldvolume,
				duration, interval, fre, multiple));

	}

	/**
	 * Plays count beeps in sequence and then decides whether it may restore the saved volume.
	 */
	class BeepTask implements Runnable {
		int count = 0;
		Context context = null;
		int volume = 0;
		long interval = 0;
		long duration = 0;
		int frequency;
		float multiple;
		/**
		 * Numbered on the caller's thread when startBeep builds the task, so at the end seq equals
		 * mBeepSeq only if no newer task has been created since.
		 */
		final int seq = ++mBeepSeq;

		public BeepTask(Context context, int count, int volume, long duration,
						long interval, int frequency, float multiple) {
			this.count = count;
			this.context = context;
			this.volume = volume;
			this.interval = interval;
			this.duration = duration;
			this.frequency = frequency;
			this.multiple = multiple;
		}

		@Override
		public void run() {
			AudioTrackManager atm = new AudioTrackManager();
			boolean stopped = false;
			atm.start(frequency, multiple);
			for (int i = 0; i < count; i++) {
				atm.play();
				try {
					// Each beep waits duration plus interval; for example, count 3, duration 200
					// and interval 100 take about 900 ms. A count of 0 or less plays nothing but
					// still reaches the restore check.
					Thread.sleep(duration + interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
					stopped = true;
					break;
				}
			}
			atm.stop();
			// An older task that finishes late skips the restore, so it cannot undo the level a
			// newer sequence has set; resetting mSavedVolume to -1 lets the next startBeep read
			// the live volume again.
			if (stopped || seq == mBeepSeq || Thread.currentThread().isInterrupted()) {
				setVolume(context, volume);
				mSavedVolume = -1;
			}
		}

	}

	private Future future;
	private volatile int mBeepSeq = 0;
	private volatile int mSavedVolume = -1;

	/**
	 * Cancelling the future alone would not stop a loop already running; shutdownNow interrupts
	 * its sleep, and run then counts that as stopped and restores the volume.
	 */
	public void stopBeep() {
		if (future != null) {
			future.cancel(false);
			future = null;
		}
		if (mExecutor != null) {
			// Interrupts the running beep; a fresh executor takes the next startBeep.
			mExecutor.shutdownNow();
			mExecutor = Executors.newSingleThreadExecutor();
		}
	}

	// 设置音量
	private void setVolume(Context context, int volume) {
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
	}

	private int getVolume(Context context) {
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Both helpers act only on STREAM_NOTIFICATION, so other streams keep their levels.
		int volume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		return volume;

	}
}
