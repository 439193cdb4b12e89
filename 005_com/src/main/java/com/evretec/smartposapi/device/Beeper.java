package com.evretec.smartposapi.device;

import android.content.Context;
import android.media.AudioManager;
import android.telecom.Log;
import com.evretec.smartposapi.device.beeper.AudioTrackManager;

/**
 * Beeper of the device.
 */
public class Beeper {

    private static boolean isBeep = false;
    private AudioTrackManager audio = null;
    private BeeperThread mBeeperThread = null;
    private static Beeper beeper = null;
    public static Beeper getInstance() {
        if (beeper == null) {
            beeper = new Beeper();
        }
        return beeper;
    }
    private Beeper() {

    }

    /**
     * Start to beep.
     *
     * @param context
     * @param HZ description of sampling frequency
     * @param count times of buzz
     * @param time continuous buzz time in MS, at least 100
     * @param interval interval between buzz in MS, at least 0
     */
    public void startBeep(Context context,int HZ, int count, long time, long interval) {
        // A new AudioTrackManager is made for each call, and the sound length scales with time;
        // for example 400 ms gives a multiple of 0.5.
        audio = new AudioTrackManager();
        if (time < 100) {
            time  = 100;
        }
        if (interval < 0) {
            interval = 0;
        }
        float multiple = time/800f;
        Log.i("","multiple:"+multiple,new Object[0]);
        audio.start(HZ,multiple);
        // The current notification volume is captured before being changed so the thread can
        // restore it when it finishes; if a previous beep is still running, its saved volume is
        // kept rather than the raised one.
        int defultVolume = (mBeeperThread != null && mBeeperThread.isAlive())
                ? mBeeperThread.defultVolume : getVolume(context);
        // This variant always sets the notification stream volume to 3.
        setVolume(context,3);

        // Dropping the old thread only clears the shared flag, which is set true again at once, so
        // a running thread may keep beeping.
        if (mBeeperThread != null) {
            isBeep = false;
            mBeeperThread = null;
        }
        isBeep = true;
        mBeeperThread = new BeeperThread(context,count,defultVolume,time,interval);
        mBeeperThread.start();
    }


    /**
     * Start to beep.
     *
     * @param context
     * @param HZ description of sampling frequency
     * @param count times of buzz
     * @param time continuous buzz time in MS, at least 100
     * @param interval interval between buzz in MS, at least 0
     * @param volume volume of beep(same as STREAM_NOTIFICATION in AudioManager)
     */
    public void startBeep(Context context,int HZ, int count, long time, long interval, int volume) {
        audio = new AudioTrackManager();
        if (time < 100) {
            time  = 100;
        }
        if (interval < 0) {
            interval = 0;
        }
        float multiple = time/800f;
        Log.i("","multiple:"+multiple,new Object[0]);
        audio.start(HZ,multiple);
        // If a previous beep is still running, its saved volume is kept rather than the raised one.
        int defultVolume = (mBeeperThread != null && mBeeperThread.isAlive())
                ? mBeeperThread.defultVolume : getVolume(context);

        setVolume(context,volume);

        if (mBeeperThread != null) {
            isBeep = false;
            mBeeperThread = null;
        }
        isBeep = true;
        mBeeperThread = new BeeperThread(context,count,defultVolume,time,interval);
        mBeeperThread.start();
    }
    /**
     * Plays the tone count times, each followed by a sleep of time plus interval, then restores
     * the saved volume.
     */
    class BeeperThread extends Thread{
        int count = 0;
        Context context = null;
        int defultVolume = 0;
        long interval = 0;
        long time = 0;

        public BeeperThread(Context context, int count, int defultVolume, long time, long interval) {
            this.count = count;
            this.context = context;
            this.defultVolume = defultVolume;
            this.interval = interval;
            this.time = time;
        }

        @Override
        public void run() {
            super.run();

            // A count of zero or less plays nothing and only restores the volume.
            for(int i = 0;i < count;i ++) {
                if (isBeep) {
                    audio.play();
                    try {
                        Thread.sleep(time+interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Forces the loop to end once stopBeep has cleared isBeep.
                    i = count;
                    setVolume(context,defultVolume);
                }
            }
            isBeep = false;
            setVolume(context,defultVolume);
        }
    }

    /**
     * Stop beep.
     */
    public void stopBeep() {
        isBeep = false;
    }

    /**
     * Sets the notification stream without flags, so no system volume UI is shown.
     */
    private void setVolume(Context context,int volume) {
        AudioManager mAudioManager = (AudioManager)context.
                getSystemService(Context.AUDIO_SERVICE);//获取系统音量控制器
        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,volume,0);
    }

    private int getVolume(Context context) {
        AudioManager mAudioManager = (AudioManager)context.
                getSystemService(Context.AUDIO_SERVICE);//获取系统音量控制器

        return mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
    }



}
