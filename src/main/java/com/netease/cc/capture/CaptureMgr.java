/*
 * Keeps at most one capture in a static instance. StartCapture and StopCapture are serialized on
 * the class lock, and the audio encoder is guarded by the instance lock, so StopCapture waits for
 * an audio push that is in progress before it stops the encoder. Video runs on its own in the
 * VideoTicker once start3 is called. Audio is encoded on the game's thread inside
 * ccGameRecordPushGameVoice, and its output is drained there too. Video timestamps are measured
 * from startTime, while audio timestamps come only from the count of PCM frames pushed.
 */
package com.netease.cc.capture;

import android.content.res.Resources;
import android.media.MediaCodec;
import android.util.DisplayMetrics;

import com.netease.cc.Constants;
import com.netease.cc.EncoderListener;
import com.netease.cc.RecordConfig;
import com.netease.cc.capture.source.VideoTicker;
import com.netease.cc.encode.EncoderFactory;
import com.netease.cc.encode.audio.Encoder;
import com.netease.cc.recordlib.RecordLib;
import com.netease.cc.utils.EventCallback;
import com.netease.cc.utils.Logger;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Java side of a capture, started and stopped by recordlib (StartCapture, the StartCapture and
 * StopCapture commands, UnInit): a VideoTicker draws the chosen source into the video encoder, the
 * game's PCM goes through the AAC encoder, and both encoders' output goes back to recordlib.
 * Errors that come after StartCapture returned are reported as events through EventCallback.
 */
public class CaptureMgr implements EncoderListener {
    private static final String TAG = "CaptureMgr";
    /**
     * volatile because GetInstance takes no lock: it must see the manager that StartCapture
     * publishes last, and the null that StopCapture writes first.
     */
    private static volatile CaptureMgr instance = null;

    private final int sampleRate;
    private final int channels;
    /**
     * The capture clock's origin in milliseconds. VideoTicker gets it as the encoder's start time,
     * and onVideoEncoded subtracts it from each frame's source time.
     */
    private final long startTime = System.nanoTime() / 1000000L;
    private VideoTicker videoTicker;
    private Encoder audioEncoder;
    /**
     * PCM frames (one 16-bit sample per channel) queued so far. Audio pts is derived from this
     * count alone, so it follows the amount of data pushed, not wall time.
     */
    private long pushedSamples = 0;

    /** The running capture, or null. */
    public static CaptureMgr GetInstance() {
        return instance;
    }

