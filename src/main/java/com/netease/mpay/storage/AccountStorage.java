/*
 * Keeps one game's login data in a private SharedPreferences file named from the game id, turning
 * stored objects into JSON with one shared Gson. The inner stores for profiles, roles, tokens, the
 * device and settings all read and write that same file. Each uses its own key prefix, often
 * followed by the account uid, so two accounts never share a key. Writes use apply(), which queues
 * them without waiting. accountStore, accounts, getSessionStore and recordStore each return a new
 * AccountStore over the same preferences.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.netease.mpay.storage.module.DeviceInfo;
import com.netease.mpay.storage.module.UserConfig;
import com.netease.mpay.storage.module.UserToken;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.storage.store.ImageStore;

import java.util.UUID;

/**
 * A game's stored login data, kept in the app's preferences under the game id: accounts, their
 * tokens' side data, the device id and the game's login settings.
 */
public class AccountStorage {
    /**
     * One Gson instance is shared by every inner store and is visible to the rest of the package.
     */
    static final Gson GSON = new Gson();

    private final SharedPreferences prefs;
    public final Context context;

    public AccountStorage(Context context, String gameId) {
        // Holding the application context, not the caller's, keeps this storage from keeping an
        // Activity alive.
        this.context = context.getApplicationContext();
        // A game id of "g1" gives the file "netease_mpay__g1". A null id gives
        // "netease_mpay__null" through string concatenation.
        this.prefs = context.getApplicationContext().getSharedPreferences("netease_mpay__" + gameId, Context.MODE_PRIVATE);
    }

    /** What the server is told of this device. */
    public MobileInfo mobileInfo() {
        return new MobileInfo();
    }

    public static class MobileInfo {
        /** The device's maker, model and Android release, as JSON. */
        public String collect(Context context) {
            // Map.of rejects null values, so String.valueOf turns any null Build field into the
            // text "null" instead of letting it throw.
            return new org.json.JSONObject(java.util.Map.of("brand", String.valueOf(android.os.Build.MANUFACTURER),
                    "model", String.valueOf(android.os.Build.MODEL), "os", String.valueOf(android.os.Build.VERSION.RELEASE))).toString();
        }
    }

    public AccountStore accountStore() {
        return new AccountStore(prefs);
    }

    /** The pay pages' name for the accounts. */
    public AccountStore accounts() {
        return accountStore();
    }

    /**
     * The guest account kept on this device: its key id, and the key id of its backup.
     */
    public GuestInfo getGuestInfo() {
        // Either key id is null when it was never saved.
        return new GuestInfo(prefs.getString("guest_kid", null), prefs.getString("guest_backup_kid", null));
    }

    public void saveGuestInfo(GuestInfo info) {
        // A null key id passed to putString removes that key, so a later getGuestInfo reads null
        // for it.
        prefs.edit().putString("guest_kid", info.getKid()).putString("guest_backup_kid", info.getBackupKid()).apply();
    }

    public static class GuestInfo {
        private final String kid;
        private final String backupKid;

        public GuestInfo(String kid, String backupKid) {
            this.kid = kid;
            this.backupKid = backupKid;
        }

        public String getKid() {
            return kid;
        }

        public String getBackupKid() {
            return backupKid;
        }
    }

    public ProfileStore profileStore() {
        return new ProfileStore();
    }

    /**
     * Per account: its profile marks and the game messages it was sent.
     */
    public class ProfileStore {
        public com.netease.mpay.storage.module.ProfileFlag getProfileFlag(String uid) {
            String json = prefs.getString("profile_" + uid, null);
            // An account with nothing saved gets a fresh default ProfileFlag, so callers never
            // receive null.
            return json == null ? new com.netease.mpay.storage.module.ProfileFlag() : GSON.fromJson(json, com.netease.mpay.storage.module.ProfileFlag.class);
        }

        public void saveProfileFlag(String uid, com.netease.mpay.storage.module.ProfileFlag flag) {
            prefs.edit().putString("profile_" + uid, GSON.toJson(flag)).apply();
        }

        public java.util.ArrayList<com.netease.mpay.storage.module.GameMessage> getMessages(String uid) {
            String json = prefs.getString("messages_" + uid, null);
            // The anonymous TypeToken keeps the generic element type, which lets Gson build
            // GameMessage objects rather than plain maps.
            java.util.ArrayList<com.netease.mpay.storage.module.GameMessage> list = json == null ? null
                    : GSON.fromJson(json, new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.netease.mpay.storage.module.GameMessage>>() {}.getType());
            // A missing key, or a stored JSON null that makes fromJson return null, both give a
            // new empty list.
            return list == null ? new java.util.ArrayList<com.netease.mpay.storage.module.GameMessage>() : list;
        }

