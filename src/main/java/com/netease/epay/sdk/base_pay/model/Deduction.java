package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The red packets, vouchers and promotions that may lower the order; isMark on the ones in use.
 */
public class Deduction {
    @SerializedName("hongbaos")
    public List<Item> hongbaos;
    @SerializedName("vouchers")
    public List<Item> vouchers;
    @SerializedName("promotions")
    public List<Item> promotions;

    public static class Item {
        @SerializedName("id")
        public String id;
        @SerializedName("isMark")
        public boolean isMark;
    }
}
