/*
 * Keeps the deposit settings as JSON in one preferences file, so every game of the app reads and
 * writes the same copy. A read before any save gives a fresh DepositConfig with its field
 * defaults.
 */
package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.netease.mpay.storage.module.DepositConfig;

/**
 * The library's settings shared by all games of the app (the deposit settings).
 */
public class ConfigStore {
    private static final Gson GSON = new Gson();

    private final SharedPreferences prefs;

    public ConfigStore(Context context) {
        // The file name is fixed and not tied to a game id, so all ConfigStore instances share its
        // entries.
        this.prefs = context.getApplicationContext().getSharedPreferences("netease_mpay__config", Context.MODE_PRIVATE);
    }

    public DepositConfig getDepositConfig() {
        String json = prefs.getString("deposit_config", null);
        // With nothing saved, amounts is null and e-card deposit is off.
        return json == null ? new DepositConfig() : GSON.fromJson(json, DepositConfig.class);
    }

    public void saveDepositConfig(DepositConfig config) {
        prefs.edit().putString("deposit_config", GSON.toJson(config)).apply();
    }
}