        public void saveMessages(String uid, java.util.List<com.netease.mpay.storage.module.GameMessage> messages) {
            prefs.edit().putString("messages_" + uid, GSON.toJson(messages)).apply();
        }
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

    /** The images the pay pages load from the server's links. */
    public ImageStore getStore() {
        return new ImageStore();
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

    public RoleStore roles() {
        return new RoleStore();
    }

    /**
     * The roles each account has sent to the server, so one is sent once.
     */
    public class RoleStore {
        public boolean isUploaded(String uid, java.util.Map roleInfo) {
            // A role counts as sent only if its sorted-JSON key is already in this account's set.
            return prefs.getStringSet("roles_" + uid, new java.util.HashSet<String>()).contains(key(roleInfo));
        }

        public void markUploaded(String uid, java.util.Map roleInfo) {
            // The set that getStringSet returns must not be changed in place, so it is copied
            // before the new key is added and the copy is put back.
            java.util.Set<String> roles = new java.util.HashSet<>(prefs.getStringSet("roles_" + uid, new java.util.HashSet<String>()));
            roles.add(key(roleInfo));
            prefs.edit().putStringSet("roles_" + uid, roles).apply();
        }

        private String key(java.util.Map roleInfo) {
            // A TreeMap sorts the entries, so equal maps built in different orders give the same
            // key: {server=1, role=a} and {role=a, server=1} both become
            // {"role":"a","server":"1"}. The keys must be comparable with each other, or the
            // TreeMap throws.
            return GSON.toJson(new java.util.TreeMap(roleInfo));
        }
    }

    public class TokenStore {
        public UserToken get(String uid) {
            String json = prefs.getString("token_" + uid, null);
            // Null when no token was ever saved for this uid.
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
            // The first call makes a random UUID with its dashes removed (32 hex characters) and
            // saves it. Later calls read that saved value, so the id stays the same.
            if (info.devId == null) {
                info.devId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("dev_id", info.devId).apply();
            }
            info.key = prefs.getString("dev_key", null);
            // The key is made and saved the same way as the id, but on its own, so one may already
            // exist while the other is still being created.
            if (info.key == null) {
                info.key = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("dev_key", info.key).apply();
            }
            return info;
        }
    }

    public class ConfigStore {
        public UserConfig getUserConfig() {
            String json = prefs.getString("user_config", null);
            // No saved settings give a default UserConfig, never null.
            return json == null ? new UserConfig() : GSON.fromJson(json, UserConfig.class);
        }

        public void saveUserConfig(UserConfig config) {
            prefs.edit().putString("user_config", GSON.toJson(config)).apply();
        }

        /** The user center's entries last loaded for the account; null before the first load. */
        public com.netease.mpay.storage.module.EntryList getEntries(String uid) {
            String json = prefs.getString("entries_" + uid, null);
            return json == null ? null : GSON.fromJson(json, com.netease.mpay.storage.module.EntryList.class);
        }

        public com.netease.mpay.storage.module.StateRecord getEntryState(String uid) {
            String json = prefs.getString("entry_state_" + uid, null);
            // With no saved state, a new empty StateRecord is returned, unlike getEntries, which
            // returns null.
            return json == null ? new com.netease.mpay.storage.module.StateRecord() : GSON.fromJson(json, com.netease.mpay.storage.module.StateRecord.class);
        }

        public com.netease.mpay.storage.module.SessionState getSessionState() {
            String json = prefs.getString("session_state", null);
            // Null until saveSessionState has run once.
            return json == null ? null : GSON.fromJson(json, com.netease.mpay.storage.module.SessionState.class);
        }

        public void saveSessionState(com.netease.mpay.storage.module.SessionState state) {
            prefs.edit().putString("session_state", GSON.toJson(state)).apply();
        }

        public void saveEntries(String uid, com.netease.mpay.storage.module.EntryList entries, com.netease.mpay.storage.module.StateRecord state) {
            // The entries and their state go in one edit, so they are committed together and
            // cannot fall out of step.
            prefs.edit().putString("entries_" + uid, GSON.toJson(entries)).putString("entry_state_" + uid, GSON.toJson(state)).apply();
        }
    }
}
