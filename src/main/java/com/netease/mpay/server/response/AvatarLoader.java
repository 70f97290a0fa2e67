/*
 * Reads a game's stored user config once through AccountStorage, then builds a ServerLoginState
 * for each login type from two of its flags. Build it with get; forType needs no further storage
 * access.
 */
package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.storage.AccountStorage;

/**
 * A game's per-login-type states, as its stored settings give them.
 */
public class AvatarLoader {
    private final boolean mobileLoginAllowed;
    private boolean guestRecoveryEnabled;

    private AvatarLoader(boolean mobileLoginAllowed) {
        this.mobileLoginAllowed = mobileLoginAllowed;
    }

    public static AvatarLoader get(Context context, String gameId) {
        com.netease.mpay.storage.module.UserConfig config = new AccountStorage(context, gameId).configStore().getUserConfig();
        AvatarLoader loader = new AvatarLoader(config.mobileLoginAllowed);
        loader.guestRecoveryEnabled = config.guestRecoveryEnabled;
        return loader;
    }

    public ServerLoginState forType(int type) {
        ServerLoginState state = new ServerLoginState(type);
        // Only the mobile type gets needsMobileVerify, and only while mobile login is allowed: a
        // guest type always gets false here.
        state.needsMobileVerify = mobileLoginAllowed && type == com.netease.mpay.storage.consts.AccountTypes.MOBILE;
        // Likewise, only the guest type can be enabled, and only when guest recovery is on.
        state.enabled = guestRecoveryEnabled && type == com.netease.mpay.storage.consts.AccountTypes.GUEST;
        return state;
    }
}
