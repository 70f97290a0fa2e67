package com.netease.ntunisdk.pharos;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static int unisdk_pharos_name = 2131625473;
    }
}
