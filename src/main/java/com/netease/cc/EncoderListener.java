/*
 * Callbacks through which an encoder hands over onSpsPPs data, encoded video and audio buffers
 * with their timestamps and buffer info, and error codes, and through which it reads a start time.
 */
package com.netease.cc;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface EncoderListener {
    void onSpsPPs(ByteBuffer data, int dataLen, int width);

    void onVideoEncoded(int videoPts, MediaCodec.BufferInfo videoBufferInfo, ByteBuffer byteBuffer, long srcTimeMS);

    void onAudioEncoded(int audioPts, MediaCodec.BufferInfo audioBufferInfo, ByteBuffer byteBuffer);

    void onError(int code, Object data);

    long getStartTime();
}
