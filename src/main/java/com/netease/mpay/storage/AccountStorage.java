package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.netease.mpay.storage.module.DeviceInfo;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.storage.module.UserToken;
import com.netease.mpay.storage.store.AccountStore;

import java.util.UUID;

/**
 * A game's stored login data, kept in the app's preferences under the game id: accounts, their
 * tokens' side data, the device id and the game's login settings.
 */
public class AccountStorage {
    static final Gson GSON = new Gson();

    private final SharedPreferences prefs;

    public AccountStorage(Context context, String gameId) {
        this.prefs = context.getApplicationContext().getSharedPreferences("netease_mpay__" + gameId, Context.MODE_PRIVATE);
    }

    public AccountStore accountStore() {
        return new AccountStore(prefs);
    }

    /** The pay pages' name for the accounts. */
    public AccountStore accounts() {
        return accountStore();
    }

    /** The pay pages' name for the record store. */
    public AccountStore getSessionStore() {
        return recordStore();
    }

    /**
     * The store of the bind reminder's record and the saved images.
     */
    public AccountStore recordStore() {
        return new AccountStore(prefs);
    }

    public TokenStore getTokens() {
        return new TokenStore();
    }

    public DeviceStore getDeviceStore() {
        return new DeviceStore();
    }

    public ConfigStore configStore() {
        return new ConfigStore();
    }

    public class TokenStore {
        public UserToken get(String uid) {
            String json = prefs.getString("token_" + uid, null);
            return json == null ? null : GSON.fromJson(json, UserToken.class);
        }

        public void put(String uid, UserToken token) {
            prefs.edit().putString("token_" + uid, GSON.toJson(token)).apply();
        }
    }

    public class DeviceStore {
        /**
         * The device id, made once and kept.
         */
        public DeviceInfo load() {
            DeviceInfo info = new DeviceInfo();
            info.devId = prefs.getString("dev_id", null);
            if (info.devId == null) {
                info.devId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("dev_id", info.devId).apply();
            }
            return info;
        }
    }

    public class ConfigStore {
        public UserConfig getUserConfig() {
            String json = prefs.getString("user_config", null);
            return json == null ? new UserConfig() : GSON.fromJson(json, UserConfig.class);
        }

        public void saveUserConfig(UserConfig config) {
            prefs.edit().putString("user_config", GSON.toJson(config)).apply();
        }
    }
}
