/*
 * Drives an Android MediaCodec AAC-LC encoder. start configures and starts the codec, and the
 * caller must call it first, because every other method except stop uses codec without a null
 * check. The caller then fills buffers from dequeueInputBuffer and hands them back with
 * queueInputBuffer, and drains buffers from dequeueOutputBuffer and frees them with
 * releaseOutputBuffer. stop releases the codec and clears the field, so a repeated stop does
 * nothing.
 */
package com.netease.cc.encode.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;

import com.netease.cc.utils.Logger;

import java.nio.ByteBuffer;

public class AudioEncoder implements Encoder {

    private int channelCount;
    private int sampleRate;
    private int bitsPerSample;
    private int bitrate;

    private MediaCodec codec = null;

    public AudioEncoder(int sampleRate, int channelCount, int bitsPerSample, int bitrate) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitsPerSample = bitsPerSample;
        this.bitrate = bitrate;
    }

    @Override
    public int start(Handler cb) {
        int ret;
        try {
            Logger.info("AEnc", "Audio Media Format: " + sampleRate + " " + channelCount + " " + bitsPerSample + " " + bitrate);

            // The format carries only the MIME type, sample rate and channel count. The profile
            // and bitrate are added on the next lines.
            MediaFormat aFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            aFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            aFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(aFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            codec.start();

            // Success always returns 0, and any failure is rethrown instead of being returned as a
            // code.
            ret = 0;
        } catch (Throwable t) {
            // rethrow unchanged, checked exceptions included
            throw AudioEncoder.<RuntimeException>sneakyThrow(t);
        }
        return ret;
    }

    @Override
    public Object[] dequeueInputBuffer() {
        int index = -1;
        ByteBuffer outBuf = null;
        try {
            // A timeout of 0 makes this return at once. When no buffer is free the codec's
            // negative index comes back with a null buffer.
            index = codec.dequeueInputBuffer(0);
            if (index >= 0) {
                outBuf = codec.getInputBuffer(index);
            }
        } catch (Exception e) {
            Logger.error("AEnc", "DequeueInputIndex " + e.toString());
            // An exception produces the same shape as an empty dequeue: index -1 with a null
            // buffer.
            return new Object[]{-1, null};
        }
        return new Object[]{index, outBuf};
    }

    @Override
    public Object[] dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo) {
        int index = -1;
        ByteBuffer outBuf = null;
        try {
            // The codec fills bufferInfo with the offset, size, presentation time and flags for
            // the returned index. Negative status indices are passed through with a null buffer.
            index = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (index >= 0) {
                outBuf = codec.getOutputBuffer(index);
            }
        } catch (Exception e) {
            Logger.error("AEnc", "DequeueOutputIndex " + e.toString());
            return new Object[]{-1, null};
        }
        return new Object[]{index, outBuf};
    }

    @Override
    public void queueInputBuffer(int index, int offset, int len, long pts, int flags) {
        // Per MediaCodec, pts is in microseconds, and flags can carry the end-of-stream marker.
        codec.queueInputBuffer(index, offset, len, pts, flags);
    }

    @Override
    public void releaseOutputBuffer(int index) {
        // false means the buffer is only returned to the codec, because an audio output has no
        // surface to render to.
        codec.releaseOutputBuffer(index, false);
    }

    @Override
    public int stop() {
        try{
            if (codec == null) {return 0;}
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Logger.error("AEnc", "Audio Encoder Stopped Exception:" + e.toString());
                e.printStackTrace();
            }
            codec.release();
            codec = null;
            Logger.info("AEnc", "Audio Encoder Stopped");
        }catch(Throwable t){
            Logger.info("AEnc", "Audio Encoder Stop Exception:" + t.toString());
        }
        // This returns 0 in every case, including when release itself throws.
        return 0;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
