/*
 * Owns a MediaCodec encoder and the EGL context and surface that wrap its input surface. start
 * must run on the thread that will draw, because it leaves the context current there, and
 * encodeFrame needs that same thread for its swap. Each encodeFrame stamps the frame with the time
 * since startTime, swaps the frame into the codec and drains the output that is ready without
 * blocking. Codec config reaches onSpsPPs by either of two paths: csd buffers on a format change,
 * or an output buffer flagged as codec config.
 */
package com.netease.cc.video.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Bundle;
import android.view.Surface;

import com.netease.cc.EncoderListener;
import com.netease.cc.RecordConfig;
import com.netease.cc.utils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input surface: start makes an EGL context (sharing the game's,
 * when given) current on the calling thread with the codec's surface as its window, so whatever
 * VideoTicker draws there becomes a frame when encodeFrame swaps; the output goes to the listener.
 */
public class VideoEncoder {
    private static final String TAG = "VEnc";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Asks eglChooseConfig for a config whose surfaces can be recorded, as is needed to draw into
     * a codec input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final int EGL_OPENGL_ES3_BIT = 0x40;

    private final EncoderListener listener;
    private final RecordConfig config;
    /**
     * Reused for every dequeue in drain, so its fields are valid only while a listener call is
     * running.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private MediaCodec codec;
    private Surface inputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int width;
    private long startTime;

    public VideoEncoder(EncoderListener listener, RecordConfig config) {
        this.listener = listener;
        this.config = config;
    }

    /** Throws when the codec or EGL cannot be set up. */
    public int start(int width, int height, int frameRate, int bitRate, int gopSize, long startTime) throws IOException {
        this.width = width;
        this.startTime = startTime;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // gopSize is in frames; the codec takes the key frame interval in seconds
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, Math.max(1, gopSize / Math.max(1, frameRate)));
        codec = MediaCodec.createEncoderByType(MIME);
        // MediaCodec requires createInputSurface between configure and start. The EGL window
        // surface is built on that surface before the codec starts.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        makeEglCurrent();
        codec.start();
        Logger.info(TAG, "Video Encoder Started " + width + "x" + height + " " + frameRate + "fps " + bitRate);
        return 0;
    }

    private void makeEglCurrent() {
        // the Vulkan sources are drawn with ES 3 shaders
        boolean es3 = config.getPrimaryBufferSource() != null || config.getSecondaryBufferSource() != null
                || config.getHardwareBuffer() != null;
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // EGL failures throw IllegalStateException, which is unchecked and passes through start's
        // IOException declaration.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, es3 ? EGL_OPENGL_ES3_BIT : EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            throw new IllegalStateException("eglChooseConfig 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        // Sharing the game's context lets this context sample the game's texture id. With no game
        // context, the context stands alone.
        EGLContext shared = config.getEglContext() != null ? config.getEglContext() : EGL14.EGL_NO_CONTEXT;
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], shared,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, es3 ? 3 : 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglContext == null || eglSurface == null
                || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("eglMakeCurrent 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /** Sends what was drawn since the last call to the codec and hands on the encoded output. */
    public void encodeFrame() {
        long now = System.nanoTime() / 1000000L;
        // eglPresentationTimeANDROID takes nanoseconds. Example: a swap 1500 ms after start is
        // stamped 1500000000 ns, and drain later turns presentationTimeUs back into 1500 ms.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, (now - startTime) * 1000000L);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        // The listener gets the wall time of the swap as the source time, and CaptureMgr subtracts
        // its own start time from it.
        drain(now);
    }

    private void drain(long srcTimeMS) {
        while (true) {
            // A timeout of 0 never blocks, so output that is not ready yet is picked up after a
            // later frame.
            int index = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                ByteBuffer sps = format.getByteBuffer("csd-0");
                ByteBuffer pps = format.getByteBuffer("csd-1");
                if (sps != null && pps != null) {
                    // SPS followed by PPS in one direct buffer, flipped so that remaining() is
                    // their combined length.
                    ByteBuffer spsPps = ByteBuffer.allocateDirect(sps.remaining() + pps.remaining());
                    spsPps.put(sps).put(pps).flip();
                    listener.onSpsPPs(spsPps, spsPps.remaining(), width);
                }
                continue;
            }
            if (index < 0) {
                return;
            }
            ByteBuffer output = codec.getOutputBuffer(index);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                listener.onSpsPPs(output, bufferInfo.size, width);
            } else if (bufferInfo.size > 0) {
                listener.onVideoEncoded((int) (bufferInfo.presentationTimeUs / 1000), bufferInfo, output, srcTimeMS);
            }
            // The buffer is released once the listener returns, so listeners must copy the data
            // before they return.
            codec.releaseOutputBuffer(index, false);
        }
    }

    public void requestKeyFrame() {
        if (codec != null) {
            Bundle params = new Bundle();
            // Asks the running codec for a sync frame soon. Before start or after stop this does
            // nothing.
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(params);
        }
    }

    /**
     * The codec is stopped and released before EGL is torn down. An IllegalStateException from
     * stop is logged so that release still runs, and the reset fields make a second call skip
     * these steps.
     */
    public void stop() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Video Encoder Stopped Exception:" + e);
            }
            codec.release();
            codec = null;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            eglDisplay = EGL14.EGL_NO_DISPLAY;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        Logger.info(TAG, "Video Encoder Stopped");
    }
}
