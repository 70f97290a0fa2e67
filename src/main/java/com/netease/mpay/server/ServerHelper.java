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

    /** The pay page generation the server set for the game (UserConfig.payUiMode). */
    public static class PayTypeChecker {
        public static final int PAY_UI_3 = 3;
        public static final int PAY_UI_3_FALLBACK = 4;

        public static boolean isPayUi3Mode(int payUiMode) {
            return payUiMode == PAY_UI_3;
        }

        public static boolean isPayUi3FallbackMode(int payUiMode) {
            return payUiMode == PAY_UI_3_FALLBACK;
        }
    }
}
