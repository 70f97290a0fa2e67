/*
 * Declares the Java entry points of the native "recordlib" library and loads that library once,
 * when the class is first initialized. All methods are static natives, so the class holds no state
 * of its own. Frames and codec headers are passed as ByteBuffers together with explicit lengths
 * and timestamps.
 */
package com.netease.cc.recordlib;

import com.netease.cc.RecordConfig;

import java.nio.ByteBuffer;

public class RecordLib {
    static {
        try {
            // A failed load is only printed, so class initialization still succeeds; a later call
            // to any native method here would then throw UnsatisfiedLinkError.
            System.loadLibrary("recordlib");
        } catch (UnsatisfiedLinkError | Exception e) {
            e.printStackTrace();
        }
    }

    public static native void CCLog(String level, String info);

    public static native int Init(String rootPath);

    public static native int Command(String command);

    public static native void UnInitRecord();

    public static native int StartRecord(String roomId);

    public static native void StopRecord(int recordId);

    public static native void addVideoFrame(ByteBuffer data, int textureId, int length,
                                            long timeStamp, long cts, boolean isKeyFrame);

    public static native void addAudioFrame(ByteBuffer data, int length, int audioType,
                                            long timeStamp, long cts);

    public static native int StartCapture(String command, com.netease.cc.RecordConfig config);

    public static native int initVideoSpsPps(ByteBuffer data, int length, int width);

    public static native void TestPlaceHolder(int desktopType, String mp4Path, String ip, int port, int responsePort, int maxBitratePercent,
                                              long share_duration, long live_duration,
                                              String video_sdk_extra_info);
}
