/*
 * Draws an existing game OpenGL texture through a 2D-texture renderer on every tick. The
 * constructor fixes which texture id to use and applies flip and rotation settings through the
 * static GameTextureRotation state. initialize builds the renderer from the crop and output sizes.
 * drawFrame always passes the identity matrix, so no per-frame transform is applied here.
 */
package com.netease.cc.capture.source;

import android.os.Handler;

import com.netease.cc.RecordConfig;
import com.netease.cc.error.ErrorCodeException;
import com.netease.cc.utils.Logger;
import com.netease.cc.utils.texture.BaseTextureRender;
import com.netease.cc.utils.texture.GameTextureRotation;
import com.netease.cc.utils.texture.Texture2DRender;

import java.util.Locale;

import lombok.SneakyThrows;

// 游戏openGL纹理抓取
public class GameTextureCapture implements FrameSource {
    private RecordConfig config = null;
    private BaseTextureRender renderer = null;
    private int textureId = -1;

    private float transformMatrix[] = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    /**
     * A texture id set in config overrides the id argument; -1 means unset on either side, and
     * start rejects it with error -304.
     */
    public GameTextureCapture(RecordConfig config, int id, int f1, int f2, int f3) {
        this.config = config;

        if (config.getTextureId() == -1) {
            this.textureId = id;
        } else {
            this.textureId = config.getTextureId();
        }

        // 翻转Flip参数
        Object flip[] = config.getFlipParams();
        // Flip params from config, when present, replace all three arguments; each element must be
        // an Integer or the cast throws ClassCastException.
        if (flip != null) {
            f1 = (int) flip[0];
            f2 = (int) flip[1];
            f3 = (int) flip[2];
        }

        GameTextureRotation.setRotation(f1, f2, f3);
        Logger.info("GameTexture", String.format(Locale.US,"GameTextureCapture texId-%d hFlip-%d vFlip-%d Rotation-%d", this.textureId, f1, f2, f3));
    }

    @Override
    @SneakyThrows
    public int start() {
        if (this.textureId == -1) {
            // 游戏纹理无效
            throw new ErrorCodeException(-304);
        }

        Logger.info("GameTexture", "GameTextureCapture Start OK");
        return 0;
    }

    @Override
    public int stop() {
        return 0;
    }

    @Override
    public int initialize(Handler poster, int cx, int cy, int px, int py) {
        this.renderer = new Texture2DRender(cx, cy, px, py);

        return 0;
    }

    @Override
    public int drawFrame() {
        // renderer stays null until initialize runs, so initialize must come before the first
        // draw.
        this.renderer.updateTexture(this.textureId, this.transformMatrix);
        return 0;
    }
}
