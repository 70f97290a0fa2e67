package com.netease.epay.sdk.base_pay.model;

public class GetPayAmount {
    public static class Amount {
    }
}
