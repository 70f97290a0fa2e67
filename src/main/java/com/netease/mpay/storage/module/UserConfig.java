package com.netease.mpay.storage.module;

/**
 * A game's login settings as the server last gave them.
 */
public class UserConfig {
    public boolean reloginEnabled;
    public boolean mobileLoginAllowed;
    public String hmCheckstandConfig;
    public String iosCheckstandConfig;
    public String h5CheckstandConfig;
    /** Which checkstand the pay entry opens: see ServerHelper.PayTypeChecker; else useAltPayUi. */
    public int payUiMode;
    public boolean useAltPayUi;
}
