package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.storage.AccountStorage;

/**
 * A game's per-login-type states, as its stored settings give them.
 */
public class AvatarLoader {
    private final boolean mobileLoginAllowed;

    private AvatarLoader(boolean mobileLoginAllowed) {
        this.mobileLoginAllowed = mobileLoginAllowed;
    }

    public static AvatarLoader get(Context context, String gameId) {
        return new AvatarLoader(new AccountStorage(context, gameId).configStore().getUserConfig().mobileLoginAllowed);
    }

    public ServerLoginState forType(int type) {
        ServerLoginState state = new ServerLoginState(type);
        state.needsMobileVerify = mobileLoginAllowed && type == com.netease.mpay.storage.consts.AccountTypes.MOBILE;
        return state;
    }
}
