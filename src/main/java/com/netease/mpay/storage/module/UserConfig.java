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
}
