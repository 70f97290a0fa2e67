package com.netease.mpay;

/**
 * The game's settings for the library, handed in at init.
 */
public class MpayConfig {
    /** The login server's address (the launch config the tasks hand to the server calls). */
    public String serverUrl;
    /** The third-party services' settings (app ids, keys), by the index the pages ask for. */
    public final java.util.Map<Integer, Object> thirdPartyConfig = new java.util.HashMap<>();
}
