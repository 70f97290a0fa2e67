package com.netease.mpay;

/**
 * The game's settings for the library, handed in at init.
 */
public class MpayConfig {
    /** The login server's address (the launch config the tasks hand to the server calls). */
    public String serverUrl;
}
