/*
 * Holds the game frame's width, height and rotation in process-wide static fields. setRotation
 * records a changed value, maps 0, 90, 180 or 270 degrees to a Rotation, and raises a dirty flag.
 * BaseTextureRender reads these values, rebuilds its coordinates and clears the flag with
 * clearDirty.
 */
package com.netease.cc.utils.texture;

import com.netease.cc.utils.Logger;

import java.util.Locale;

public class GameTextureRotation {
    private static int width = 0;
    private static int height = 0;
    private static int rotation = 0;
    private static boolean dirty = false;
    private static Rotation rotationMode = Rotation.NORMAL;

    public static void setRotation(int w, int h, int r) {
        // An unchanged triple returns early without raising the flag, so calling this every frame
        // causes no rebuild.
        if (width != w || height != h ||  rotation != r) {
            width = w;
            height = h;
            rotation = r;
            // other angles keep the previous rotation mode
            switch (rotation) {
                case 90:
                    rotationMode = Rotation.ROTATION_90;
                    break;
                case 180:
                    rotationMode = Rotation.ROTATION_180;
                    break;
                case 270:
                    rotationMode = Rotation.ROTATION_270;
                    break;
                case 0:
                    rotationMode = Rotation.NORMAL;
                    break;
            }
            // Raised for a change in size alone as well, because the rotated coordinates also
            // depend on width and height.
            dirty = true;
            Logger.log("GameTextureRotation",
                    String.format(Locale.US, "SetRotation %d %d %d", w, h, r));
        }
    }

    public static int getHeight() {
        return height;
    }

    public static int getWidth() {
        return width;
    }


    public static Rotation getRotationMode() {
        return rotationMode;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void clearDirty() {
        dirty = false;
    }
}
