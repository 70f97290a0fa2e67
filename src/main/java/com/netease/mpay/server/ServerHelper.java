package com.netease.mpay.server;

/**
 * Reading the server's settings.
 */
public class ServerHelper {

    /** The server's code says the account's login has expired. */
    public static boolean isLoginExpired(int code) {
        return com.netease.mpay.task.core.TaskCallback.TaskErrorCode.fromServerCode(code).isLoginExpired();
    }

    /**
     * The name the server and the anti-addiction service know an account type by.
     */
    public static String accountTypeName(int type) {
        return com.netease.mpay.storage.consts.AccountTypes.getName(type);
    }

    /**
     * A login channel as the anti-addiction service takes it: "" for none.
     */
    public static String formatChannel(String channel) {
        return channel == null ? "" : channel;
    }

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
