package com.netease.ntunisdk.ccmomentsdk;

/**
 * Holds the method handed to the game by pushGameVoiceDataEfficiently, so that it can push PCM by
 * reflection without JSON.
 */
class PushGameVoiceDataEfficiently {
    private static void pushGameVoiceData(byte[] gameVoiceData, int size) {
        UniCcMomentImplV2.pushGameVoiceData(gameVoiceData, size);
    }
}