    /**
     * Starts a capture from the game's JSON (captureType 1 texture, 2 screen, 3 Vulkan; width,
     * height, frameRate, bitRate, gopSize; sampleRate, channels, audioBitRate) and config,
     * replacing a running one. 0, or -2 for bad JSON.
     */
    public static synchronized int StartCapture(String jsonConf, RecordConfig config) {
        // Stopping first means that at no point are two captures running, and a start that fails
        // afterwards leaves none running.
        StopCapture();
        JSONObject conf;
        try {
            conf = new JSONObject(jsonConf);
        } catch (JSONException e) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_JSON_PARAM_INVALID;
        }
        // When the JSON has no width or height, the system display size in pixels is used.
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        int width = conf.optInt("width", screen.widthPixels);
        int height = conf.optInt("height", screen.heightPixels);
        int frameRate = conf.optInt("frameRate", 30);
        int type = conf.optInt("captureType", -1);
        // optInt falls back to the default for a missing or non-numeric key, so only explicit
        // values of zero or less fail here.
        if (width <= 0 || height <= 0 || frameRate <= 0) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_JSON_PARAM_INVALID;
        }
        CaptureMgr mgr = new CaptureMgr(conf.optInt("sampleRate", 44100), conf.optInt("channels", 2));
        try {
            // Any exception while building the ticker is reported as bad parameters. gopSize
            // defaults to two seconds of frames, for example 60 at 30 fps.
            mgr.videoTicker = new VideoTicker(mgr, config, type, width, height, width, height, frameRate,
                    conf.optInt("bitRate", 4000000), conf.optInt("gopSize", frameRate * 2), mgr.startTime,
                    config.getTextureId(), 0, 0, 0);
        } catch (Exception e) {
            Logger.error(TAG, "StartCapture " + e);
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_JSON_PARAM_INVALID;
        }
        mgr.audioEncoder = EncoderFactory.createAudioEncoder(mgr.sampleRate, mgr.channels, 16, conf.optInt("audioBitRate", 128000));
        // An audio start failure does not fail the capture. Video goes on, later pushes return at
        // once because audioEncoder is null, and the game learns of the failure only through an
        // event.
        try {
            mgr.audioEncoder.start(null);
        } catch (Throwable t) {
            Logger.error(TAG, "Audio Encoder Start Fail " + t);
            mgr.audioEncoder = null;
            mgr.onError(Constants.GameRecordStateCode.GAME_RECORD_CODE_ASYNC_AUDIO_ENCODER_INIT_ERROR, t.toString());
        }
        // instance is assigned after start3, so GetInstance never returns a manager whose ticker
        // has not been started.
        mgr.videoTicker.start3();
        instance = mgr;
        return 0;
    }

    /** Stops the running capture, if any. */
    public static synchronized void StopCapture() {
        // Clearing instance before stopping makes GetInstance return null as soon as the stop
        // begins.
        CaptureMgr mgr = instance;
        instance = null;
        if (mgr != null) {
            mgr.videoTicker.stop();
            // Taking the manager's lock waits out any ccGameRecordPushGameVoice call in progress,
            // so the encoder is never stopped while it is in use.
            synchronized (mgr) {
                if (mgr.audioEncoder != null) {
                    mgr.audioEncoder.stop();
                    mgr.audioEncoder = null;
                }
            }
        }
    }

    private CaptureMgr(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /** Encodes length bytes of 16-bit PCM pushed by the game. */
    public synchronized void ccGameRecordPushGameVoice(ByteBuffer pcm, int length) {
        // Returns at once when the audio encoder failed to start or the capture was stopped.
        if (audioEncoder == null) {
            return;
        }
        try {
            Object[] input = audioEncoder.dequeueInputBuffer();
            int index = (Integer) input[0];
            if (index < 0) {
                onError(Constants.GameRecordStateCode.GAME_RECORD_CODE_ASYNC_AUDIO_GAME_PUSH_ERROR, "no input buffer");
                return;
            }
            ByteBuffer buffer = (ByteBuffer) input[1];
            buffer.clear();
            // The duplicate leaves the caller's position and limit untouched. The new limit copies
            // the smallest of length, the bytes remaining and the room in the input buffer, and
            // any PCM beyond that is dropped.
            ByteBuffer data = pcm.duplicate();
            data.limit(data.position() + Math.min(Math.min(length, data.remaining()), buffer.remaining()));
            int size = data.remaining();
            buffer.put(data);
            // Example: at 44100 Hz stereo, a push of 4096 bytes adds 1024 frames, so the next push
            // gets pts 1024 * 1000000 / 44100 = 23219 µs.
            long pts = pushedSamples * 1000000L / sampleRate;
            pushedSamples += size / (2 * channels);
            audioEncoder.queueInputBuffer(index, 0, size, pts, 0);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Drains every output that is ready after each push. A format change is skipped, and
            // any other negative index ends the loop.
            while (true) {
                Object[] output = audioEncoder.dequeueOutputBuffer(info);
                int outIndex = (Integer) output[0];
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    continue;
                }
                if (outIndex < 0) {
                    break;
                }
                // Codec config and empty buffers are not forwarded, but every dequeued buffer is
                // still released.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    onAudioEncoded((int) (info.presentationTimeUs / 1000), info, (ByteBuffer) output[1]);
                }
                audioEncoder.releaseOutputBuffer(outIndex);
            }
        } catch (Exception e) {
            // Failures become events rather than exceptions, because the game's push call gets no
            // error back.
            onError(Constants.GameRecordStateCode.GAME_RECORD_CODE_ASYNC_AUDIO_GAME_PUSH_EXCEPTION, e.toString());
        }
    }

    @Override
    public void onSpsPPs(ByteBuffer data, int dataLen, int width) {
        RecordLib.initVideoSpsPps(data, dataLen, width);
    }

    @Override
    public void onVideoEncoded(int videoPts, MediaCodec.BufferInfo videoBufferInfo, ByteBuffer byteBuffer, long srcTimeMS) {
        boolean keyFrame = (videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        // srcTimeMS - startTime is the frame's source time in milliseconds since the capture
        // began.
        RecordLib.addVideoFrame(byteBuffer, -1, videoBufferInfo.size, videoPts, srcTimeMS - startTime, keyFrame);
    }

    @Override
    public void onAudioEncoded(int audioPts, MediaCodec.BufferInfo audioBufferInfo, ByteBuffer byteBuffer) {
        RecordLib.addAudioFrame(byteBuffer, audioBufferInfo.size, Constants.AUDIO_FROM_GAME_PUSH, audioPts, audioPts);
    }

    @Override
    public void onError(int code, Object data) {
        Logger.error(TAG, "capture error " + code + " " + data);
        try {
            JSONObject event = new JSONObject();
            event.put("command", Constants.CAPTURE_START);
            event.put("result", code);
            event.put("msg", String.valueOf(data));
            EventCallback.JsonCallback(event.toString());
        } catch (JSONException ignored) {
        }
    }

    @Override
    public long getStartTime() {
        return startTime;
    }
}
