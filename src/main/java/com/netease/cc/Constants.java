/*
 * Shared constant tables for the recording SDK. They hold the status codes returned by the entry
 * points, integer selectors for audio and video sources and for orientation, string names for
 * commands and notifications, and two enums that carry explicit numbers. The enums' numbers, not
 * their ordinals, are what getValue returns and what fromValue matches against.
 */
package com.netease.cc;

public class Constants {


    /**
     * This is an inner class, but it holds only static final ints, so callers read them as
     * Constants.GameRecordStateCode.X without any instance.
     */
    public class GameRecordStateCode {
        /**
         * Zero means success, and every failure code here is negative.
         */
        public static final int GAME_RECORD_CODE_OK = 0;
        public static final int GAME_RECORD_CODE_UNKNOWN_JSON_COMMAND = -1;
        public static final int GAME_RECORD_CODE_JSON_PARAM_INVALID = -2;

        public static final int GAME_RECORD_CODE_NOT_INIT = -10;
        public static final int GAME_RECORD_CODE_NOT_CAPTURE_YET = -11;
        public static final int GAME_RECORD_CODE_ALREADY_RECORDING = -12;

        public static final int GAME_RECORD_CODE_CLOUD_UPLOAD_NOT_ENABLED = -200;
        public static final int GAME_RECORD_CODE_UPLOAD_FILE_NOT_EXIST = -201;

        /**
         * CCRecord.ccGameRecordInit returns this when any Throwable escapes its setup.
         */
        public static final int GAME_RECORD_CODE_UNKNOWN_ERROR = -1001;

        // 异步启动，音频推流的错误
        public static final int GAME_RECORD_CODE_ASYNC_AUDIO_GAME_PUSH_ERROR = -207;
        public static final int GAME_RECORD_CODE_ASYNC_AUDIO_GAME_PUSH_EXCEPTION = -208;

        // 异步启动，音频编码器初始化的错误
        public static final int GAME_RECORD_CODE_ASYNC_AUDIO_ENCODER_INIT_ERROR = -401;

        // 异步启动，录制录屏权限的错误
        public static final int GAME_RECORD_CODE_ASYNC_CAPTURE_SCREEN_PERMISSION_EXCEPTION = -307;
        public static final int GAME_RECORD_CODE_ASYNC_CAPTURE_SCREEN_PERMISSION_FAILED = -308;
    }
    /**
     * These audio source selectors are distinct small integers, and so are the video selectors
     * below. Each value can be told apart only within its own group.
     */
    public static final int AUDIO_FROM_MIC = 1;
    public static final int AUDIO_FROM_PROCESS_CAPTURE = 2;
    public static final int AUDIO_FROM_GAME_PUSH = 3;

    public static final int VIDEO_FROM_GAME_TEXTURE = 1;    // 录制游戏画面
    public static final int VIDEO_FROM_SCREEN = 2;          // 安卓屏幕录制
    public static final int VIDEO_FROM_VULKAN = 3;          // VULKAN录制


    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;            // 视频竖屏
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;

    /**
     * Each command or notification name is equal to its own string value.
     */
    public static final String CAPTURE_START = "StartCapture";
    public static final String CAPTURE_STOP = "StopCapture";
    public static final String SET_PLAYER_ID = "SetPlayerID";
    public static final String ENABLE_CLOUD_STORAGE = "EnableCloudStorage";
    public static final String UPLOAD_RECORD = "UploadRecord";
    public static final String MERGE_VIDEOS = "MergeVideos";
    public static final String NOTIFY_UPLOAD_PROGRESS = "NotifyUploadProgress";
    public static final String NOTIFY_UPLOAD_RECORD = "NotifyUploadRecord";
    public static final String NOTIFY_MERGE_VIDEOS = "NotifyMergeVideos";
    public static final String NOTIFY_WRITE_FILE = "NotifyWriteFile";
    public static final String ACTION_LOG = "GameRecordAction";


    /**
     * The explicit numbers run from 1 to 8 in declaration order, so getValue is ordinal plus one
     * until setValues changes a value.
     */
    public enum GameRecordQuality{
        RecordQuality_High(1), // 高刷
        RecordQuality_Medium(2),   // 中刷
        RecordQuality_Low(3),  // 低刷
        RecordQuality_SuperHigh(4), // 超高刷
        RecordQuality_ScreenRes_High(5), // 屏幕分辨率
        RecordQuality_ScreenRes_Medium(6),// 屏幕分辨率
        RecordQuality_ScreenRes_SuperHigh(7),// 屏幕分辨率
        RecordQuality_CUSTOME(8);   // 自定义
        private int val;

        GameRecordQuality(int value) {
            setValues(value);
        }

        public int getValue() {
            return val;
        }
        /**
         * This overwrites the number on the shared enum constant, so every later getValue call in
         * the process sees the new value.
         */
        public void setValues(int val) {
            this.val = val;
        }
    }

    public enum GameRecordType{
        Record_Unknown(-1),
        Global_Record(0),
        Highlight_Record(1),
        DeathReplay_Record(2);

        private int val;

        GameRecordType(int value) {
            setValues(value);
        }

        public int getValue() {
            return val;
        }

        /**
         * This changes the number for every user of the constant, and fromValue also matches on
         * it.
         */
        public void setValues(int val) {
            this.val = val;
        }

        /**
         * This is a linear scan over all constants. fromValue(2) returns DeathReplay_Record, while
         * fromValue(5) matches nothing and falls back to Record_Unknown, which is also what
         * fromValue(-1) finds directly.
         */
        public static GameRecordType fromValue(int value) {
            GameRecordType[] values = GameRecordType.values();
            for (GameRecordType gameRecordType : values) {
                if(gameRecordType.getValue() == value)
                    return gameRecordType;
            }
            return Record_Unknown;
        }
    }
}
