package com.netease.mpay.storage.consts;

/**
 * The account (login) types.
 */
public class AccountTypes {
    public static final int URS = 1;
    public static final int GUEST = 2;
    public static final int MOBILE = 3;

    public static String getName(int type) {
        switch (type) {
            case URS:
                return "urs";
            case GUEST:
                return "guest";
            case MOBILE:
                return "mobile";
            default:
                return "type" + type;
        }
    }
}
