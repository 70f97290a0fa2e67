package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger;

/**
 * What a page is started with: the game's common data (game id, channel code, config) and what a
 * subclass adds. It crosses activities as intent extras: toBundle writes them, the Intent
 * constructors read them back.
 */
public class IntentData {
    public static final String OPTION_FULL_SCREEN = "mpay__option_full_screen";

    /**
     * The game the pages work for: its id (the app id of the server calls), its channel code and
     * its config (the launch config handed to the tasks).
     */
    public static class CommonData {
        public final String gameId;
        public final String channelCode;
        public final String config;

        public CommonData(String gameId, String channelCode, String config) {
            this.gameId = gameId;
            this.channelCode = channelCode;
            this.config = config;
        }
    }

    private final CommonData commonData;
    private ActivityLauncher.Options displayOptions;

    public IntentData(CommonData data) {
        this.commonData = data;
    }

    public IntentData(Intent intent) {
        this.commonData = new CommonData(getString(intent, IntentKey.GAME_ID), getString(intent, IntentKey.CHANNEL_CODE),
                getString(intent, IntentKey.CONFIG));
        if (intent.hasExtra(OPTION_FULL_SCREEN)) {
            displayOptions = new ActivityLauncher.Options(intent.getBooleanExtra(OPTION_FULL_SCREEN, false));
        }
    }

    public CommonData getCommonData() {
        return commonData;
    }

    public String getGameId() {
        return commonData.gameId;
    }

    public String getLaunchConfig() {
        return commonData.config;
    }

    public ActivityLauncher.Options getDisplayOptions() {
        return displayOptions;
    }

    protected void writeToBundle(Bundle bundle) {
        putString(bundle, IntentKey.GAME_ID, commonData.gameId);
        putString(bundle, IntentKey.CHANNEL_CODE, commonData.channelCode);
        putString(bundle, IntentKey.CONFIG, commonData.config);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        writeToBundle(bundle);
        return bundle;
    }

    /**
     * The page target a host was started for; LoginActivity when the intent names none.
     */
    public static ActivityLauncher.ActivityTarget getActivityTarget(Intent intent) {
        try {
            return ActivityLauncher.ActivityTarget.values()[getInt(intent, IntentKey.REAL_ACTIVITY_CLASS)];
        } catch (Exception e) {
            Logger.logException(e);
            return ActivityLauncher.ActivityTarget.LoginActivity;
        }
    }

    public static void putString(Bundle bundle, IntentKey key, String value) {
        bundle.putString(key.getKey(), value);
    }

    public static void putInt(Bundle bundle, IntentKey key, int value) {
        bundle.putInt(key.getKey(), value);
    }

    public static void putBoolean(Bundle bundle, IntentKey key, boolean value) {
        bundle.putBoolean(key.getKey(), value);
    }

    public static void putLong(Bundle bundle, IntentKey key, long value) {
        bundle.putLong(key.getKey(), value);
    }

    public static String getString(Intent intent, IntentKey key) {
        return intent.getStringExtra(key.getKey());
    }

    /**
     * -1 when the intent lacks the key.
     */
    public static int getInt(Intent intent, IntentKey key) {
        return intent.getIntExtra(key.getKey(), -1);
    }

    public static boolean getBoolean(Intent intent, IntentKey key) {
        return intent.getBooleanExtra(key.getKey(), false);
    }

    /**
     * -1 when the intent lacks the key.
     */
    public static long getLong(Intent intent, IntentKey key) {
        return intent.getLongExtra(key.getKey(), -1);
    }
}
