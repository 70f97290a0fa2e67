package com.netease.epay.sdk.base.core;

import android.os.Build;

import com.netease.epay.sdk.base.R;

public class BaseConstants {
    public static final String PHONE_MODEL_NAME = Build.MANUFACTURER + " " + Build.MODEL;
    /**
     * The signing secret shared with the server; a setting (system property "epaysdk.secret").
     */
    public static String SECRET_CODE = System.getProperty("epaysdk.secret", "");
    /**
     * View tag key of the risk label of an input (which input the typing data comes from).
     */
    public static final int VIEW_TAG_KEY_RISK_LABEL = R.id.epaysdk_view_tag_risk_label;
}
