package com.netease.cc.utils.texture;

/**
 * The full-screen quad drawn as a triangle strip, and its texture coordinates for each rotation
 * and flip.
 */
public class VertexData {
    /** Positions (x, y): bottom-left, bottom-right, top-left, top-right. */
    public static final float[] vertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Texture coordinates (s, t) of the same four corners, unrotated. */
    public static final float[] defaultTextureCoords = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * The texture coordinates for a frame turned by rotation, then mirrored horizontally when
     * hFlip is not 0 and vertically when vFlip is not 0.
     */
    public static float[] getRotatedTextureCoords(Rotation rotation, int hFlip, int vFlip) {
        float[] coords = new float[defaultTextureCoords.length];
        int turns = rotation.asInt() / 90;
        for (int i = 0; i < coords.length; i += 2) {
            float s = defaultTextureCoords[i];
            float t = defaultTextureCoords[i + 1];
            for (int k = 0; k < turns; k++) {
                // one clockwise quarter turn of the picture moves (s, t) to (1 - t, s)
                float turned = 1.0f - t;
                t = s;
                s = turned;
            }
            coords[i] = hFlip != 0 ? 1.0f - s : s;
            coords[i + 1] = vFlip != 0 ? 1.0f - t : t;
        }
        return coords;
    }
}
