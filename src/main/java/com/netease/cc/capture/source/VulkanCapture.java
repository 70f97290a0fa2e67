/*
 * Draws a game frame shared through an Android HardwareBuffer as an external texture on every
 * tick. The constructor applies flip and rotation the same way as the GL-texture source.
 * initialize prepares GL, wraps the first available buffer source in a SharedTexture bound to a
 * new texture name and creates the renderer. start and stop do nothing, and drawFrame renders the
 * bound texture with an identity matrix; nothing here copies frames, so each draw shows whatever
 * the buffer holds at that moment.
 */
package com.netease.cc.capture.source;

import android.hardware.HardwareBuffer;
import android.os.Build;
import android.os.Handler;

import com.netease.cc.RecordConfig;
import com.netease.cc.sharedtexture.SharedTexture;
import com.netease.cc.utils.Logger;
import com.netease.cc.utils.texture.BaseTextureRender;
import com.netease.cc.utils.texture.ExternalTextureRender;
import com.netease.cc.utils.texture.GameTextureRotation;
import com.netease.cc.utils.texture.GlUtil;

import java.util.Locale;

// Game Vulkan方式
public class VulkanCapture implements FrameSource {
    private float transformMatrix[] = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    private RecordConfig config = null;
    private BaseTextureRender renderer = null;
    private int textureId = -1;
    private SharedTexture sharedTexture = null;

    public VulkanCapture(RecordConfig config, int f1, int f2, int f3) {
        this.config = config;

        // 翻转Flip参数
        Object flip[]  = config.getFlipParams();
        // Flip params from config, when present, replace the arguments, and each element must be
        // an Integer.
        if (flip != null) {
            f1 = (int) flip[0];
            f2 = (int) flip[1];
            f3 = (int) flip[2];
        }

        GameTextureRotation.setRotation(f1, f2, f3);
        Logger.info("GameTexture", String.format(Locale.US,"VulkanCapture hFlip-%d vFlip-%d Rotation-%d", f1, f2, f3));
    }

    @Override
    public int start() {
         return 0;
    }

    @Override
    public int stop() {
        return 0;
    }

    // Render
    @Override
    public int initialize(Handler poster, int cx, int cy, int px, int py) {
        GlUtil.prepare();

        // Sources are tried in order: primary, secondary, then the config's own HardwareBuffer;
        // each branch requires API 26 (O), where HardwareBuffer was added.
        if (this.config.getPrimaryBufferSource() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.sharedTexture = new SharedTexture((HardwareBuffer) this.config.getPrimaryBufferSource().GetHardwareBuffer());
        } else if (this.config.getSecondaryBufferSource() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.sharedTexture = new SharedTexture((HardwareBuffer) this.config.getSecondaryBufferSource().GetHardwareBuffer());
        } else if (this.config.getHardwareBuffer() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.sharedTexture = new SharedTexture(this.config.getHardwareBuffer());
        }

        this.textureId = GlUtil.createTexture();
        // Binding the shared buffer to this texture name is what lets the external-texture
        // renderer sample the game frame.
        this.sharedTexture.bindTexture(this.textureId);

        // 创建外部纹理的Render
        this.renderer = new ExternalTextureRender(cx, cy, px, py, true);
        return 0;
    }

    @Override
    public int drawFrame() {
        this.renderer.updateTexture(this.textureId, this.transformMatrix);
        return 0;
    }
}
