/*
 * Captures the device screen through a MediaProjection virtual display that feeds a
 * SurfaceTexture, then draws the latest image each tick with an external-texture renderer. start
 * creates the SurfaceTexture and the display, so it must run before initialize, which registers
 * the frame listener on the given handler and creates the GL texture. The SurfaceTexture stays
 * detached between ticks: drawFrame attaches it, latches every frame counted by onFrameAvailable,
 * renders with the SurfaceTexture's own transform and detaches again. pendingFrames is shared
 * between the listener and drawFrame.
 */
package com.netease.cc.capture.source;

import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.netease.cc.RecordConfig;
import com.netease.cc.error.ErrorCodeException;
import com.netease.cc.utils.Logger;
import com.netease.cc.utils.texture.BaseTextureRender;
import com.netease.cc.utils.texture.ExternalTextureRender;
import com.netease.cc.utils.texture.GameTextureRotation;
import com.netease.cc.utils.texture.GlUtil;

import lombok.SneakyThrows;

// Android 5.0 屏幕录制
public class ScreenCapture implements FrameSource, SurfaceTexture.OnFrameAvailableListener {
    private RecordConfig config = null;
    private int width;
    private int height;
    private VirtualDisplay virtualDisplay = null;
    private SurfaceTexture surfaceTexture;
    private Surface surface = null;
    private int textureId = -1;
    private int pendingFrames = 0;
    private BaseTextureRender renderer = null;

    // Android 屏幕录制纹理参数
    private float transformMatrix[] = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    public ScreenCapture(RecordConfig config, int width, int height) {
        this.config = config;
        this.width = width;
        this.height = height;
        // Screen frames carry their own transform, so the shared rotation state is reset to no
        // flips and no rotation.
        GameTextureRotation.setRotation(0, 0, 0);
    }

    // Capture Stop Thread
    @Override
    public int stop() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;

            Logger.info("ScreenCapture", "ScreenCapture Stopped");
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        return 0;
    }

    // Capture Start Thread
    @Override
    @SneakyThrows
    public int start() {
        try {
            this.surfaceTexture = new SurfaceTexture(GlUtil.createTexture());
            // The buffer size matches the requested capture size, so the virtual display renders
            // at that resolution.
            this.surfaceTexture.setDefaultBufferSize(width, height);

            MediaProjection mediaProjection = this.config.getMediaProjection();
            // Without a projection, or below Lollipop, no display is created and no frames ever
            // arrive, yet start still reports success.
            if (mediaProjection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                surface = new Surface(this.surfaceTexture);
                // The Surface wraps the SurfaceTexture, so each frame the virtual display renders
                // is queued there and triggers onFrameAvailable.
                virtualDisplay = mediaProjection.createVirtualDisplay("screen", width, height, 1,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        surface, null, null);
                virtualDisplay.resize(width, height, 1);
            }

        } catch (Throwable ex) {
            Logger.info("ScreenCapture", "ScreenCapture Start Fail " + ex.toString());
            // Any failure is rethrown as error code -302; SneakyThrows lets the checked exception
            // pass through an int-returning method.
            throw new ErrorCodeException(-302);
        }

        Logger.info("ScreenCapture", "ScreenCapture Start OK");
        return 0;
    }

    // Render Thread
    @Override
    public int drawFrame() {
        try {
            // Attaches to the texture made in initialize for the length of this tick only.
            this.surfaceTexture.attachToGLContext(this.textureId);

            // 逐帧消耗已到达的帧
            while (this.pendingFrames > 0) {
                --this.pendingFrames;

                this.surfaceTexture.updateTexImage();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("ScreenCapture", "[Error] onFrameAvailable " + ex.toString());
        }

        // Android纹理更新
        this.surfaceTexture.getTransformMatrix(this.transformMatrix);
        this.renderer.updateTexture(this.textureId, this.transformMatrix);

        try {
            // Detaching after each tick is what lets the next tick's attachToGLContext succeed.
            this.surfaceTexture.detachFromGLContext();
        } catch (Exception ex) {
            Logger.info("ScreenCapture", "detachFromGLContext 1 " + ex.toString());
        }

        return 0;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // 帧数+1
        ++this.pendingFrames;
    }

    // Render Thread
    @Override
    public int initialize(Handler poster, int cx, int cy, int px, int py) {
        // VideoTicker passes its own handler here, so frame callbacks run on the same thread as
        // drawFrame and pendingFrames is only touched there.
        this.surfaceTexture.setOnFrameAvailableListener(this, poster);
        this.textureId = GlUtil.createTexture();

        // 绑定纹理，触发首次更新后再分离
        try {
            this.surfaceTexture.attachToGLContext(this.textureId);
            Logger.info("ScreenCapture", "attachToGLContext success");
        } catch (Exception ex) {
            Logger.error("ScreenCapture", "attachToGLContext " + ex.toString());
        }

        // Latches whatever image is already queued; it sits outside any try, so a failure here
        // reaches the caller.
        this.surfaceTexture.updateTexImage();

        try {
            this.surfaceTexture.detachFromGLContext();
            Logger.info("ScreenCapture", "detachFromGLContext success");
        } catch (Exception ex) {
            Logger.error("ScreenCapture", "detachFromGLContext " + ex.toString());
        }

        this.renderer = new ExternalTextureRender(cx, cy, px, py, false);
        return 0;
    }
}
