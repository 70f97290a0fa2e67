/*
 * A static factory that returns concrete encoders typed as their interfaces. The audio arguments
 * are passed straight through, with samplefmt landing in AudioEncoder's bitsPerSample parameter,
 * and the video encoder receives the listener and the record config.
 */
package com.netease.cc.encode;

import com.netease.cc.EncoderListener;
import com.netease.cc.RecordConfig;
import com.netease.cc.encode.audio.AudioEncoder;
import com.netease.cc.encode.audio.Encoder;
import com.netease.cc.video.encoder.VideoEncoder;

public class EncoderFactory {
    public static Encoder createAudioEncoder(int sampleRate, int channels, int samplefmt, int bitRate) {
        return new AudioEncoder(sampleRate, channels, samplefmt, bitRate);
    }

    public static VideoEncoder createVideoEncoder(EncoderListener listener, RecordConfig recordConfig) {
        return new VideoEncoder(listener, recordConfig);
    }
}
