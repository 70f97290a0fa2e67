package com.netease.cc;

import java.nio.ByteBuffer;

/**
 * Entry interface for game recording. CCRecord is the implementation.
 */
public interface ICCRecord {
    /**
     * Receives JSON strings from the library. CCRecord keeps it in a static field, so the last
     * init's callback is the one used.
     */
    interface CCGameRecordCallback {
        void JsonCallback(String jsonStr);
    }

    /**
     * 功能: 初始化录制，作为录制使用的入口
     * @return 0 表示成功
     */
    int ccGameRecordInit(String jsonConf, CCGameRecordCallback callback);

    /**
     * capture 方式下，游戏传进的pcm，byteBuffer,length 为byteBuffer 长度
     */
    void ccGameRecordPushGameVoice(ByteBuffer pcm, int length);

    /**
     * capture 方式下，游戏传进的pcm，byteBuffer,length 为byteBuffer 长度
     */
    void ccGameRecordPushGameVoice(byte[] pcm, int length);

    /**
     * 功能: 开始进入录制采集状态
     */
    int ccGameRecordStartCapture(String jsonConf, RecordConfig conf);

    /**
     * 开始录制
     */
    int ccGameRecordStartRecord(String jsonCommand);

    /**
     * 停止指定类型的录制
     */
    void ccGameRecordStop(Constants.GameRecordType type);

    /**
     * 反初始化录制
     */
    void ccGameRecordUnInit();

    /**
     * 执行 JSON 命令
     */
    int ccGameRecordExecuteCommand(String cmd);
}
