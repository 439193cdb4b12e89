package com.evretec.smartposapi.device.beeper;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the beeper's tone: a sine wave of the given frequency, 800 ms long times the given
 * multiple, on the notification stream.
 */
public class AudioTrackManager {
    private static final int SAMPLE_RATE = 44100;
    private static final int DEFAULT_MS = 800;

    private AudioTrack audioTrack;
    private short[] wave;

    /** Builds the tone and a streaming track whose buffer holds it; play() then sounds it once per call. */
    public void start(int frequency, float multiple) {
        int samples = (int) (SAMPLE_RATE * (DEFAULT_MS / 1000f) * multiple);
        wave = new short[samples];
        for (int i = 0; i < samples; i++) {
            wave[i] = (short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * Short.MAX_VALUE);
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_NOTIFICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                samples * 2, AudioTrack.MODE_STREAM);
    }

    /** Sounds the tone from its start. */
    public void play() {
        if (audioTrack == null) {
            return;
        }
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.stop();
        }
        audioTrack.flush();
        audioTrack.play();
        audioTrack.write(wave, 0, wave.length, AudioTrack.WRITE_NON_BLOCKING);
    }

    /** Stops the tone and frees the track. */
    public void stop() {
        if (audioTrack == null) {
            return;
        }
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.stop();
        }
        audioTrack.release();
        audioTrack = null;
    }
}
