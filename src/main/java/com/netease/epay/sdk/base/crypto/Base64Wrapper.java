/*
 * Base64 encoding on one line without breaks (NO_WRAP), and decoding with Android's default flags.
 */
package com.netease.epay.sdk.base.crypto;

import android.util.Base64;

public class Base64Wrapper {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
