/*
 * Keeps four texture coordinates that start from the rotated coordinates published by
 * GameTextureRotation and then crop the frame to the view's aspect ratio. The constructor computes
 * them once. updateTexture recomputes them, rebuilds textureBuffer and clears the shared dirty
 * flag, but only after GameTextureRotation has changed. Because that flag is static, the first
 * instance whose updateTexture runs after a change consumes it. Subclasses allocate the vertex
 * buffer and do the drawing.
 */
package com.netease.cc.utils.texture;

import com.netease.cc.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

/**
 * Base renderer that keeps the texture coordinates fitted to the frame and view aspect ratios.
 */
public class BaseTextureRender {
    private int frameWidth;
    private int frameHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Eight floats, that is four (s, t) pairs, one per vertex of the drawn quad.
     */
    protected float[] textureCoords = new float[8];
    protected boolean glesV3 = false;

    protected FloatBuffer vertexBuffer = null;

    protected FloatBuffer textureBuffer = null;

    public BaseTextureRender(int frameWidth, int frameHeight, int viewWidth, int viewHeight, boolean glesV3) {
        this.glesV3 = glesV3;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        adjustTextureCoords(frameWidth, frameHeight, viewWidth, viewHeight);
    }

    /**
     * Rebuilds the texture coordinates when {@link GameTextureRotation#setRotation} has changed them.
     */
    public void updateTexture(int texture, float[] matrixArr) {
        // 宽高或者旋转发生变化才更新
        if (GameTextureRotation.isDirty()) {
            Logger.log(
                    "BaseTextureRender",
                    String.format(Locale.US,
                            "updateTextureArr %d %d %d",
                            GameTextureRotation.getRotationMode().asInt(),
                            GameTextureRotation.getWidth(),
                            GameTextureRotation.getHeight()));
            // Uses the sizes stored by the constructor, which nothing else changes; only the
            // rotation and the game size can differ between calls.
            adjustTextureCoords(frameWidth, frameHeight, viewWidth, viewHeight);
            // A fresh direct buffer at 4 bytes per float in native order, since GL reads
            // client-side vertex arrays from native memory.
            textureBuffer = ByteBuffer.allocateDirect(VertexData.defaultTextureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureBuffer.put(textureCoords).position(0);
            GameTextureRotation.clearDirty();
        }
    }

    /**
     * 按比例显示画面
     */
    private void adjustTextureCoords(int frameWidth, int frameHeight, int viewWidth, int viewHeight) {
        float[] cube = VertexData.defaultTextureCoords;
        float[] textureCords = VertexData.getRotatedTextureCoords(GameTextureRotation.getRotationMode(),
                GameTextureRotation.getWidth(), GameTextureRotation.getHeight());
        System.arraycopy(textureCords, 0, textureCoords, 0, cube.length);
        // Example: a frame of 1920x1080 (1.778) in a view of 1080x1920 (0.5625) takes the else
        // branch, with scaleMin = 0.5 - 0.5625 * 0.5 / 1.778 ≈ 0.342. The s coordinates become
        // 0.342 and 0.658, so only the centre 31.6% of the frame's width is shown.
        float ratioFrame = (float) frameWidth / (float) frameHeight;
        float ratioView = (float) viewWidth / (float) viewHeight;

        // A view wider than the frame crops vertically instead, through the odd indices (t). Equal
        // ratios give scaleMin = 0, so every coordinate becomes 0 or 1.
        if (ratioView > ratioFrame) {
            // scale on height
            float scaleMin = 0.5f - ratioFrame * 0.5f / ratioView;
            for (int i = 1; i < cube.length; i += 2) {
                // Each coordinate that is exactly 0 becomes the near edge, and any other value is
                // treated as the far edge.
                if (textureCoords[i] == 0) {
                    textureCoords[i] = scaleMin;
                } else {
                    textureCoords[i] = 1 - scaleMin;
                }
            }
        } else {
            // scale on width
            float scaleMin = 0.5f - ratioView * 0.5f / ratioFrame;
            for (int i = 0; i < cube.length; i += 2) {
                if (textureCoords[i] == 0) {
                    textureCoords[i] = scaleMin;
                } else {
                    textureCoords[i] = 1 - scaleMin;
                }
            }
        }
    }
}
