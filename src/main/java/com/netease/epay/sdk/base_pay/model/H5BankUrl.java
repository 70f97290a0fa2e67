package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * The online bank's pay page of an order (query_H5_ebank_url.htm).
 */
public class H5BankUrl {
    @SerializedName("h5EbankUrl")
    public String h5EbankUrl;
}
