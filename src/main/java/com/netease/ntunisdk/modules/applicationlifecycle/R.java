package com.netease.ntunisdk.modules.applicationlifecycle;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131623964;
        public static final int button_testA = 2131623966;
        public static final int hello_world = 2131623976;
    }
}
