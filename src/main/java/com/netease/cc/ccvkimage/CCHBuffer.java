package com.netease.cc.ccvkimage;

import android.hardware.HardwareBuffer;
import android.os.Build;

import com.netease.cc.Constants;
import com.netease.cc.utils.SharedTextureLoader;

/**
 * An RGBA HardwareBuffer the game fills frame by frame with PushRGBA (Vulkan games that hand over
 * pixels); VulkanCapture reads it as its primary buffer source.
 */
public class CCHBuffer {
    private final int width;
    private final int height;
    private final Object hardwareBuffer;

    public CCHBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        SharedTextureLoader.loadSharedTexture();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hardwareBuffer = HardwareBuffer.create(width, height, HardwareBuffer.RGBA_8888, 1,
                    HardwareBuffer.USAGE_CPU_WRITE_OFTEN | HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
        } else {
            hardwareBuffer = null;
        }
    }

    /**
     * Copies one width x height RGBA frame (size bytes of data) into the buffer. 0 on success,
     * -2 when size does not hold a whole frame or exceeds data, -1001 without a buffer.
     */
    public int PushRGBA(byte[] data, int size) {
        if (hardwareBuffer == null) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_UNKNOWN_ERROR;
        }
        if (size < width * height * 4 || size > data.length) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_JSON_PARAM_INVALID;
        }
        return nativePushRGBA(hardwareBuffer, data, width, height);
    }

    public Object GetHardwareBuffer() {
        return hardwareBuffer;
    }

    private static native int nativePushRGBA(Object hardwareBuffer, byte[] data, int width, int height);
}
