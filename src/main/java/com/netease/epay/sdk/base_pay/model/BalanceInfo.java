/*
 * Models the account balance as a pay chooser with a fixed title; whether it can be used comes
 * from the inherited useable check.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * The account balance as a pay method.
 */
public class BalanceInfo extends HomeData.Method {
    @SerializedName("amount")
    public String amount;
    @SerializedName("balanceCombinePay")
    public boolean balanceCombinePay;
    @SerializedName("needPaySign")
    public boolean needPaySign;

    @Override
    public String getTitle() {
        return "账户余额";
    }
}
