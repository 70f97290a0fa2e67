package com.netease.aoe;

public final class R {

    private R() {}

    public static final class id {

        private id() {}

        public static final int none = 0x7f090084;
        public static final int off = 0x7f090089;
        public static final int on = 0x7f09008a;
    }
}
