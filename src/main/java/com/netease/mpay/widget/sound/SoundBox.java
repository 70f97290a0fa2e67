/*
 * Singleton that beeps only for sound 1; any other value does nothing.
 */
package com.netease.mpay.widget.sound;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The library's short sounds: 1 is a tap.
 */
public class SoundBox {
    private static final SoundBox INSTANCE = new SoundBox();

    private ToneGenerator tone;

    public static SoundBox getInstance() {
        return INSTANCE;
    }

    public void play(int sound) {
        if (sound != 1) {
            return;
        }
        try {
            // The ToneGenerator is created once, at volume 40 on the notification stream, under
            // the lock so concurrent taps share it.
            synchronized (this) {
                if (tone == null) {
                    tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 40);
                }
                // A 60 ms beep.
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 60);
            }
        } catch (RuntimeException e) {
            // no audio output: the tap stays silent
        }
    }
}
