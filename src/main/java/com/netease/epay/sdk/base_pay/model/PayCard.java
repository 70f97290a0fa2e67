/*
 * Models a bound card from the pay-methods answer, adding a quick-pay id, limits and bank points
 * to Card.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.Card;

/**
 * A bound card offered by the cashier.
 */
public class PayCard extends Card {
    @SerializedName("quickPayId")
    public String quickPayId;
    @SerializedName("cardNoIndex")
    public String cardNoIndex;
    @SerializedName("limitPerDay")
    public String limitPerDay;
    @SerializedName("limitPerDeal")
    public String limitPerDeal;
    @SerializedName("bankJifenInfo")
    public BankJifenDto jifen;

    @Override
    public String getBankQuickPayId() {
        // The card's own quickPayId wins; Card's id is used only when it is null.
        // HomeData.findCard matches cards through this method.
        return quickPayId != null ? quickPayId : super.getBankQuickPayId();
    }

    public BankJifenDto getJifen() {
        return jifen;
    }
}
