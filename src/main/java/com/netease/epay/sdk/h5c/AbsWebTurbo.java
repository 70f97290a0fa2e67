package com.netease.epay.sdk.h5c;

import android.content.Context;

/**
 * The H5C module's web acceleration (offline packages, preloading).
 */
public abstract class AbsWebTurbo {
    public abstract void initOfflinePkg(Context context);
}
