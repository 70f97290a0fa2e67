package com.netease.cc.ccvkimage;

import android.hardware.HardwareBuffer;
import android.os.Build;

import com.netease.cc.utils.SharedTextureLoader;

/**
 * A VkImage on the game's VkDevice, backed by a HardwareBuffer: the game renders into the image,
 * VulkanCapture reads the buffer (its secondary buffer source).
 */
public class CCVkImage {
    private final Object hardwareBuffer;
    private long vkImage;

    public CCVkImage(long vkDevice, int width, int height) {
        SharedTextureLoader.loadSharedTexture();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hardwareBuffer = HardwareBuffer.create(width, height, HardwareBuffer.RGBA_8888, 1,
                    HardwareBuffer.USAGE_GPU_COLOR_OUTPUT | HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
            vkImage = nativeCreateVkImage(vkDevice, hardwareBuffer);
        } else {
            hardwareBuffer = null;
        }
    }

    /** The VkImage handle, 0 when none could be made. */
    public long GetVkImage() {
        return vkImage;
    }

    public Object GetHardwareBuffer() {
        return hardwareBuffer;
    }

    public void Release() {
        if (vkImage != 0) {
            nativeReleaseVkImage(vkImage);
            vkImage = 0;
        }
        if (hardwareBuffer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((HardwareBuffer) hardwareBuffer).close();
        }
    }

    private static native long nativeCreateVkImage(long vkDevice, Object hardwareBuffer);

    private static native void nativeReleaseVkImage(long vkImage);
}
