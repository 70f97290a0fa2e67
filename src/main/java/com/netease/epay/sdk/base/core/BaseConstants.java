package com.netease.epay.sdk.base.core;

import android.os.Build;

public class BaseConstants {
    public static final String PHONE_MODEL_NAME = Build.MANUFACTURER + " " + Build.MODEL;
    /**
     * The signing secret shared with the server; a setting (system property "epaysdk.secret").
     */
    public static String SECRET_CODE = System.getProperty("epaysdk.secret", "");
}
