package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the payer's phone is bound to other accounts that may pay (check_to_bind_mobile_info.htm).
 */
public class CheckBindMobileInfo {
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("needAuth")
    public boolean needAuth;
    @SerializedName("greyGroup")
    public String greyGroup;

    public String getGreyGroup() {
        return greyGroup;
    }
}
