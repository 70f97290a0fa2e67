package com.netease.mpay.storage.store;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.graphics.Bitmap;
import android.util.Base64;

import com.netease.mpay.server.response.ServerLoginState;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.storage.module.SessionRecord;
import com.netease.mpay.storage.store.base.StoreImage;
import com.netease.mpay.storage.module.UserList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored accounts of a game, newest login first. At most one is selected: the default.
 */
public class AccountStore {
    private static final Gson GSON = new Gson();
    private static final String KEY = "accounts";

    private final SharedPreferences prefs;

    public AccountStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private List<AccountInfo> read() {
        String json = prefs.getString(KEY, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<AccountInfo> list = GSON.fromJson(json, new TypeToken<List<AccountInfo>>() {}.getType());
        return list == null ? new ArrayList<AccountInfo>() : list;
    }

    private void write(List<AccountInfo> accounts) {
        prefs.edit().putString(KEY, GSON.toJson(accounts)).apply();
    }

    public SessionRecord sessionRecord() {
        String json = prefs.getString("session_record", null);
        return json == null ? new SessionRecord() : GSON.fromJson(json, SessionRecord.class);
    }

    public void saveRecord(SessionRecord record) {
        prefs.edit().putString("session_record", GSON.toJson(record)).apply();
    }

    /**
     * The guest key id kept on this device (AccountStorage.getGuestInfo's kid): the guest an
     * automatic login asks for.
     */
    public String getCachedUserId() {
        return prefs.getString("guest_kid", null);
    }

    /**
     * Forgets the kept guest key id: the next guest login asks for a new guest.
     */
    public void clearSession() {
        prefs.edit().remove("guest_kid").apply();
    }

    /**
     * Keeps an image as PNG under the key (with its name); replace overwrites a kept one.
     */
    public void saveImage(String key, StoreImage image, boolean replace) {
        if (!replace && prefs.contains("image_" + key)) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        prefs.edit().putString("image_" + key, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
                .putString("image_name_" + key, image.name).apply();
    }

    /**
     * The bind reminder offers to save the guest photo instead while none was saved yet.
     */
    public static boolean shouldSkipBind(AccountStore store, ServerLoginState state) {
        return !store.sessionRecord().reminded;
    }

    public AccountInfo getAccount(String uid) {
        if (uid == null) {
            return null;
        }
        for (AccountInfo account : read()) {
            if (uid.equals(account.uid)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Puts the account first, replacing a stored one with the same uid; with select, it becomes
     * the only selected account.
     */
    public void save(AccountInfo account, String config, boolean select) {
        List<AccountInfo> accounts = read();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            AccountInfo stored = accounts.get(i);
            if (stored.uid != null && stored.uid.equals(account.uid)) {
                accounts.remove(i);
            } else if (select) {
                stored.selected = false;
            }
        }
        account.selected = select || account.selected;
        accounts.add(0, account);
        write(accounts);
    }

    /**
     * Forgets the account; a guest being bound keeps its entry and loses only its token.
     */
    public void removeUser(String uid, boolean guestBind) {
        if (guestBind) {
            logoutAccount(uid);
            return;
        }
        List<AccountInfo> accounts = read();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).uid != null && accounts.get(i).uid.equals(uid)) {
                accounts.remove(i);
            }
        }
        write(accounts);
    }

    /**
     * Forgets the account's token: it stays listed, to log in again.
     */
    public void logoutAccount(String uid) {
        List<AccountInfo> accounts = read();
        for (AccountInfo account : accounts) {
            if (account.uid != null && account.uid.equals(uid)) {
                account.token = null;
                account.loggedIn = false;
            }
        }
        write(accounts);
    }

    /**
     * The accounts the picker lists: those with a user name to show.
     */
    public UserList loadUsers() {
        UserList list = loadAllUsers();
        for (int i = list.accounts.size() - 1; i >= 0; i--) {
            if (list.accounts.get(i).userName == null) {
                list.accounts.remove(i);
            }
        }
        return list;
    }

    /**
     * The selected account, or null (the callback hears nothing here; the task reports it).
     */
    public AccountInfo getCurrent(Object callback) {
        return getAccount(loadAllUsers().defaultUid);
    }

    /**
     * Keeps the account of the uid (a new one when none is kept) with the channel it logs in by.
     */
    public void saveAccount(String uid, String channel) {
        AccountInfo account = getAccount(uid);
        if (account == null) {
            account = new AccountInfo();
            account.uid = uid;
        }
        account.loginChannel = channel;
        save(account, null, false);
    }

    /**
     * Sets (or with null forgets) the password kept for the account name.
     */
    public void updatePassword(String accountName, String password) {
        List<AccountInfo> accounts = read();
        for (AccountInfo account : accounts) {
            if (accountName != null && accountName.equals(account.account)) {
                account.password = password;
            }
        }
        write(accounts);
    }

    /**
     * Records the account as the one in use (a payment's): selected, with its type and name.
     */
    public void recordAccount(String uid, int type, String name) {
        AccountInfo account = getAccount(uid);
        if (account == null) {
            return;
        }
        account.type = type;
        if (name != null) {
            account.clientUsername = name;
        }
        save(account, null, true);
    }

    public UserList loadAllUsers() {
        UserList list = new UserList();
        for (AccountInfo account : read()) {
            list.accounts.add(account);
            if (account.selected) {
                list.defaultUid = account.uid;
            }
        }
        return list;
    }
}
