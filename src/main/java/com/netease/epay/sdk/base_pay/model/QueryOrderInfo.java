/*
 * Holds the order details answer: the order, its amounts in get_pay_amount.htm's Amount form,
 * notes, an optional pay URL and the operations offered on the order. shouldCreateProxyOrder
 * decides from proxyOrderType alone whether a proxy order must be created before paying.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The details of an order shown before paying (query_order_info.htm).
 */
public class QueryOrderInfo {
    @SerializedName("order")
    public Order order;
    /**
     * Because this is GetPayAmount.Amount, its init can publish these amounts to BaseData and
     * PayData.
     */
    @SerializedName("amount")
    public GetPayAmount.Amount amount;
    @SerializedName("notes")
    public String notes;
    @SerializedName("otherAccountNote")
    public String otherAccountNote;
    @SerializedName("redirectPayUrl")
    public String redirectPayUrl;
    @SerializedName("proxyOrderType")
    public String proxyOrderType;
    @SerializedName("orderOperates")
    public List<OrderOperate> orderOperates;

    /**
     * An order of a scan pay is paid through a proxy order created first.
     */
    public boolean shouldCreateProxyOrder() {
        // This is an exact, case-sensitive match. A null or any other type means no proxy order.
        return "scanPayProxy".equals(proxyOrderType);
    }

    /**
     * Amounts and times stay as the server's strings and are not parsed here.
     */
    public static class Order {
        @SerializedName("orderId")
        public String orderId;
        @SerializedName("orderName")
        public String orderName;
        @SerializedName("orderAmount")
        public String orderAmount;
        @SerializedName("handFee")
        public String handFee;
        @SerializedName("platformName")
        public String platformName;
        @SerializedName("orderTime")
        public String orderTime;
        @SerializedName("behavior")
        public String behavior;
        @SerializedName("userNotes")
        public String userNotes;
        @SerializedName("orderStatusDesc")
        public String orderStatusDesc;
        @SerializedName("orderPayAccountId")
        public String orderPayAccountId;
        @SerializedName("payAccountId")
        public String payAccountId;
        @SerializedName("payByAuto")
        public String payByAuto;
    }

    /**
     * Each entry pairs an action with its content text and its coupon text.
     */
    public static class OrderOperate {
        @SerializedName("action")
        public String action;
        @SerializedName("content")
        public String content;
        @SerializedName("couponDesc")
        public String couponDesc;
    }
}
