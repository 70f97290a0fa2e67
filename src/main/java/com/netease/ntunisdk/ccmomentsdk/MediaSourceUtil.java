package com.netease.ntunisdk.ccmomentsdk;

import com.netease.cc.Constants;

/**
 * The video and audio sources a capture can use; a video source with the number the recorder knows
 * it by (Constants.VIDEO_FROM_*).
 */
public class MediaSourceUtil {
    public enum VideoSource {
        GAME_TEXTURE(Constants.VIDEO_FROM_GAME_TEXTURE),
        SCREEN(Constants.VIDEO_FROM_SCREEN),
        VULKAN(Constants.VIDEO_FROM_VULKAN);

        public final int value;

        VideoSource(int value) {
            this.value = value;
        }
    }

    public enum AudioSource {
        MIC,
        PROCESS,
        GAME_VOICE
    }

    /** The source for a captureType, or null when the number names none. */
    public static VideoSource parseVideoSource(Integer captureType) {
        if (captureType == null) {
            return null;
        }
        for (VideoSource source : VideoSource.values()) {
            if (source.value == captureType) {
                return source;
            }
        }
        return null;
    }
}
