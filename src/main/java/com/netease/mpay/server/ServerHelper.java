package com.netease.mpay.server;

/**
 * Reading the server's settings.
 */
public class ServerHelper {

    /** A checkstand setting: "1" when it is open. */
    public static class CheckstandState {
        public static boolean isOpen(String config) {
            return "1".equals(config);
        }
    }

    /** The H5 checkstand's setting: its page address, when there is one. */
    public static class H5CheckstandConfig {
        public static boolean isConfigured(String config) {
            return config != null && !config.isEmpty();
        }
    }
}
