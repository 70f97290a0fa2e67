package com.netease.epay.sdk.base_card.model;

import com.google.gson.annotations.SerializedName;

/**
 * The discount of paying with a new card of a bank (get_deduction_by_bank.htm); empty when none.
 */
public class GetDeductionByBankMsg {
    @SerializedName("couponDeductionAmount")
    public String couponDeductionAmount;
    @SerializedName("couponDesc")
    public String couponDesc;
}
