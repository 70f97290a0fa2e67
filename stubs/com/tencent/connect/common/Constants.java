/*
 * Stand-in for the Tencent QQ open SDK's Constants (the SDK is not served by Maven Central): the
 * login parameter keys and the login request code the callers use.
 */
package com.tencent.connect.common;

public class Constants {
    public static final String KEY_RESTORE_LANDSCAPE = "KEY_RESTORE_LANDSCAPE";
    public static final String KEY_SCOPE = "KEY_SCOPE";
    public static final String KEY_QRCODE = "KEY_QRCODE";
    public static final int REQUEST_LOGIN = 11101;
}
