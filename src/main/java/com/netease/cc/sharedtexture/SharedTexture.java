package com.netease.cc.sharedtexture;

import android.hardware.HardwareBuffer;

import com.netease.cc.utils.SharedTextureLoader;

/**
 * A HardwareBuffer made readable by GL: shared-texture imports it as an EGL image and binds it to
 * an external texture.
 */
public class SharedTexture {
    private final long handle;

    public SharedTexture(HardwareBuffer buffer) {
        SharedTextureLoader.loadSharedTexture();
        this.handle = nativeCreate(buffer);
    }

    /** Binds the buffer to the external texture textureId; false when it could not be bound. */
    public boolean bindTexture(int textureId) {
        return handle != 0 && nativeBindTexture(handle, textureId);
    }

    private static native long nativeCreate(HardwareBuffer buffer);

    private static native boolean nativeBindTexture(long handle, int textureId);
}
