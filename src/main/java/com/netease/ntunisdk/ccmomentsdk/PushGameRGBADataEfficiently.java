package com.netease.ntunisdk.ccmomentsdk;

/**
 * Holds the method handed to the game by ccPushRGBAEfficiently, so that it can push RGBA frames by
 * reflection without JSON.
 */
class PushGameRGBADataEfficiently {
    private static int ccGamePushRGBAData(byte[] data, int size) {
        return UniCcMomentImplV2.pushGameRGBAData(data, size);
    }
}
