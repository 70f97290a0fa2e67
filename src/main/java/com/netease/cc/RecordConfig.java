package com.netease.cc;

import android.hardware.HardwareBuffer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;

import com.netease.cc.ccvkimage.CCHBuffer;
import com.netease.cc.ccvkimage.CCVkImage;

/**
 * What a capture reads its frames from, handed to RecordLib.StartCapture: a MediaProjection
 * (screen), the game's GL texture with its EGLContext and flip parameters, or the buffers of a
 * Vulkan game.
 */
public class RecordConfig {
    private MediaProjection mediaProjection;
    private int textureId = -1;
    private EGLContext eglContext;
    private Object[] flipParams;
    private CCHBuffer primaryBufferSource;
    private CCVkImage secondaryBufferSource;
    private HardwareBuffer hardwareBuffer;

    private RecordConfig() {
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    /** The game's texture id, -1 when none was given. */
    public int getTextureId() {
        return textureId;
    }

    /** The game's EGLContext, which the encoder's context shares textures with. */
    public EGLContext getEglContext() {
        return eglContext;
    }

    /** {hFlip, vFlip, rotation} as Integers, or null. */
    public Object[] getFlipParams() {
        return flipParams;
    }

    public CCHBuffer getPrimaryBufferSource() {
        return primaryBufferSource;
    }

    public CCVkImage getSecondaryBufferSource() {
        return secondaryBufferSource;
    }

    public HardwareBuffer getHardwareBuffer() {
        return hardwareBuffer;
    }

    public static class Builder {
        private final RecordConfig config = new RecordConfig();

        public Builder withScreenCapture(MediaProjection mediaProjection) {
            config.mediaProjection = mediaProjection;
            return this;
        }

        public Builder withGameTexture(int textureId, EGLContext eglContext, Object[] flipParams) {
            config.textureId = textureId;
            config.eglContext = eglContext;
            config.flipParams = flipParams;
            return this;
        }

        public Builder withVulkanCapture(CCHBuffer buffer) {
            config.primaryBufferSource = buffer;
            return this;
        }

        public Builder withVulkanCapture(CCVkImage image) {
            config.secondaryBufferSource = image;
            return this;
        }

        public Builder withVulkanCapture(HardwareBuffer buffer) {
            config.hardwareBuffer = buffer;
            return this;
        }

        public RecordConfig build() {
            return config;
        }
    }
}
