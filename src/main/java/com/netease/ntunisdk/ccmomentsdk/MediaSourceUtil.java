package com.netease.ntunisdk.ccmomentsdk;

import com.netease.cc.Constants;

/**
 * The video and audio sources a capture can use, with the numbers the recorder knows them by
 * (Constants.VIDEO_FROM_* and AUDIO_FROM_*).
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
        MIC(Constants.AUDIO_FROM_MIC),
        PROCESS(Constants.AUDIO_FROM_PROCESS_CAPTURE),
        GAME_VOICE(Constants.AUDIO_FROM_GAME_PUSH);

        public final int value;

        AudioSource(int value) {
            this.value = value;
        }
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
