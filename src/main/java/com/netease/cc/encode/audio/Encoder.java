/*
 * A contract for a buffer-index encoder: call start, then exchange buffers by index, and finish
 * with stop. Each dequeue returns a two-element array holding the index and its ByteBuffer.
 */
package com.netease.cc.encode.audio;

import android.media.MediaCodec;
import android.os.Handler;

public interface Encoder {
    public int start(Handler cb);
    public Object[] dequeueInputBuffer();     // Object[index, ByteBuffer]
    public Object[] dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo);  // Object[index, ByteBuffer]
    public void queueInputBuffer(int index, int offset, int len, long pts, int flags);
    public void releaseOutputBuffer(int index);
    public int stop();
}
