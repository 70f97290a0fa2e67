package com.netease.ntunisdk.ccmoment;

public final class R {
    private R() {}

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0e001c;
        public static final int unisdk_ccmt_permission_tips = 0x7f0e02a8;
        public static final int unisdk_ccmt_permission_to_setting_ression = 0x7f0e02a9;
    }
}
